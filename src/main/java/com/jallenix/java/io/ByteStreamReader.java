package com.jallenix.java.io;

import com.jallenix.java.helper.ByteHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The Class ByteStreamReader allows reading the data sent to stream in different methods: character by character (read), until buffer
 * is filled(read), and until line termination (readLine).
 * 
 * 
 */
public class ByteStreamReader extends InputStream {
	/** Default buffer size used to read a block at a time from the buffer. */
	public static final int DEFAULT_BUFFER_SIZE = 16384;
	
	/** CR character code used to identify the ending of a line of data. */
	private static final byte CR = 13;
	
	/** LF character code used to identify the ending of a line of data. */
	private static final byte LF = 10;
	
	/** The source input stream (from a socket, file, etc). */
	private InputStream inputStream = null;	

	/** Indicates that the last line ended with a CR, so a directly following LF has to be skipped. */
	private boolean lastCR;	

	/** The size of the buffer to create when a new block is read (and when an array length is not specified). */
	private int bufferSize = 0;
	
	/** This list keeps track of all of the of the read blocks. */
	private LinkedList<ByteArrayWrapper> bufferList = null;
	
	/**
	 * Instantiates a new byte stream reader with a default buffer size of 16384.
	 * 
	 * @param inputStream
	 *            the input stream.
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public ByteStreamReader(InputStream inputStream) throws IOException {
		this(inputStream, DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Instantiates a new byte stream reader.
	 * 
	 * @param inputStream
	 *            the input stream.
	 * @param bufferSize
	 *            the buffer size. The buffer size sets the max number of bytes to read in when a new block is retrieved and when a line
	 *            length is not specified.
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public ByteStreamReader(InputStream inputStream, int bufferSize) throws IOException {
		if (inputStream == null) {
			throw new IOException("The input stream must be defined.");
		}
		
		// A size below 1, including zero, falls back to the default so readLine never creates
		// zero-length blocks.
		if (bufferSize < 1) {
			bufferSize = DEFAULT_BUFFER_SIZE;
		}

			
		this.inputStream = inputStream;
		this.bufferSize = bufferSize;
		lastCR = false;
		bufferList = new LinkedList<ByteArrayWrapper>();		
	}
	
	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void mark(int readlimit) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Stream marking is not supported by this object.");
	}
	
	@Override
	public long skip(long n) {
		return -1;
	}
	
	@Override
	public void reset() throws IOException {
		throw new IOException("The reset method is not supported by this stream.");
	}
	

	@Override
	public synchronized int available() throws IOException {
		// Counts the unread bytes in pushed-back blocks plus the source's own estimate; blocks
		// already used up add nothing.
		Iterator<ByteArrayWrapper> bufferIter = bufferList.iterator();
		int size = 0;

		while (bufferIter.hasNext()) {
			ByteArrayWrapper buffer = bufferIter.next();
			int unread = buffer.length - buffer.start;
			
			if (unread > 0) {
				size += unread;
			}
		}
		
		if (inputStream == null) {
			return size;
		}

		return (size + inputStream.available());
	}

	@Override
	public synchronized void close() throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
		
		inputStream = null;
		bufferList = null;
	}


	@Override
	public synchronized int read() throws IOException {		
		byte[] oneByte = new byte[1];
		int count = read(oneByte);
		
		if (count < 0) {
			return -1;
		}
		
		return ByteHelper.toAsciiValue(oneByte[0]);
	}
	
	@Override
	public synchronized int read(byte buff[]) throws IOException {		
		if (buff == null) {
			throw new NullPointerException("The input buffer must be defined.");
		}
		
		return read(buff, 0, buff.length);
	}
	
	/**
	 * Reads up to the given number of bytes from the reader stream into the buffer.
	 * 
	 * @param buff
	 *            byte array buffer used to back the data.
	 * @param off
	 *            starting position in the buffer to begin writing.
	 * @param len
	 *            the length to read into the buffer (it can be up to buff.length).
	 * @return the int number of bytes actually read (-1 if the end of the stream has been reached).
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@Override
	public synchronized int read(byte buff[], int off, int len) throws IOException {
		if (off < 0) {
			off = 0;
		}
		
		// A request for no bytes reads nothing.
		if (len <= 0) {
			return 0;
		}
		
		if ((len + off) > buff.length) {
			len = buff.length - off;
		}
		
		// len counts bytes; end is the position in buff where they stop.
		int end = off + len;
		
		int startPos = off;
		
		// see if there are any remaining buffers to read...
		ByteArrayWrapper buffer = null;
		// Blocks that readLine pushed back are read before the source stream, which keeps the
		// stream order. Blocks with no unread bytes are dropped.
		while (bufferList.size() > 0 && (buffer = bufferList.removeFirst()) != null) {
			if (buffer.start >= buffer.length) {
				continue;
			}
			
			// The last line ended with a CR, so an LF directly after it is dropped once, even when
			// it starts a new block.
			if (lastCR) {
				lastCR = false;				
				
				if (buffer.data[buffer.start] == LF) {
					buffer.start++;
				}
				
				if (buffer.start >= buffer.length) {					
					continue;
				}
			}
			
			int count = buffer.length - buffer.start;
			
			if (count > end - off) {
				count = end - off;
			}

			System.arraycopy(buffer.data, buffer.start, buff, off, count);
			buffer.start += count;
			off += count;
			
			
			// A block that is only partly copied goes back to the front so its remaining bytes
			// come next.
			if (buffer.start < buffer.length) {
				bufferList.addFirst(buffer);
				break;
			}
		}
		
		if (off == end) {
			return off - startPos;
		}
		
		// A CR is pending and nothing is buffered, so one byte is read from the source. It is kept
		// as data unless it is the LF of a CRLF pair.
		if (inputStream != null && lastCR) {
			lastCR = false;
			int next = inputStream.read();
			
			if (next == -1) {
				inputStream.close();
				inputStream = null;
				
				if (startPos == off) {
					return -1;
				}
			}
			
			if (next != LF) {
				buff[off++] = (byte) next;
				
				if (off == end) {
					return off - startPos;
				}
			}
		}

		if (inputStream == null) {
			if (startPos == off) {
				return -1;
			}
			else {
				return off - startPos;
			}
		}
		
		// The source is read only once, so fewer bytes than requested may come back.
		int n = inputStream.read(buff, off, end - off);
		
		if (n == -1) {
			inputStream.close();
			// Once the source ends it is closed and dropped, and later calls return -1 when no
			// buffered data remains.
			inputStream = null;
			
			if (startPos == off) {
				return -1;
			}
		}
		else {
			off += n;
		}
		
		return off - startPos;
	}
	
	public synchronized byte[] readLine() throws IOException {
		return readLine(0);
	}

	/**
	 * Reads the line, based on the specified max line size limit.
	 * 
	 * @param maxlen
	 *            the maximum length of the line to read before throwing a LengthExceededException with the data that was read.
	 * @return the byte data found in the reader, up to the specified line size limit (if not found; null while be returned).
	 * @throws IOException
	 *             Signals that an I/O error has occurred.
	 */
	public synchronized byte[] readLine(int maxlen) throws IOException {
		// A maxlen of 0 means the line has no length limit.
		if (maxlen < 0) {
			throw new IndexOutOfBoundsException("The max length must be greater then or equal to zero.");
		}
		
		LinkedList<ByteArrayWrapper> lineList = new LinkedList<ByteArrayWrapper>();
		
		boolean lineComplete = false;
		boolean lineExceeded = false;
		ByteArrayWrapper buffer = null;
		int length = 0;
		
		while (!lineComplete) {
			if(buffer != null && buffer.start < buffer.length) {
				lineList.addLast(buffer);
			}
			
			// Create a new buffer to read into...
			if (maxlen > 0 && maxlen < bufferSize) {
				buffer = new ByteArrayWrapper(maxlen);
			}
			else {
				buffer = new ByteArrayWrapper(bufferSize);
			}			
			
			// Read data into a new buffer chunk
			buffer.length = read(buffer.data);
			
			// pretty darned end reached...
			if (buffer.length == -1) {
				if(inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				
				buffer = null;
				
				break;
			}
			
			// process the data we have so far...
			for (int pos = buffer.start; pos < buffer.length; pos++) {
				// check if crlf has been set along a buffer boundary...
				if (lastCR) {
					lastCR = false;
					
					if (buffer.data[pos] == LF) {
						buffer.start++;
						continue;
					}
				}
				
				// Sets lastCR so a following LF is skipped by the next read or readLine rather
				// than read as an empty line.
				if (buffer.data[pos] == CR) {
					lineComplete = true;
					lastCR = true;
					break;
				}
				
				if (buffer.data[pos] == LF) {
					lineComplete = true;
					break;
				}

				// A byte past maxlen cuts the line here and stays unread. Leftover bytes are still
				// pushed back before the exception is thrown.
				if (maxlen > 0 && length >= maxlen) {
					lineComplete = true;
					lineExceeded = true;
					break;
				}

				length++;
			}
			
		}
		
		if (buffer != null) {
			lineList.addLast(buffer);
		}		
		
		if(lineList.size() < 1) {
			return null;
		}
		
		// The length counts only the line's bytes, never the CR or LF.
		byte[] lineData = new byte[length];
		
		buffer = null;
		length = 0;

		while (lineList.size() > 0 && (buffer = lineList.removeFirst()) != null && length < lineData.length) {			
			int len = buffer.length - buffer.start;

			if(length + len >= lineData.length) {
				len = lineData.length - length;
			}			
			
			System.arraycopy(buffer.data, buffer.start, lineData, length, len);
			length += len;
			buffer.start += len;
		}
		
		// Steps over the CR or LF that ended the line; a byte past maxlen is kept.
		if (!lineExceeded) {
			buffer.start += 1;
		}

		if (buffer != null && buffer.start < buffer.length) {
			lineList.addFirst(buffer);
		}

		// Leftover blocks are taken from the back and added at the front, so bufferList keeps them
		// in stream order.
		while (lineList.size() > 0 && (buffer = lineList.removeLast()) != null) {
			if(buffer != null && buffer.start < buffer.length) {
				bufferList.addFirst(buffer);
			}
		}
		
		if (lineExceeded) {
			throw new LengthExceededException("The maximum line length was exceeded.", lineData);
		}
		
		
		return lineData;
	}
	
	/**
	 * The Class ByteArrayWrapper keeps track of the byte data as the different blocks of data are read, with a start and length
	 * position.
	 * 
	 * 
	 */
	private class ByteArrayWrapper {
		/**
		 * start is the next unread index. length is the end of the valid data, which may be below
		 * data.length, or -1 after the end of the stream.
		 */
		private int start = 0;
		private int length = 0;
		private byte[] data;
		
		private ByteArrayWrapper(int size) {
			data = new byte[size];
		}			
	}
}
