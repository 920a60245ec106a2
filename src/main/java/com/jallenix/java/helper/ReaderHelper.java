package com.jallenix.java.helper;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Supporting methods for readers.
 */
public class ReaderHelper
{
	/**
	 * Read a string from a reader.
	 * 
	 * @param reader
	 * The reader.
	 * 
	 * @return
	 * The string or null.
	 * 
	 * @exception IOException
	 */
	public static String readString(Reader reader)
	throws IOException
	{
		// A size of 0 selects the default buffer size.
		return ReaderHelper.readString(reader, 0);
	}
	
	/**
	 * Read a string from a reader.
	 * 
	 * @param reader
	 * The reader.
	 * 
	 * @param bufferSize
	 * The size of the read buffer or 0 for default.
	 * 
	 * @return
	 * The string or null.
	 * 
	 * @exception IOException
	 */
	public static String readString(Reader reader, int bufferSize)
	throws IOException
	{
		char[] buff;
		
		// Read.
		if((buff = ReaderHelper.read(reader, bufferSize)) == null)
		{
			// Null is returned both for a null reader and for a stream that yields no characters.
			return null;
		}
		
		// Create string.
		return new String(buff);
	}
	
	/**
	 * Read a char array from a reader.
	 * 
	 * @param reader
	 * The reader.
	 * 
	 * @return
	 * The char array or null.
	 * 
	 * @exception IOException
	 */
	public static char[] read(Reader reader)
	throws IOException
	{
		return ReaderHelper.read(reader, 0);
	}
	
	/**
	 * Read a char array from a reader.
	 * 
	 * @param reader
	 * The reader.
	 * 
	 * @param bufferSize
	 * The size of the read buffer or 0 for default.
	 * 
	 * @return
	 * The char array or null.
	 * 
	 * @exception IOException
	 */
	public static char[] read(Reader reader, int bufferSize)
	throws IOException
	{
		// Check.
		if(reader == null)
		{
			return null;
		}
		
		// Buffer.
		if(bufferSize < 1)
		{
			// Zero and negative sizes fall back to 16384 chars per read.
			bufferSize = InputStreamHelper.BUFFER_SIZE;
		}
		
		CharArrayWrapper buffer = null;
		LinkedList<CharArrayWrapper> bufferList = new LinkedList<CharArrayWrapper>();
		Iterator<CharArrayWrapper> bufferIter;
		char[] data = null;
		int dataLen = 0;
		
		// Read the reader.
		while(true)
		{
			// Add previous.
			if(buffer != null && buffer.length > 0)
			{
				// A buffer is kept only once the next loop starts, and only if it read at least
				// one char. The final buffer, which hit end of stream, is never added.
				bufferList.add(buffer);
			}
			
			// Create buffer and read.
			buffer = new CharArrayWrapper();
			buffer.data = new char[bufferSize];
			// This blocks until data or end of stream arrives. The reader is not closed here;
			// closing stays with the caller.
			buffer.length = reader.read(buffer.data, 0, buffer.data.length);

			// Check for finish.
			if(buffer.length == -1)
			{
				break;
			}

			// Count.
			dataLen += buffer.length;
		}
		
		// Clean.
		buffer = null;

		// Check.
		if(dataLen < 1 || bufferList.size() < 1)
		{
			// Nothing read means null, not an empty array.
			return null;
		}
		
		// Single read array.
		if(bufferList.size() == 1)
		{
			buffer = bufferList.get(0);
			
			if(buffer.length == buffer.data.length)
			{
				// A completely filled single buffer is returned without copying.
				return buffer.data;
			}

			// Trim to the valid length.
			data = new char[buffer.length];
			
			System.arraycopy(buffer.data, 0, data, 0, buffer.length);
			
			return data;
		}
		
		// Iterate all buffers.
		bufferIter = bufferList.iterator();
		// The array is sized to the exact total. Each buffer may be only partly filled, so only
		// its valid length is copied.
		data = new char[dataLen];
		dataLen = 0;

		while(bufferIter.hasNext())
		{
			buffer = bufferIter.next();

			// Copy.
			System.arraycopy(buffer.data, 0, data, dataLen, buffer.length);
			
			// Increment.
			dataLen += buffer.length;
		}
		
		return data;
	}
	
	/**
	 * Cleanly close an input reader.
	 * 
	 * @param reader
	 * The reader to close or null.
	 */
	public static void closeClean(Reader reader)
	{
		if(reader == null)
		{
			return;
		}
		
		// Close.
		try
		{
			// Close failures are swallowed so this can be used in cleanup paths without its own
			// try block.
			reader.close();
		}
		catch(IOException exception)
		{ }
	}
	
	/**
	 * Char array and length wrapper.
	 */
	private static class CharArrayWrapper
	{
		/**
		 * The char array.
		 */
		public char[] data;
		
		/**
		 * The valid length.
		 */
		public int length;
	}
}
