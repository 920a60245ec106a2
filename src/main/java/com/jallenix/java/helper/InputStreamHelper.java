package com.jallenix.java.helper;

import com.jallenix.java.io.LengthExceededException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reads an input stream until it is exhausted or until it exceeds a maximum length.
 * Uses the read methods of the given stream.
 */
public class InputStreamHelper {
  /**
   * This is the chunk size used when the caller passes a size below 1.
   */
  public static final int BUFFER_SIZE = 16384;

  static public String readString(final InputStream inputStream)
    throws IOException {
    return readString(inputStream, 0);
  }

  static public String readString(
    final InputStream inputStream,
    final int bufferSize
  ) throws IOException {
    return readString(inputStream, bufferSize, 0);
  }

  static public String readString(
    final InputStream inputStream,
    final int bufferSize,
    final int maxLen
  ) throws IOException {
    final byte[] buff = read(inputStream, bufferSize, maxLen);
    if (buff == null) return null;
    // The bytes are decoded with the platform default charset. An empty stream yields null, not
    // "".
    return new String(buff);
  }

  /**
   * Reads an input stream until it is exhausted.
   * It is up to the caller to close the given inputstream when done.
   *
   * @param inputStream Input stream to read.
   * @return Returns the read bytes or null if the stream did not
   * have anything to read. It will not throw an empty stream exception.
   * @throws IOException Thrown when an I/O error occurs.
   */
  static public byte[] read(
    final InputStream inputStream
  ) throws IOException {
    return read(inputStream, BUFFER_SIZE);
  }

  /**
   * Reads an input stream until it is exhausted.
   * It is up to the caller to close the given inputstream when done.
   *
   * @param inputStream Input stream to read.
   * @param recommendedBufferSize Recommended buffer size for reading in bytes. Default is 16384.
   * @return Returns the read bytes or null if the stream did not
   * have anything to read. It will not throw an empty stream exception.
   * @throws IOException Thrown when an I/O error occurs.
   */
  static public byte[] read(
    final InputStream inputStream,
    int recommendedBufferSize
  ) throws IOException {
    return read(inputStream, recommendedBufferSize, 0);
  }

  /**
   * Reads an input stream until it is exhausted or until the maximum length of bytes is exceeded.
   * An exception is thrown if the maximum length was exceeded.
   * It is up to the caller to close the given inputstream when done.
   *
   * @param inputStream Input stream to read.
   * @param recommendedBufferSize Recommended buffer size for reading in bytes. Default is 16384.
   * @param maxLength The maximum number of bytes. Zero indicates no limitations/no exception.
   * @return Returns the read bytes or null if the stream did not
   * have anything to read. It will not throw an empty stream exception.
   * @throws IOException Thrown when an I/O error occurs.
   */
  static public byte[] read(
    final InputStream inputStream,
    int recommendedBufferSize,
    int maxLength
  ) throws IOException {
    // A null stream yields null rather than throwing.
    if (inputStream == null) return null;
    if (recommendedBufferSize < 1)
      recommendedBufferSize = BUFFER_SIZE;
    final LinkedList<ByteArrayWrapper> bufferList = new LinkedList<ByteArrayWrapper>();
    int totalLen = 0;
    ByteArrayWrapper buffer = null;
    while (true) {
      // The previous chunk is kept only if it read bytes, so zero-length reads add nothing.
      if (buffer != null && buffer.length > 0)
        bufferList.add(buffer);
      // Every read gets a fresh full-size array. Partial reads are trimmed later in _combine.
      buffer = new ByteArrayWrapper();
      buffer.data = new byte[recommendedBufferSize];
      buffer.length = inputStream.read(buffer.data, 0, buffer.data.length);
      if (buffer.length == -1) {
        buffer = null;
        break;
      }
      // The limit is checked after each read, so up to one chunk past maxLength is read. The bytes
      // read so far, including that chunk, are passed to the exception.
      totalLen += buffer.length;
      if (maxLength > 0 && totalLen > maxLength) {
        bufferList.add(buffer);
        throw new LengthExceededException("The maximum byte length was exceeded.", _combine(bufferList, totalLen));
      }
    }
    // If nothing was read, totalLen is 0 and _combine returns null.
    return _combine(bufferList, totalLen);
  }

  /**
   * Does not throw an exception if an error occurred during close.
   */
  static public void closeClean(final InputStream inputStream) {
    if (inputStream == null) return;
    try {
      inputStream.close();
    } catch (final IOException iox) {
    }
  }

  /**
   * Combines the buffers into one byte array.
   *
   * @return Null if the buffer list is empty or the bufferLen is invalid.
   */
  static private byte[] _combine(final LinkedList<ByteArrayWrapper> bufferList, final int totalLen) {
    byte[] combined;
    if (bufferList == null || totalLen < 1 || bufferList.size() < 1) return null;
    if (bufferList.size() == 1) {
      final ByteArrayWrapper buffer = bufferList.get(0);
      // A single chunk that filled its array is returned without a copy.
      if (buffer.length == buffer.data.length) {
        combined = buffer.data;
      } else {
        combined = new byte[buffer.length];
        System.arraycopy(buffer.data, 0, combined, 0, combined.length);
      }
      return combined;
    }
    final Iterator<ByteArrayWrapper> bufferIter = bufferList.iterator();
    combined = new byte[totalLen];
    for (int i = 0; bufferIter.hasNext(); ) {
      final ByteArrayWrapper buffer = bufferIter.next();
      System.arraycopy(buffer.data, 0, combined, i, buffer.length);
      i += buffer.length;
    }
    return combined;
  }

  static private class ByteArrayWrapper {
    public byte[] data;
    public int length;
  }
}
