/*
 * Loads a small multipart/alternative message through EmailMessageParser, then checks that the
 * email bean holds the sender and subject and that the content bean splits out the plain-text and
 * HTML bodies.
 */
package com.jallenix.java.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallenix.ea3.bean.EA3EmailBean;
import com.jallenix.ea3.bean.EA3EmailContentBean;
import com.jallenix.ea3.bean.EA3EmailMessage;
import com.jallenix.java.util.UUID;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EmailMessageParserBuildTest {

	@Test
	void multipartAlternativeGivesFromSubjectTextAndHtml() throws Exception {
		String mail = "From: \"Ann Lee\" <ann@example.org>\r\n"
				+ "Subject: Hello there\r\n"
				+ "MIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/alternative; boundary=\"b1\"\r\n\r\n"
				+ "--b1\r\nContent-Type: text/plain; charset=us-ascii\r\n\r\nplain body\r\n"
				+ "--b1\r\nContent-Type: text/html; charset=us-ascii\r\n\r\n<p>html body</p>\r\n"
				+ "--b1--\r\n";
		EA3EmailMessage message = EmailMessageParser.load(UUID.randomUUID(), mail.getBytes(StandardCharsets.US_ASCII));

		EA3EmailBean email = EmailMessageParser.getEmailBean(message);
		// The quoted display name loses its quotes in the formatted address.
		assertEquals("Ann Lee <ann@example.org>", email.getFromAddress().toString());
		assertEquals("Hello there", email.getSubject());

		EA3EmailContentBean content = EmailMessageParser.getContentBean(message);
		// The text is trimmed before comparing and the HTML is only checked to contain the
		// paragraph, so extra whitespace or markup around them is allowed.
		assertEquals("plain body", content.getTextContent().trim());
		assertTrue(content.getHtmlContent().contains("<p>html body</p>"));
	}
}
