/*
 * Checks the string, character, string-buffer and regex-escaping helpers by comparing each call
 * with a fixed expected result. It covers line-ending conversion, identifier case styles, padding,
 * splitting, wrapping, and escaping for SQL, Java and LDAP text, with extra cases for empty pieces
 * and line breaking.
 */
package com.jallenix.java.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TextHelperTest {

	@Test
	void textHelpers() {
		assertEquals("a\nb\nc\n", StringHelper.toLF("a\r\nb\rc\n"));
		assertEquals("a\rb\r", StringHelper.toCR("a\nb\r\n"));
		assertArrayEquals("x\r\n".toCharArray(), CharHelper.toCRLF("x\r".toCharArray()));
		assertEquals("first", StringHelper.getFirstLine("first\nsecond"));

		assertEquals("StrInd", StringHelper.toJavaName("str_ind"));
		assertEquals("strInd", StringHelper.toJavaMethodName("StrInd"));
		assertEquals("StrTite", StringHelper.toJavaClassName("strTite"));
		assertEquals("Str Ind", StringHelper.toDisplayName("str_ind"));
		assertEquals("str_user_class", StringHelper.toParameterString("strUserClass"));

		assertEquals("0007", StringHelper.leftPad("7", "0", 4));
		// Padding fills to exactly the given length, so the two-character pad fills the two
		// missing places after 7.
		assertEquals("7ab", StringHelper.rightPad("7", "ab", 3));
		// An empty pad string still pads with spaces; the preemptive timeout fails the test
		// instead of hanging if the call never returns.
		assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertEquals("   ab", StringHelper.leftPad("ab", "", 5)));
		assertEquals(6, StringHelper.leftRandomPad("ab", 6).length());
		// The third argument is a length, not an end index: starting at index 2, three characters
		// give cde.
		assertEquals("cde", StringHelper.substring("abcdef", 2, 3));
		assertEquals("ef", StringHelper.substring("abcdef", 4));
		// The empty piece between the two commas comes back as null, not as an empty string.
		assertArrayEquals(new String[] { "a", null, "b" }, StringHelper.split("a,,b", ","));
		assertEquals("a-b", StringHelper.join("-", List.of("a", "b")));
		// The replacement is taken literally, so $1 is not read as a group reference.
		assertEquals("x$1y", StringHelper.replaceAll("xay", Pattern.compile("a"), "$1"));
		assertEquals("a b", StringHelper.replaceFirst("a  b", Pattern.compile("\\s+"), " "));
		assertEquals("aaa\nbbb\nccc", StringHelper.wrap("aaa bbb ccc", "\n", 3, 3));
		assertEquals("hello ...", StringHelper.trim("  hello world  ", " ...", 10));
		assertEquals("my_file-1txt", StringHelper.sanitizeForUseAsFilename("my file-1.txt"));

		StringBuffer buffer = new StringBuffer("a.b.c");
		assertEquals(2, StringBufferHelper.replace(buffer, '.', '/'));
		assertEquals("a/b/c", buffer.toString());
		assertEquals(3, StringBufferHelper.indexOf(buffer, "/c".toCharArray()));

		assertEquals("a\\.b\\*", RegexHelper.escape("a.b*"));
		assertEquals("it''s", RegexHelper.sqlEscape("it's"));
		assertEquals("say \\\"hi\\\"", RegexHelper.javaEscape("say \"hi\""));
		// Each LDAP special character becomes a backslash followed by its two lowercase hex
		// digits.
		assertEquals("\\2a\\28", RegexHelper.ldapEscape("*("));
	}

	@Test
	void crlfOfMixedEndingsHasNoTrailingNul() {
		assertEquals("a\r\nb\r\n", StringHelper.toCRLF("a\r\nb\n"));
	}

	@Test
	void emptyPiecesAddNoNullText() {
		assertEquals("Id", StringHelper.toJavaName("_id"));
		assertEquals("Str", StringHelper.toJavaName("str_"));
		assertEquals("myField", StringHelper.toJavaMethodName("my__field"));
		assertEquals("A B", StringHelper.toDisplayName("a-b-"));
	}

	@Test
	void linesKeepEveryCharacter() {
		// A word longer than the width is cut at the width and the rest moves to the next line; a
		// trailing space adds no line, and text of only spaces gives null.
		assertArrayEquals(new String[] { "abcde", "f" }, StringHelper.lines("abcdef", 5, 5));
		assertArrayEquals(new String[] { "abc d", "e" }, StringHelper.lines("abc de", 5, 5));
		assertArrayEquals(new String[] { "abcde" }, StringHelper.lines("abcde ", 5, 5));
		assertNull(StringHelper.lines("  ", 5, 5));
	}
}
