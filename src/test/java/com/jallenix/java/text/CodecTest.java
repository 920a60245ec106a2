/*
 * Checks the Base64, HTML, URL and JavaScript codecs through their static and instance methods,
 * with expected strings that pin down each exact escape.
 */
package com.jallenix.java.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CodecTest {

	@Test
	void base64RoundTrips() throws Exception {
		assertEquals("aGVsbG8gd29ybGQ=", Base64Codec.encodeStatic("hello world"));
		assertEquals("hello world", new Base64Codec().decode("aGVsbG8gd29ybGQ="));
		// All 256 byte values must survive an encode and decode.
		byte[] binary = new byte[256];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = (byte) i;
		}
		assertArrayEquals(binary, Base64Codec.decodeStatic(Base64Codec.encodeStatic(binary).getBytes()));
	}

	@Test
	void htmlEncodeAndDecode() throws Exception {
		// Special characters become three-digit decimal entities.
		assertEquals("a&#060;b&#062; &#038; &#034;c&#034;", HTMLCodec.encodeStatic("a<b> & \"c\""));
		// With true, tags pass through and non-ASCII letters become numeric entities.
		assertEquals("<b>&#233;t&#233;</b>", HTMLCodec.encodeStatic("<b>été</b>", true));
		// A single line break becomes <BR> and a blank line, \r\n\r\n, becomes <P>; with the third
		// argument true the breaks are kept instead, normalized to \n.
		assertEquals("a<BR>b<P>c", HTMLCodec.encodeStatic("a\nb\r\n\r\nc"));
		assertEquals("a\nb\n\nc", HTMLCodec.encodeStatic("a\nb\r\n\r\nc", false, true));
		// In tag-keeping mode an unclosed tag throws.
		assertThrows(TextCodecException.class, () -> HTMLCodec.encodeStatic("<b", true));
		// Named and numeric entities decode, and an unknown entity stays as written.
		assertEquals("é & A &bogus;", new HTMLCodec().decode("&eacute; &amp; &#65; &bogus;"));
	}

	@Test
	void htmlDecodesMarkupEntities() {
		assertEquals("<p> \"q\"", HTMLCodec.decodeStatic("&lt;p&gt; &quot;q&quot;"));
	}

	@Test
	void htmlMixedEncodesLessThanThatOpensNoTag() throws Exception {
		// A < that opens no tag is still escaped while <i> passes through.
		assertEquals("x &#060;3 y <i>z</i>", HTMLCodec.encodeStatic("x <3 y <i>z</i>", true));
	}

	@Test
	void urlFormEncoding() {
		// Hex escapes are lower case and a space becomes +; the byte form escapes each UTF-8 byte
		// on its own.
		assertEquals("a+b%26c%3dd", URLCodec.encodeStatic("a b&c=d"));
		assertEquals("a b&c=d", new URLCodec().decode("a+b%26c%3dd"));
		assertEquals("%c3%a9", URLCodec.encodeStatic("é".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	@Test
	void urlEncodesEveryByteButLettersAndDigits() {
		assertEquals("Az09%7b%7d%7c%60%5f%2d%2e%2a", URLCodec.encodeStatic("Az09{}|`_-.*"));
	}

	@Test
	void javaScriptEncode() throws Exception {
		assertEquals("'it\\'s \\\"x\\\" \\/ \\[1\\]\\n\\u003cb\\u003e\\u00e9'", new JavaScriptCodec().encode("it's \"x\" / [1]\n<b>é"));
		assertEquals("''", JavaScriptCodec.encodeStatic(null));
	}
}
