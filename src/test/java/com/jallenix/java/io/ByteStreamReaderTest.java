/*
 * Tests a buffered byte reader that splits an ASCII stream into lines ending in CR, LF or CRLF.
 * Line reads are mixed with single-byte and array reads, and an optional limit on line length is
 * enforced. Small buffer sizes make line endings fall across buffer refills. The last test reads a
 * line, a password and the remaining text from one input-stream device, then checks which default
 * device is chosen.
 */
package com.jallenix.java.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jallenix.java.io.input.InputDevice;
import com.jallenix.java.io.input.InputDevices;
import com.jallenix.java.io.input.ConsoleDevice;
import com.jallenix.java.io.input.InputStreamDevice;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ByteStreamReaderTest {

	private static ByteStreamReader reader(String text, int bufferSize) throws Exception {
		return new ByteStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), bufferSize);
	}

	private static String line(ByteStreamReader reader, int maxlen) throws Exception {
		byte[] line = reader.readLine(maxlen);
		return line == null ? null : new String(line, StandardCharsets.US_ASCII);
	}

	@Test
	void readsLinesOverEveryEnding() throws Exception {
		// With a buffer of 4, line endings straddle refills; the empty string comes from the CRLF
		// pair after four, and the unterminated last line is still returned before null marks the
		// end.
		ByteStreamReader reader = reader("one\rtwo\nthree\r\nfour\r\n\r\nlast", 4);
		assertEquals("one", line(reader, 0));
		assertEquals("two", line(reader, 0));
		assertEquals("three", line(reader, 0));
		assertEquals("four", line(reader, 0));
		assertEquals("", line(reader, 0));
		assertEquals("last", line(reader, 0));
		assertNull(line(reader, 0));

		// A buffer of 3 holds ab and the CR exactly, so the LF arrives on the next refill and must
		// still be swallowed before c is read.
		reader = reader("ab\r\ncd", 3);
		assertEquals("ab", line(reader, 0));
		assertEquals('c', reader.read());
		assertEquals('d', reader.read());
		assertEquals(-1, reader.read());
	}

	@Test
	void lineOverMaxlenThrowsAndKeepsTheRest() throws Exception {
		ByteStreamReader reader = reader("abcdefgh\nxy\n", 4);
		// The exception carries the first five bytes, and the next line read resumes at f.
		LengthExceededException tooLong = assertThrows(LengthExceededException.class, () -> reader.readLine(5));
		assertArrayEquals("abcde".getBytes(StandardCharsets.US_ASCII), tooLong.getData());
		assertEquals("fgh", line(reader, 0));
		assertEquals("xy", line(reader, 0));
	}

	@Test
	void lineOfExactlyMaxlenIsRead() throws Exception {
		ByteStreamReader reader = reader("abc\nxy\n", 16384);
		assertEquals("abc", line(reader, 3));
		assertEquals("xy", line(reader, 3));
	}

	@Test
	void readFillsFromOffset() throws Exception {
		byte[] buff = new byte[12];
		assertEquals(6, reader("abcdefghij", 16384).read(buff, 4, 6));
		assertEquals("abcdef", new String(buff, 4, 6, StandardCharsets.US_ASCII));

		ByteStreamReader reader = reader("ab\ncdefgh", 16384);
		assertEquals("ab", line(reader, 0));
		buff = new byte[8];
		assertEquals(3, reader.read(buff, 2, 3));
		assertEquals("cde", new String(buff, 2, 3, StandardCharsets.US_ASCII));
		// The zero-length read returns 0 at once, and the plain array read after it returns only
		// the three bytes left, fgh.
		assertEquals(0, reader.read(buff, 0, 0));
		assertEquals(3, reader.read(buff));
	}

	@Test
	void inputDevicesReadLinesAndPasswords() throws Exception {
		InputDevice device = InputDevices.getInputStreamDevice(new ByteArrayInputStream("name\nsecret\nrest\n".getBytes()));
		assertEquals("name", device.readLine());
		assertEquals("secret", device.readPassword());
		assertEquals("rest", ((BufferedReader) device.getReader()).readLine());
		assertNull(device.readLine());

		// The default device depends on whether the JVM has a console.
		Class<?> expected = System.console() != null ? ConsoleDevice.class : InputStreamDevice.class;
		assertEquals(expected, InputDevices.getDefaultDevice().getClass());
	}
}
