/*
 * Checks HTMLHelper's reading of parsed HTML and plain text. It covers link extraction and the
 * split into opt-out and other links, tag detection, meta redirects, onload and form-action
 * lookup, script text, and URLs found in plain text. It also checks target attribute edits and
 * loading a page over HTTP. Pages are built inline, and a local HttpServer serves them for the URL
 * case.
 */
package com.jallenix.java.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class HTMLHelperTest {

	@Test
	void readsLinksTagsAndScripts() throws Exception {
		HTMLHelper helper = HTMLHelper.fromHTML("<p>Great deals: <a href=\"http://shop.com/a\">shop</a></p>"
				+ "<p>To unsubscribe click <a href=\"http://shop.com/unsub\">here</a></p>"
				+ "<map><area href=\"https://shop.com/map\"></map><a href=\"mailto:x@y.com\">mail</a>");
		// Only http and https hrefs from a and area tags are returned, in document order. The
		// mailto link is left out.
		assertEquals(List.of("http://shop.com/a", "http://shop.com/unsub", "https://shop.com/map"), helper.getLinks());
		HTMLHelper.LinkParserResult result = helper.getNonOptOutLinks();
		// The link in the paragraph that talks about unsubscribing is sorted into optOutLinks. The
		// other two stay in nonOptOutLinks.
		assertEquals(List.of("http://shop.com/a", "https://shop.com/map"), result.nonOptOutLinks);
		assertEquals(List.of("http://shop.com/unsub"), result.optOutLinks);
		assertTrue(helper.hasATag());
		assertTrue(helper.hasAreaTag());
		assertFalse(helper.hasScript());
		// Text of all elements joined with single spaces, tags removed.
		assertEquals("Great deals: shop To unsubscribe click here mail", helper.text());

		helper.setATagTargets("_blank");
		assertEquals("_blank", helper.getDocument().select("a[href=http://shop.com/a]").attr("target"));

		assertTrue(HTMLHelper.hasScript("<script>x()</script>"));
		assertTrue(HTMLHelper.hasHTMLTag("<html><body>hi</body></html>"));
		// Escaped entities are text, not a tag.
		assertFalse(HTMLHelper.hasHTMLTag("&lt;html&gt;"));
		assertTrue(HTMLHelper.hasTags("a <b>bold</b> word"));
		assertFalse(HTMLHelper.hasTags("plain text"));
		assertFalse(HTMLHelper.hasTags(""));

		// The URL after "URL=" in a refresh meta tag is returned with "&amp;" decoded to "&". A
		// meta tag without http-equiv refresh gives null.
		assertEquals("http://x.com/?a=1&b=2", HTMLHelper.getMetaRedirect(
				"<meta http-equiv=\"refresh\" content=\"0; URL=http://x.com/?a=1&amp;b=2\">"));
		assertNull(HTMLHelper.getMetaRedirect("<meta name=\"x\" content=\"y\">"));
		String page = "<body onload=\"document.forms.f1.submit()\"><form name=\"f1\" action=\"http://x.com/post\"></form>"
				+ "<script language=\"javascript\"><!--\nstart();\n//--></script></body>";
		assertEquals("document.forms.f1.submit()", HTMLHelper.getJavaScriptOnLoad(page));
		// The form named in the onload call, f1, is looked up in the page and its action returned.
		assertEquals("http://x.com/post", HTMLHelper.getHtmlFormActionFromLoadFunction(HTMLHelper.getJavaScriptOnLoad(page), page));
		// The script body is returned with the "<!--" and "//-->" markers removed, leaving the
		// surrounding newlines.
		assertEquals("\n\nstart();\n", HTMLHelper.getJavaScript(page));

		String text = "See http://a.com/x. Stop receiving mail: https://a.com/optout?u=1 or http://a.com/logo.png";
		// The trailing period is dropped from the first URL, and the .png URL is left out as an
		// image.
		assertEquals(List.of("http://a.com/x", "https://a.com/optout?u=1"), HTMLHelper.parseUrlsFromText(text));
	}

	@Test
	void linkSelectorsIgnoreCase() {
		// The scheme is matched without regard to case.
		HTMLHelper helper = HTMLHelper.fromHTML("<a href=\"http://a.com\">a</a><a href=\"HTTPS://B.COM\">b</a><a href=\"Http://c.com\">c</a>");
		assertEquals(List.of("http://a.com", "HTTPS://B.COM", "Http://c.com"), helper.getLinks());
	}

	@Test
	void removedTargetsAreGone() {
		HTMLHelper helper = HTMLHelper.fromHTML("<a href=\"http://b.com\">b</a><a href=\"http://c.com\" target=\"_top\">c</a>"
				+ "<map><area href=\"http://d.com\" target=\"_top\"></map>");
		helper.removeATagTargets();
		helper.removeAreaTagTargets();
		// Compared as exact body HTML, so any target attribute left on an a or area tag fails it.
		assertEquals("<a href=\"http://b.com\">b</a><a href=\"http://c.com\">c</a><map><area href=\"http://d.com\"></map>",
				helper.getDocument().body().html());
	}

	@Test
	void onlyImageUrlsAreDropped() {
		// Image extensions are matched in any case and with a query string after them. "gifts" in
		// the host does not count as an image extension.
		assertEquals(List.of("http://shop.gifts.com/sale"),
				HTMLHelper.parseUrlsFromText("http://shop.gifts.com/sale http://a.com/b.bmp?x=1 http://a.com/c.JPG"));
	}

	@Test
	void fragmentsCountOnlyWrittenTags() {
		// fromFragment counts only tags present in the input, not the html and body wrapper that
		// parsing adds.
		assertFalse(HTMLHelper.fromFragment("just some text").hasTags());
		assertTrue(HTMLHelper.fromFragment("just <b>some</b> text").hasTag("b"));
		assertTrue(HTMLHelper.fromFragment("<html><body>hi</body></html>").hasHTMLTag());
	}

	@Test
	void readsPageFromUrl() throws Exception {
		// Port 0 binds a free port chosen by the system. The real port is read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = exchange.getRequestURI().getPath().equals("/p") ? "<p>Hello</p>"
					: "<html><body><a href=\"http://x.com\">x</a></body></html>";
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HTMLHelper helper = HTMLHelper.fromURL(new URL(base + "/"));
			assertEquals(List.of("http://x.com"), helper.getLinks());
			assertTrue(helper.hasHTMLTag());
			HTMLHelper paragraph = HTMLHelper.fromURL(new URL(base + "/p"));
			// A served page without an html tag reports none, so fromURL also counts only tags
			// present in the page.
			assertFalse(paragraph.hasHTMLTag());
			assertTrue(paragraph.hasTag("p"));
		} finally {
			// Stops the server with no delay even when an assertion fails.
			server.stop(0);
		}
	}
}
