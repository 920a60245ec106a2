package com.jallenix.java.helper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state; an instance exists only to serve as a Comparator<String>, which delegates to
 * compareStatic.
 */
public class StringHelper implements Comparator<String> {

	/* filename utils */
	private static final Pattern FILENAME_SAFE_CHAR = Pattern.compile("^[a-zA-Z0-9_\\-]*$");

	/*
	 * Character encoding constants
	 */

	public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";

	public static final String ENCODING_UTF_8 = "UTF-8";

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private static final Pattern WORD_UNDERSCORE = Pattern.compile("[\\W_]");

	/**
	 * Unlike WORD_UNDERSCORE this keeps '_', so existing underscores survive toParameterString.
	 */
	private static final Pattern WORD = Pattern.compile("\\W");

	// ---------------------------------------------------------- public methods

	/**
	 * convert EOL to LF (\r\n to \n)
	 */
	public static String toLF(String string) {
		return updateEOL(string, CharHelper.EOL.EOL_TO_LF);
	}

	/**
	 * convert EOL to CR (\r\n to \r)
	 */
	public static String toCR(String string) {
		return updateEOL(string, CharHelper.EOL.EOL_TO_CR);
	}

	/**
	 * convert EOL to CRLF (\n to \r\n)
	 */
	public static String toCRLF(String string) {
		return updateEOL(string, CharHelper.EOL.EOL_TO_CRLF);
	}

	/**
	 * convert EOL according to <code>mode</code>
	 */
	private static String updateEOL(String string, CharHelper.EOL mode) {
		if (string == null)
			return null;
		char[] newChars = CharHelper.updateEOL(string.toCharArray(), mode);
		// An empty result is returned as null, so an empty input string gives null rather than "".
		if ((newChars == null) || (newChars.length < 1))
			return null;
		return new String(newChars);
	}

