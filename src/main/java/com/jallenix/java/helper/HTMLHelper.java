/*
 * Parses HTML with jsoup, with source positions tracked, and answers questions about it: which
 * tags were written, which http(s) links it holds, and which of those links sit next to opt-out
 * wording. It can also set or remove link targets in place. Static helpers work on raw strings
 * with regular expressions instead of the parsed tree, pulling out meta-refresh URLs, the body
 * onload handler, inline JavaScript, form actions and plain-text URLs. Every pattern is compiled
 * once in the static initializer, and instances come only from the fromHTML, fromFragment and
 * fromURL factories.
 */
package com.jallenix.java.helper;

import com.jallenix.java.text.HTMLCodec;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class HTMLHelper {

	/**
	 * The (?is).* wrapping makes matches() true when any keyword appears anywhere, in any case and
	 * across line breaks; for example, "Click to UNSUBSCRIBE here" matches through "unsub", and
	 * "removed" matches through "remove".
	 */
	public static final Pattern OPT_OUT_PATTERN;
	private static final Pattern URL_PATTERN;
	/**
	 * These are assigned only in the static initializer at the end of the class, which runs before
	 * any static method can use them.
	 */
	private static Pattern scriptTagPattern, scriptEndTagPattern, bodyTagPattern, metaTagPattern, httpEquivPattern, languagePattern,
			contentPattern, onLoadPattern, metaUrlPattern, formSubmitPattern, imageUrlPattern;
	private final Document document;

	/**
	 * Both lists start empty, and getNonOptOutLinks replaces nonOptOutLinks with its own list.
	 */
	public static class LinkParserResult {
		public List<String> nonOptOutLinks = new ArrayList<String>();
		public List<String> optOutLinks = new ArrayList<String>();
	}

	private HTMLHelper(Document document) {
		this.document = document;
	}

	public boolean hasTag(String tag) {
		// Only tags written in the data count, not the html, head and body that jsoup adds.
		for (Element element : document.select(tag))
			if (!element.sourceRange().isImplicit())
				return true;
		return false;
	}

	public boolean hasScript() {
		return hasTag("script");
	}

	/**
	 * The "*" selector matches any element, so this is true as soon as the data holds one written
	 * tag of any kind.
	 */
	public boolean hasTags() {
		return hasTag("*");
	}

	public boolean hasHTMLTag() {
		return hasTag("html");
	}

	public boolean hasAreaTag() {
		return hasTag("area");
	}

	public boolean hasATag() {
		return hasTag("a");
	}

	public String removeTags() {
		return document.text();
	}

	public String text() {
		return document.text();
	}

	/**
	 * A null value makes attrs call removeAttr instead of setting the attribute.
	 */
	public void removeAreaTagTargets() {
		setAreaTagTargets(null);
	}

	public void removeATagTargets() {
		setATagTargets(null);
	}

	/**
	 * The href selector matches values that start with http or https in any case, so relative,
	 * mailto and javascript links keep their target.
	 */
	public void setAreaTagTargets(String value) {
		attrs(document, "area[href~=(?i)^https?]", "target", value);
	}

	public void setATagTargets(String value) {
		attrs(document, "a[href~=(?i)^https?]", "target", value);
	}

	private static boolean checkOptOut(Element element) {
		// Return true when one of these conditions is true:
		// 1. If there is exactly one other link sibling and the parent
		// element looks like opt-out
		// 2. If the link itself hints opt-out
		// 3. If the previous or next Node, whether it is TextNode or an
		// Element with other tag than <a> or <area>, looks like opt-out

		Elements siblings = element.siblingElements().select("a[href~=(?i)^https?], area[href~=(?i)^https?]");
		Element parent = element.parent();
		boolean matches;

		if (siblings.size() == 1 && OPT_OUT_PATTERN.matcher(parent.outerHtml()).matches())
			return true;

		matches = OPT_OUT_PATTERN.matcher(element.outerHtml()).matches();

		if (!matches) {
			// The previous node is often a text node such as "To unsubscribe click " before the
			// link; neighbouring a or area elements are skipped so that a plain link beside
			// another link does not decide the result.
			Node previousSibling = element.previousSibling();

			if (previousSibling != null) {
				if (previousSibling instanceof TextNode)
					matches = OPT_OUT_PATTERN.matcher(((TextNode) previousSibling).text()).matches();
				else if (previousSibling instanceof Element && !((Element) previousSibling).tagName().toLowerCase().matches("a|area"))
					matches = OPT_OUT_PATTERN.matcher(((Element) previousSibling).outerHtml()).matches();
			}
		}

		// The next sibling is looked at only when neither the link nor the node before it matched.
		if (!matches) {
			Node nextSibling = element.nextSibling();

			if (nextSibling != null) {
				if (nextSibling instanceof TextNode)
					matches = OPT_OUT_PATTERN.matcher(((TextNode) nextSibling).text()).matches();
				else if (nextSibling instanceof Element && !((Element) nextSibling).tagName().toLowerCase().matches("a|area"))
					matches = OPT_OUT_PATTERN.matcher(((Element) nextSibling).outerHtml()).matches();
			}
		}

		return matches;
	}

	/**
	 * Both lists keep document order; links.remove drops only the first equal href, so a URL that
	 * appears twice and is opt-out once still stays once in nonOptOutLinks, and optOutLinks can
	 * hold duplicates.
	 */
	public LinkParserResult getNonOptOutLinks() {
		// get all links, then for each one of them check whether it has a corresponding opt-out tag
		LinkParserResult result = new LinkParserResult();
		List<String> links = getLinks();
		Elements elms = document.select("a[href~=(?i)^https?], area[href~=(?i)^https?]");

		for (Element elm : elms) {
			if (checkOptOut(elm)) {
				String href = elm.attr("href");
				links.remove(href);
				result.optOutLinks.add(href);

			}
		}
		result.nonOptOutLinks = links;

		return result;
	}

	public List<String> getLinks() {
		return attrs(document, "a[href~=(?i)^https?], area[href~=(?i)^https?]", "href");
	}

	/**
	 * The plain "area" selector also takes tags with no href, which add an empty string, since
	 * jsoup's attr returns "" for a missing attribute.
	 */
	public List<String> getAreaTagHREFs() {
		return attrs(document, "area", "href");
	}

	public List<String> getATagHREFs() {
		return attrs(document, "a", "href");
	}

	public Document getDocument() {
		return document;
	}

	public static List<String> attrs(Document document, String selector, String attr) {
		List<String> attrs = new ArrayList<String>();

		for (Element element : document.select(selector))
			attrs.add(element.attr(attr));

		return attrs;
	}

	/**
	 * Both branches return the element, so the list holds the changed elements in document order.
	 */
	public static List<Element> attrs(Document document, String selector, String attr, String value) {
		List<Element> attrs = new ArrayList<Element>();

		for (Element element : document.select(selector))
			attrs.add(value == null ? element.removeAttr(attr) : element.attr(attr, value));

		return attrs;
	}

	/**
	 * Each static variant parses the string again, so a caller asking several questions is better
	 * served by one fromHTML instance.
	 */
	public static boolean hasScript(String data) {
		return fromHTML(data).hasTag("script");
	}

	public static boolean hasTags(String data) {
		return fromHTML(data).hasTag("*");
	}

	public static boolean hasHTMLTag(String data) {
		return fromHTML(data).hasHTMLTag();
	}

	public static boolean hasAreaTag(String data) {
		return fromHTML(data).hasTag("area");
	}

	public static boolean hasATag(String data) {
		return fromHTML(data).hasTag("a");
	}

	public static String getMetaRedirect(String data) {
		if (data == null) {
			return null;
		}
		Matcher metaMatcher = metaTagPattern.matcher(data);
		while (metaMatcher.find()) {
			String metaTag = metaMatcher.group(1);
			if (metaTag == null) {
				continue;
			}
			Matcher httpMatcher = httpEquivPattern.matcher(metaTag);
			if (!httpMatcher.find()) {
				continue;
			}
			String httpEquiv = httpMatcher.group(1);
			if (httpEquiv == null || !httpEquiv.trim().toLowerCase().equals("refresh")) {
				continue;
			}
			Matcher contentMatcher = contentPattern.matcher(metaTag);
			if (!contentMatcher.find()) {
				continue;
			}
			String content = contentMatcher.group(1);
			if (content == null) {
				continue;
			}
			Matcher urlMatcher = metaUrlPattern.matcher(content);
			if (urlMatcher.find()) {
				return HTMLCodec.decodeStatic(urlMatcher.group(1));
			}
		}
		return null;
	}

	/**
	 * Only the first body tag is read, and the onload value stops at the first whitespace or
	 * quote, so onload="init(); go()" yields "init();".
	 */
	public static String getJavaScriptOnLoad(String data) {
		if (data == null) {
			return null;
		}
		Matcher bodyMatcher = bodyTagPattern.matcher(data);
		if (!bodyMatcher.find()) {
			return null;
		}
		Matcher onLoadMatcher = onLoadPattern.matcher(bodyMatcher.group(1));
		if (!onLoadMatcher.find()) {
			return null;
		}
		return onLoadMatcher.group(1);
	}

	/**
	 * Unlike the neighbouring helpers, data must not be null, because matcher(null) throws
	 * NullPointerException.
	 */
	public static String getJavaScript(String data) {
		Matcher scriptStartMatcher = scriptTagPattern.matcher(data);
		int dataLength = data.length();
		String scriptData;
		boolean hasScript;
		StringBuffer script;
		Matcher scriptEndMatcher;
		Matcher languageMatcher;
		String scriptParameters;
		String language;
		boolean javaScript;

		hasScript = false;
		script = new StringBuffer();
		// A script tag counts as JavaScript when it has no language attribute or its language
		// starts with js or javascript; language="JavaScript1.2" is kept and language="VBScript"
		// is skipped.
		while (scriptStartMatcher.find()) {
			javaScript = false;
			scriptParameters = scriptStartMatcher.group(1);
			if (scriptParameters == null)
				javaScript = true;
			else {
				languageMatcher = languagePattern.matcher(scriptParameters);
				if (languageMatcher.find()) {
					language = languageMatcher.group(1);
					if (language == null)
						javaScript = true;
					else {
						language = language.trim().toLowerCase();
						if (language.startsWith("js") || language.startsWith("javascript"))
							javaScript = true;
					}
				} else
					javaScript = true;
			}
			if (!javaScript) {
				continue;
			}
			if (scriptStartMatcher.end() >= dataLength) {
				break;
			}
			// The body runs up to the first closing script tag after this opening tag; an opening
			// tag that has no closing tag after it adds nothing.
			scriptData = data.substring(scriptStartMatcher.end());
			scriptEndMatcher = scriptEndTagPattern.matcher(scriptData);
			if (!scriptEndMatcher.find() || scriptEndMatcher.start() >= scriptData.length()) {
				continue;
			}
			hasScript = true;
			scriptData = scriptData.substring(0, scriptEndMatcher.start());
			scriptData = scriptData.trim();
			// Removes the HTML comment wrapper used to hide scripts, so "<!-- alert(1) //-->"
			// becomes " alert(1) ".
			if (scriptData.startsWith("<!--")) {
				scriptData = scriptData.substring(4);
			}
			if (scriptData.endsWith("//-->")) {
				scriptData = scriptData.substring(0, scriptData.length() - 5);
			}
			// Each block is prefixed with a newline, so a non-null result always starts with "\n";
			// null means no JavaScript block had a closing tag.
			script.append("\n");
			script.append(scriptData);
		}
		if (hasScript) {
			return script.toString();
		}
		return null;
	}

	/**
	 * Finds the form submitted by the onload function and returns its action URL,
	 * or null if there is none or it does not start with http.
	 */
	public static String getHtmlFormActionFromLoadFunction(String onLoadFunction, String data) {
		String formName = null;

		Matcher matcher = formSubmitPattern.matcher(onLoadFunction);
		if (matcher.find()) {
			String temp = matcher.group(1);
			if (temp != null) {
				// The last dotted part is the form name, so "document.forms.myForm.submit()" gives
				// "forms.myForm" and then "myForm".
				String[] arr = temp.split("\\.");
				formName = arr[arr.length - 1]; // get last elem
			}
		}

		String action = null;
		if (formName != null) {
			// Pattern.quote makes the form name match literally; because . does not match line
			// breaks, "form", the name and a double-quoted action must all sit on one line.
			Pattern actionPattern = Pattern.compile("form.*name\\s*=\\s*.*?" + Pattern.quote(formName) + ".*?action=\\\"(.*?)\\\"", Pattern.CASE_INSENSITIVE);
			matcher = actionPattern.matcher(data);
			if (matcher.find()) {
				action = matcher.group(1);
				// Relative actions are rejected by the case-insensitive http prefix check.
				if (!action.toLowerCase().startsWith("http")) {
					action = null;
				}
			}
		}

		return action;
	}

	/*
	 * check only the closest text around the link of interest
	 */
	private static boolean checkOptStringOut(String content, String url) {
		// Looks only at the first occurrence of the URL; the window reaches up to 100 characters
		// on each side, so with pos 30, a 20-character URL and 500 characters of content it covers
		// characters 0 to 150.
		boolean result = false;
		int pos = content.indexOf(url);

		if (pos > -1) {
			int startIndex = ((pos - 100) > 0 ? (pos - 100) : 0);
			int endIndex = pos + url.length();

			endIndex = ((endIndex + 100 < content.length()) ? (endIndex + 100) : content.length());

			String checkString = content.substring(startIndex, endIndex);
			result = OPT_OUT_PATTERN.matcher(checkString).matches();
		}

		return result;
	}

	public static List<String> parseUrlsFromText(String text) {

		ArrayList<String> items = new ArrayList<String>();
		// The \b before http and the closing character class keep surrounding punctuation such as
		// a sentence-ending period or comma out of the match.
		Matcher matcher = URL_PATTERN.matcher(text);

		while (matcher.find()) {
			String url = matcher.group(0).trim();

			if (url.startsWith("//"))
				continue;

			if (!(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")))
				continue;

			if (url.endsWith(".")) // drop a trailing period
				url = url.substring(0, url.length() - 1);

			if (imageUrlPattern.matcher(url).find()) // ignore image src urls
				continue;

			items.add(url);
		}

		return items;
	}

	/**
	 * Keeps the order and duplicates of parseUrlsFromText; each URL is judged by the text around
	 * its first occurrence.
	 */
	public static List<String> parseNonOptOutUrlsFromText(String text) {

		List<String> links = parseUrlsFromText(text);
		List<String> nonOptOutLinks = new ArrayList<String>();

		for (String link : links) {
			if (!checkOptStringOut(text, link)) {
				nonOptOutLinks.add(link);
			}
		}

		return nonOptOutLinks;
	}

	public static HTMLHelper fromFragment(String text) {
		// Parsed as a page: partial markup without <html> or <body> goes inside a generated body,
		// and tracked positions let hasTag leave the generated tags out, as for fromHTML.
		return fromHTML(text);
	}

	public static HTMLHelper fromHTML(String html) {
		// Positions are tracked so hasTag can tell written tags from the ones jsoup adds.
		return new HTMLHelper(Jsoup.parse(html, Parser.htmlParser().setTrackPosition(true)));
	}

	public static HTMLHelper fromURL(URL url) throws IOException {
		// Fetches with a 30-second timeout and tracks positions as fromHTML does; connection or
		// HTTP failures surface as IOException.
		return new HTMLHelper(Jsoup.connect(url.toString()).timeout(30 * 1000).parser(Parser.htmlParser().setTrackPosition(true)).get());
	}

	static {
		// Each tag pattern captures everything from the tag name to the first '>', so a '>' inside
		// an attribute value cuts the captured tag short.
		scriptTagPattern = Pattern.compile("\\<\\s*(SCRIPT[^\\>]*)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		scriptEndTagPattern = Pattern.compile("\\<\\s*/\\s*(SCRIPT[^\\>]*)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		bodyTagPattern = Pattern.compile("\\<\\s*(BODY[^\\>]*)\\>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		metaTagPattern = Pattern.compile("\\<\\s*(META[^\\>]*)\\>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		httpEquivPattern = Pattern.compile("HTTP-EQUIV=[\\'\\\"]?([^\\s\\'\\\"]*)[\\'\\\"]?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		languagePattern = Pattern.compile("LANGUAGE=[\\'\\\"]?([^\\s\\'\\\"]*)[\\'\\\"]?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		contentPattern = Pattern.compile("CONTENT=[\\'\\\"]?([^\\'\\\"]*)[\\'\\\"]?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		onLoadPattern = Pattern.compile("ONLOAD=[\\'\\\"]?([^\\s\\'\\\"]*)[\\'\\\"]?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		// The URL stops at the first character outside the listed set, such as a space or double
		// quote.
		metaUrlPattern = Pattern.compile("URL=([\\w\\d\\-\\_\\.\\!\\~\\*\\'\\(\\)\\;\\@\\&\\=\\+\\$\\,\\%\\:\\/\\#\\?]+)", Pattern.CASE_INSENSITIVE
				| Pattern.MULTILINE);
		formSubmitPattern = Pattern.compile("document\\.(.*?)\\.submit\\(\\)", Pattern.CASE_INSENSITIVE);

		OPT_OUT_PATTERN = Pattern.compile("(?is).*(opt[\\s-]*out|unsub(scribe)*|remove|delete|cancel|erase|exclude|eliminate|blacklist|nomail|(end|stop)\\s*receiving|(no\\s*longer.*receive)).*");

		URL_PATTERN = Pattern
				.compile("(?i)\\b(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

		imageUrlPattern = Pattern.compile("\\.(jpg|gif|png|bmp)(\\?.*)?$", Pattern.CASE_INSENSITIVE);

	}
}
