/*
 * Checks the helper classes for byte and object data. Digests must match known values.
 * Serialization must round-trip through bytes, datagrams and streams, with and without the extra
 * flag, and must leave streams open when asked. Bounded stream and reader reads are covered, along
 * with reflection calls, null-aware object helpers and cause-chain lookups. The nested Greeter and
 * watched stream classes give the helpers a target whose behaviour the test can observe.
 */
package com.jallenix.java.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallenix.java.io.LengthExceededException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.ImmutableList;

import org.junit.jupiter.api.Test;

class DataHelperTest {

	@Test
	void digestsMatchKnownValues() {
		// Lowercase hex of the digest of "abc". The last line uses the empty input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MessageDigestHelper.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MessageDigestHelper.sha1("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				MessageDigestHelper.sha256("abc".getBytes(StandardCharsets.US_ASCII)));
		// Only lengths are checked here: 96 hex characters is 48 bytes for SHA-384, and 128 is 64
		// bytes for SHA-512.
		assertEquals(96, MessageDigestHelper.sha384("abc").length());
		assertEquals(128, MessageDigestHelper.sha512(new byte[0]).length());
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MessageDigestHelper.md5(new byte[0]));
	}

	@Test
	void serializesPlainAndGzipped() throws Exception {
		ArrayList<String> list = new ArrayList<>(List.of("a", "b"));
		assertEquals(list, SerializableHelper.unserialize(SerializableHelper.serialize(list), ArrayList.class));
		// The trailing true must be given on both serialize and unserialize. Bytes written with it
		// are read back only with the same flag.
		assertEquals(list, SerializableHelper.unserialize(SerializableHelper.serialize(list, true), ArrayList.class, true));
		DatagramPacket packet = SerializableHelper.createDatagram(list, true);
		assertEquals(list, SerializableHelper.unserialize(packet, ArrayList.class, true));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SerializableHelper.serialize(out, list, true);
		// The stream overload takes the flag before the class, unlike the byte-array and datagram
		// overloads.
		assertEquals(list, SerializableHelper.unserialize(new ByteArrayInputStream(out.toByteArray()), true, ArrayList.class));
		// Asking for the wrong class throws ClassCastException instead of returning null.
		assertThrows(ClassCastException.class, () -> SerializableHelper.unserialize(SerializableHelper.serialize(list), String.class));
	}

	@Test
	void unserializeRefusesClassesOutsideTheReadPackages() throws Exception {
		// The outer ArrayList is accepted elsewhere in these tests. Here the Guava ImmutableList
		// inside it is expected to be refused with InvalidClassException during unserialize.
		ArrayList<Object> list = new ArrayList<>(List.of(ImmutableList.of("a")));
		DatagramPacket packet = SerializableHelper.createDatagram(list);
		assertThrows(InvalidClassException.class, () -> SerializableHelper.unserialize(packet, ArrayList.class));
	}

	/** Tells whether close was called. */
	static class WatchedOutput extends ByteArrayOutputStream {
		boolean closed;

		@Override
		public void close() {
			closed = true;
		}
	}

	static class WatchedInput extends ByteArrayInputStream {
		boolean closed;

		WatchedInput(byte[] data) {
			super(data);
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	void streamsStayOpenUnlessAskedToClose() throws Exception {
		// Runs both values of the last flag, so the open-stream rule is checked on both code
		// paths.
		for (boolean gzip : new boolean[] { false, true }) {
			WatchedOutput out = new WatchedOutput();
			SerializableHelper.serialize(out, "x", false, gzip);
			assertFalse(out.closed);
			WatchedInput in = new WatchedInput(out.toByteArray());
			assertEquals("x", SerializableHelper.unserialize(in, false, String.class, gzip));
			assertFalse(in.closed);
		}
	}

	@Test
	void readsStreamsUpToMaximum() throws Exception {
		byte[] data = "hello world".getBytes(StandardCharsets.US_ASCII);
		// The 4 does not cap the result: the whole 11-byte string is still returned, so it only
		// sets how much is read per step.
		assertEquals("hello world", InputStreamHelper.readString(new ByteArrayInputStream(data), 4));
		// A maximum of 11 accepts exactly 11 bytes. With 10 on the next line, read throws, and the
		// exception still carries the first 10 bytes read.
		assertArrayEquals(data, InputStreamHelper.read(new ByteArrayInputStream(data), 3, 11));
		// Empty input gives null, not an empty array. The reader version at the end behaves the
		// same.
		assertNull(InputStreamHelper.read(new ByteArrayInputStream(new byte[0])));
		LengthExceededException tooLong = assertThrows(LengthExceededException.class,
				() -> InputStreamHelper.read(new ByteArrayInputStream(data), 4, 10));
		assertEquals("hello worl", new String(tooLong.getData(), 0, 10, StandardCharsets.US_ASCII));
		assertEquals("hello world", ReaderHelper.readString(new StringReader("hello world"), 3));
		assertNull(ReaderHelper.read(new StringReader("")));
	}

	/**
	 * Public and static with public constructors so the reflection helpers can build and call it
	 * by its class name. The no-arg constructor delegates with "you".
	 */
	public static class Greeter {
		private final String name;

		public Greeter() {
			this("you");
		}

		public Greeter(String name) {
			this.name = name;
		}

		public String greet(String greeting) {
			return greeting + " " + name;
		}

		public static String shout(String text) {
			return text.toUpperCase();
		}
	}

	@Test
	void reflectionAndObjects() throws Exception {
		String className = Greeter.class.getName();
		assertEquals("hi you", ReflectionHelper.create(className, Greeter.class).greet("hi"));
		Greeter ann = ReflectionHelper.create(className, new Object[] { "Ann" }, Greeter.class);
		assertEquals("hi Ann", ReflectionHelper.call(ann, "greet", new Object[] { "hi" }, String.class));
		// Passing the class name as a String calls the static method shout without an instance.
		assertEquals("HI", ReflectionHelper.call(className, "shout", new Object[] { "hi" }, String.class));
		assertThrows(NoSuchMethodException.class, () -> ReflectionHelper.call(ann, "missing", String.class));

		// Null sorts after a non-null value, giving 1. Two non-null values give 0 even when they
		// differ, so only nullness is compared.
		assertEquals(1, ObjectHelper.compareNull(null, "a"));
		assertEquals(0, ObjectHelper.compareNull("b", "a"));
		assertTrue(ObjectHelper.equals(null, null));
		assertSame(ann, ObjectHelper.convert(Object.class, ann));
		assertThrows(ClassCastException.class, () -> ObjectHelper.convert(String.class, 5));
		// The short name of a nested class may keep its outer class before "$". The regex drops
		// everything up to the last "$" before comparing.
		assertEquals("Greeter", ObjectHelper.getShortClassName(ann).replaceAll(".*\\$", ""));

		IOException root = new IOException("root");
		RuntimeException top = new RuntimeException(new IllegalStateException(root));
		// The root is the deepest cause, here the IOException two levels down. hasCause also
		// matches the middle IllegalStateException, and the stack trace text includes the "Caused
		// by" chain.
		assertSame(root, ThrowableHelper.getRootCause(top));
		assertTrue(ThrowableHelper.hasCause(top, IllegalStateException.class));
		assertTrue(ThrowableHelper.isRootCause(top, IOException.class));
		assertTrue(ThrowableHelper.getStackTrace(top).contains("Caused by: java.io.IOException: root"));
	}
}