	/**
	 * Return the first line of a multiline string
	 */
	public static String getFirstLine(String line) {
		if (line == null)
			return null;
		char[] newChars = CharHelper.getFirstLine(line.toCharArray());
		// As in updateEOL, an empty first line is reported as null.
		if ((newChars == null) || (newChars.length < 1))
			return null;
		return new String(newChars);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * convert java identifier to display name:<br>
	 * str -> First Char Upcase<br>
	 * StrInd -> StrInd <br>
	 * str_ind -> Str Ind<br>
	 * strTite -> StrTite<br>
	 */
	public static String toDisplayName(String string) {
		if (string == null)
			return null;
		String[] list = split(string, WORD_UNDERSCORE);
		StringBuffer buffer = new StringBuffer();
		if (list.length < 1)
			return toUpperCaseFirst(string);
		for (int i = 0; i < list.length; i++) {
			// split gives null for empty pieces, which add nothing.
			if (list[i] == null)
				continue;
			if (buffer.length() > 0)
				buffer.append(" ");
			buffer.append(StringHelper.toUpperCaseFirst(list[i]));
		}
		return buffer.toString();
	}

	/**
	 * convert java identifier to method name:<br>
	 * str -> str<br>
	 * StrInd -> strInd<br>
	 * str_ind -> strInd<br>
	 * strTite -> strTite<br>
	 * 
	 */
	public static String toJavaMethodName(String oldName) {
		return StringHelper.toLowerCaseFirst(toJavaName(oldName));
	}

	/**
	 * convert java identifier to class name:<br>
	 * str -> Str<br>
	 * StrInd -> StrInd<br>
	 * str_ind -> StrInd<br>
	 * strTite -> StrTite<br>
	 * 
	 */
	public static String toJavaClassName(final String oldString) {
		return toJavaName(oldString);
	}

	/**
	 * convert java identifier to field name:<br>
	 * strUserClass -> str_user_class<br>
	 * SearchClass -> search_class<br>
	 * 
	 */
	public static String toParameterString(final String name) {
		if (name == null)
			return null;
		// Non-word characters become '_' first; camel-case breaks are added below.
		final String newName = StringHelper.replaceAll(name, WORD, "_");
		final char[] oChars = newName.toCharArray();
		// Each source character writes itself plus at most one '_', so twice the length always
		// fits.
		final char[] nChars = new char[oChars.length * 2];
		int j = 0;
		boolean lastLower = false;
		for (final char oChar : oChars) {
			// An underscore goes only between a lowercase and an uppercase ASCII letter.
			// "strUserClass" gives "str_user_class", while "HTTPServer" gives "httpserver" and
			// "a1B" gives "a1b".
			if (lastLower && oChar >= 'A' && oChar <= 'Z')
				nChars[j++] = '_';
			lastLower = oChar >= 'a' && oChar <= 'z';
			nChars[j++] = oChar;
		}
		return new String(nChars, 0, j).toLowerCase();
	}

	/**
	 * convert java identifier to name:<br>
	 * str -> Str<br>
	 * StrInd -> StrInd<br>
	 * str_ind -> StrInd<br>
	 * strTite -> StrTite<br>
	 * 
	 */
	public static String toJavaName(String string) {
		if (string == null)
			return null;
		String[] list = split(string, WORD_UNDERSCORE);
		StringBuffer buffer = new StringBuffer();
		if (list.length < 1)
			return toUpperCaseFirst(string);
		for (String part : list) {
			// split gives null for empty pieces, which add nothing.
			if (part != null)
				buffer.append(toUpperCaseFirst(part));
		}
		return buffer.toString();
	}

	public static String toLowerCaseFirst(String string) {
		if (string == null)
			return null;
		if (string.length() < 1)
			return string.toLowerCase();
		return string.substring(0, 1).toLowerCase() + string.substring(1);
	}

	public static String toUpperCaseFirst(String string) {
		if (string == null)
			return null;
		if (string.length() < 1)
			return string.toUpperCase();
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static String leftRandomPad(String string, int length) {
		if ((string != null) && (string.length() >= length))
			return string;
		// The random pad is built at full length; pad() uses only the prefix it needs.
		return leftPad(string, getRandom(length), length);
	}

	public static String leftPad(String string, String pad, int minLen) {
		// A null or empty string yields the pad alone, at minLen characters.
		if ((string == null) || ("".equals(string)))
			return pad(pad, minLen);
		if (string.length() >= minLen)
			return string;
		return pad(pad, minLen - string.length()) + string;
	}

	public static String rightRandomPad(String string, int length) {
		if ((string != null) && (string.length() >= length))
			return string;
		return rightPad(string, getRandom(length), length);
	}

	public static String rightPad(String string, String pad, int minLen) {
		if ((string == null) || ("".equals(string)))
			return pad(pad, minLen);
		if (string.length() >= minLen)
			return string;
		return string + pad(pad, minLen - string.length());
	}

	private static String pad(String pad, int length) {
		// An empty pad would never grow the padding, so it pads with spaces like a null one.
		if (pad == null || pad.isEmpty())
			pad = " ";
		if (pad.length() == length)
			return pad;
		String padData = "";
		// Repeats the pad and cuts it to size: pad("ab", 5) gives "ababa".
		while (padData.length() < length)
			padData += pad;
		if (padData.length() == length)
			return padData;
		return padData.substring(0, length);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * get substring, 0-based (inclusive).
	 * 
	 * @param string
	 *            string to work on, will never be null
	 * @param offset
	 *            optional starting index [zero-based], minimum value is zero
	 */
	public static String substring(String string, int offset) {
		// Blank includes whitespace only, so "  " gives "" rather than the spaces.
		if (isBlank(string))
			return "";
		return substring(string, offset, string.length());
	}

	/**
	 * get substring, 0-based (inclusive).
	 * 
	 * @param string
	 *            string to work on, will never be null
	 * @param offset
	 *            optional starting index [zero-based], minimum value is zero
	 * @param length
	 *            maximum characters after offset
	 */
	public static String substring(String string, int offset, int length) {
		if (isBlank(string))
			return "";
		// length is a count, not an end index: substring("abcdef", 2, 3) gives "cde". An end past
		// the string is clamped.
		if (length < 1)
			return "";
		int strlen = string.length();
		if (offset < 0)
			offset = 0;
		if (offset >= strlen) {
			return "";
		}
		int end = offset + length;
		if (end > strlen) {
			end = strlen;
		}
		return string.substring(offset, end);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static String shortenUtf8ToMaxByteLength(String string, int maxByteLength) {
		try {
			final Charset utf8Charset = Charset.forName(ENCODING_UTF_8);
			final CharsetDecoder charsetDecoder = utf8Charset.newDecoder();
			final byte[] stringBytes = string.getBytes(ENCODING_UTF_8);
			// Cutting may split a multi-byte sequence. With endOfInput true that tail is malformed
			// and IGNORE drops it. For example, "aé" is 3 bytes, and a limit of 2 gives "a".
			final int newSize = Math.min(stringBytes.length, maxByteLength);
			final ByteBuffer byteBuffer = ByteBuffer.wrap(stringBytes, 0, newSize);
			// Each UTF-8 byte decodes to at most one char, so newSize chars always suffice.
			final CharBuffer charBuffer = CharBuffer.allocate(newSize);
			charsetDecoder.onMalformedInput(CodingErrorAction.IGNORE);
			charsetDecoder.decode(byteBuffer, charBuffer, true);
			charsetDecoder.flush(charBuffer);
			return new String(charBuffer.array(), 0, charBuffer.position());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e); // should never happen
		}
	}

	public static int getUtf8ByteLength(String string) {
		try {
			return string.getBytes(ENCODING_UTF_8).length;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e); // should never happen
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static String getRandom(int min, int max) {
		return StringHelper.getRandom(IntHelper.getRandom(min, max));
	}

	public static String getRandom(int length) {
		// Never returns an empty string; lengths below 1 give one letter.
		if (length < 1)
			length = 1;
		StringBuffer string = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			string.append(CharHelper.getRandomLetter());
		}
		return string.toString();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * @see #join(String,String[])
	 */
	public static String join(String delimiter, List<String> list) {
		return join(delimiter, list.toArray(new String[list.size()]));
	}

	public static String join(String delimiter, String[] list) {
		if ((list == null) || (list.length < 1))
			return null;
		return join(delimiter, list, 0, list.length);
	}

	public static String join(String delimiter, String[] list, int offset, int length) {
		if ((delimiter == null) || (list == null) || (list.length < 1))
			return null;
		int max = offset + length;
		int size = 0;
		if (max > list.length)
			max = list.length;
		if (offset < 0)
			offset = 0;
		for (int i = offset; i < max; i++) {
			if (list[i] != null)
				size += list[i].length();
		}
		// Capacity counts one delimiter per array element, an upper bound for the slice.
		StringBuffer buffer = new StringBuffer(size + (list.length * delimiter.length()));
		boolean doDelimiter = false;
		for (int i = offset; i < max; i++) {
			// Null elements are skipped along with their delimiter: join(",", {"a", null, "b"})
			// gives "a,b".
			if (list[i] != null) {
				if (doDelimiter)
					buffer.append(delimiter);
				doDelimiter = true;
				buffer.append(list[i]);
			}
		}
		return buffer.toString();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Replace all matches with replace string
	 */
	public static String replaceAll(String string, Pattern pattern, String replace) {
		return replaceRegex(string, pattern, replace, false);
	}

	/**
	 * Replace first match with replace string
	 */
	public static String replaceFirst(String string, Pattern pattern, String replace) {
		return replaceRegex(string, pattern, replace, true);
	}

	private static String replaceRegex(String string, Pattern pattern, String replace, boolean firstOnly) {
		if (string == null)
			return null;
		StringBuffer buffer = new StringBuffer(string.length());
		Matcher matcher = pattern.matcher(string);
		int s = 0;
		while (matcher.find()) {
			int e = matcher.start();
			if (s != e) // not empty
				buffer.append(string.substring(s, e));
			// The replacement is appended literally, so '$' and '\' carry no group meaning as they
			// would in Matcher.replaceAll.
			buffer.append(replace);
			s = matcher.end();
			if (firstOnly)
				break;
		}
		if (s != string.length())
			buffer.append(string.substring(s));
		return buffer.toString();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * wrap a string at word borders
	 * 
	 * @param string
	 *            string to wrap
	 * @param preferred
	 *            prefered line length (used for pagging)
	 * @param max
	 *            maximum line length
	 */
	public static String wrap(String string, int preferred, int max) {
		return wrap(string, System.getProperty(SystemHelper.SYSTEM_LINE_SEPARATOR), preferred, max);
	}

	/**
	 * wrap a string at word borders
	 * 
	 * @param string
	 *            string to wrap
	 * @param newline
	 *            line delimiter
	 * @param preferred
	 *            prefered line length (used for pagging)
	 * @param max
	 *            maximum line length
	 */
	public static String wrap(String string, String newline, int preferred, int max) {
		String[] lines = lines(string, preferred, max);
		if (lines == null)
			return null;
		StringBuffer wrapped = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				wrapped.append(newline);
			wrapped.append(lines[i]);
		}
		return wrapped.toString();
	}

	public static String[] lines(String string, int preferred, int max) {
		if (string == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		int start = 0;
		int end;
		final int length = string.length();
		while (start < length) {
			// remove leading white space
			while ((start < length) && Character.isWhitespace(string.charAt(start)))
				start++;
			if (start == length)
				break;
			// Break points are multiples of preferred counted from the start of the whole string,
			// not of the current line. With preferred 10, a line starting at 12 aims to end at 20.
			end = ((start / preferred) + 1) * preferred;
			if (end >= length) {
				end = length;
			} else if (!Character.isWhitespace(string.charAt(end))) {
				// Inside a word, the line is extended toward the next whitespace, stopping once it
				// is max characters long.
				while ((end < length) && (!Character.isWhitespace(string.charAt(end))) && (end - start < max))
					end++;
			}
			list.add(string.substring(start, end));
			start = end;
		}
		// A string with no characters gives null, not an empty array.
		if (list.size() < 1)
			return null;
		return list.toArray(new String[list.size()]);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * like the jdk 1.4 method String.split
	 */
	public static String[] split(String string, String regex) {
		return split(string, Pattern.compile(regex), 0);
	}

	/**
	 * like the jdk 1.4 method String.split
	 */
	public static String[] split(String string, String regex, int limit) {
		return split(string, Pattern.compile(regex), limit);
	}

	/**
	 * like the jdk 1.4 method String.split
	 */
	public static String[] split(String string, Pattern pattern) {
		return split(string, pattern, 0);
	}

	/**
	 * like the jdk 1.4 method String.split
	 * 
	 */
	public static String[] split(String string, Pattern pattern, int limit) {
		// Differs from String.split in three ways. Empty pieces come back as null, and a trailing
		// empty piece is kept. A limit of 1, or any negative limit, returns the whole string as
		// one element. For example, split("a,,b,", ",") gives {"a", null, "b", null}.
		Matcher matcher = pattern.matcher(string);
		List<String> list = new ArrayList<String>();
		int s = 0;
		int c = 0;
		if ((limit == 0) || (limit > 1)) {
			while (matcher.find()) {
				c++;
				// A positive limit caps the result at limit elements; the last one holds the
				// unsplit rest.
				if ((limit > 0) && (c >= limit))
					break;
				int e = matcher.start();
				if (s == e)
					list.add(null);
				else
					list.add(string.substring(s, e));
				s = matcher.end();
			}
		}
		if (s == string.length()) // last is empty
			list.add(null);
		else
			list.add(string.substring(s));
		return list.toArray(new String[list.size()]);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * returns true if string is null, empty or whitespace only
	 */
	public static boolean isBlank(String string) {
		// String.trim strips only characters up to U+0020, so other Unicode spaces count as
		// content.
		if ((string == null) || ("".equals(string.trim())))
			return true;
		return false;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * get value as String. returns string if value is a String,
	 * value.toString() if not.
	 */
	public static String toString(Object value) {
		if (value == null)
			return null;
		if (value instanceof String)
			return (String) value;
		return value.toString();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * compare two strings.
	 * <ul>
	 * <li>comparison is made with <code>String.compareTo(String)</code>
	 * if both values are non-null strings
	 * <li>values that aren't strings are treated as null
	 * <li>if both values are null, 0 is returned
	 * </ul>
	 */
	public static int compareStatic(Object stringA, Object stringB) {
		return compareStatic(stringA, stringB, false);
	}

	/**
	 * compare two strings.
	 * <ul>
	 * <li>comparison is made with <code>String.compareTo(String)</code>
	 * if both values are non-null strings
	 * <li>values that aren't strings are treated as null
	 * <li>if both values are null, 0 is returned
	 * </ul>
	 */
	public static int compareStatic(Object stringA, Object stringB, boolean ignoreCase) {
		// Anything that is not a String, including other CharSequence types, compares as null.
		if (!(stringA instanceof String))
			stringA = null;
		if (!(stringB instanceof String))
			stringB = null;
		int res;
		if ((res = ObjectHelper.compareNull(stringA, stringB)) != 0)
			return res;
		if (stringA == null) // both are null
			return 0;
		// toLowerCase uses the default locale, so case-insensitive order can vary with it.
		if (ignoreCase) {
			stringA = ((String) stringA).toLowerCase();
			stringB = ((String) stringB).toLowerCase();
		}
		return ((String) stringA).compareTo((String) stringB);
	}

	/**
	 * @see #compareStatic(Object,Object)
	 */
	@Override
	public int compare(String stringA, String stringB) {
		return compareStatic(stringA, stringB);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * check for equals
	 */
	@Override
	public boolean equals(Object other) {
		// Since the class has no state, every StringHelper equals every other.
		return (other instanceof StringHelper);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * check a string array for equals<br>
	 * returns true if both are null
	 */
	public static boolean equals(String[] a, String[] b) {
		if ((a == null) && (b == null))
			return true;
		if ((a == null) || (b == null))
			return false;
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++) {
			// A null element matches only a null element at the same index.
			if ((a[i] == null) && (b[i] == null))
				continue;
			if (a[i] == null)
				return false;
			if (!a[i].equals(b[i]))
				return false;
		}
		return true;
	}

	/**
	 * Removes all sub domain prefixes "www." of a given domain name. If there are
	 * several consecutive sub domains, all will be removed. Only the "www"
	 * prefixes will be removed, not such like "www1.", "www-2." etc.
	 * <p>
	 * Examples:
	 * <ul>
	 * <li>www.microsoft.com will be shortened to microsoft.com
	 * <li>www.test.microsoft.com will be shortened to test.microsoft.com
	 * <li>www.www.microsoft.com will be shortened to microsoft.com
	 * <li>www1.microsoft.com will NOT be shortened, since it is not a "complete www
	 * part", but a numbered one. Same applies for www-1.microsoft.com
	 * <li>test.microsoft.com will NOT be shortened, since the only subdomain is not
	 * "www", but "test"
	 * <li>ww.microsoft.com will NOT be shortened, since the subdomain can't be
	 * interpreted as a complete "www" part
	 * </ul>
	 * 
	 * @param str The domain name string to work on
	 * @return The shortened domain name string
	 */
	public static String removeWwwPrefixes(String str) {
		// remove surrounding whitespace and change upper case to lower case
		str = str.toLowerCase().trim();
		return StringHelper.removePrefixes(str, "www.");
	}

	/**
	 * Removes all prefixes of a given domain name. If there are multiple
	 * consecutive prefixes, all that occur will be removed. Only exact prefixes
	 * will be removed, not such like "www1.", "www-2." etc.
	 * <p>
	 * <i>Examples:</i>
	 * <p>
	 * <blockquote> <b>removePrefixes("www.microsoft.com", "www.")</b> returns
	 * "microsoft.com".<br>
	 * <b>removePrefixes("test.microsoft.com", "test.")</b>returns
	 * "microsoft.com".<br>
	 * <b>removePrefixes("test.www.microsoft.com", "test.")</b> returns
	 * "www.microsoft.com".<br>
	 * <b>removePrefixes("www.www.microsoft.com", "www.")</b> returns
	 * "microsoft.com".<br>
	 * <b>removePrefixes("www1.microsoft.com", "www.")</b> does NOT change
	 * "www1.microsoft.com".<br>
	 * <b>removePrefixes("www-1.microsoft.com", "www.")</b> does NOT change
	 * "www-1.microsoft.com".<br>
	 * <b>removePrefixes("test.microsoft.com", "www.")</b> does NOT change
	 * "test.microsoft.com".<br>
	 * <b>removePrefixes("ww.microsoft.com", "www.")</b> does NOT change
	 * "ww.microsoft.com".<br>
	 * </blockquote>
	 * 
	 * @param str    The string to work on.
	 * @param prefix The prefix that will be removed from the "str" string if it
	 *               starts with it.
	 * @return The modified domain name string.
	 */
	public static String removePrefixes(String str, String prefix) {
		if (str == null || prefix == null || prefix.length() == 0)
			return str;

		// The empty-prefix guard above is required: every string starts with "", so this loop
		// would never end.
		while (str.startsWith(prefix))
			str = str.substring(prefix.length());

		return str;
	}

	/**
	 * Trims given string to maxLength and points it out with given replacement.
	 * 
	 * @param subject     to work on
	 * @param replacement e.g. " ..."
	 * @param maxLength   maximum length before the string gets shortened
	 * @return the trimmed string
	 */
	public static String trim(final String subject, final String replacement, final int maxLength) {
		String result = subject;
		if (result != null) {
			result = result.trim();
			if (result.length() > maxLength) {
				final int length = maxLength - replacement.length();
				// Keeps the first wrapped line of width maxLength minus the replacement length.
				// For example, maxLength 10 with " ..." keeps up to 6 characters, then appends "
				// ...".
				result = StringHelper.lines(subject, length, length)[0] + replacement;
			}
		}
		return result;
	}

	/**
	 * Create a filename-safe version of the input text
	 * 
	 * keeps letters, digits, '_' and '-', turns spaces into '_' and drops all
	 * other characters
	 * 
	 */
	public static String sanitizeForUseAsFilename(final String s) {
		String sanitized = null;
		if (s != null) {
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				// Only a plain space becomes '_'; tabs and other whitespace are dropped. Input
				// made only of dropped characters gives "".
				final String character = "" + s.charAt(i);

				if (FILENAME_SAFE_CHAR.matcher(character).matches()) {
					sb.append(character);
				} else if (" ".equals(character)) {
					sb.append("_");
				}
			}
			sanitized = sb.toString();
		}

		return sanitized;
	}

}
