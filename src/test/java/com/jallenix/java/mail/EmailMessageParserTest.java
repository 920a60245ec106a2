/*
 * Tests EmailMessageParser on raw messages built line by line. The areas covered are header
 * parsing into email and header beans, sender detection from Received headers, body extraction
 * with inline images and attachments, repair of malformed MIME boundaries, RFC 2047 encoded-word
 * decoding, and reading the mail server name from Received headers. The load and bytes helpers
 * join lines with CRLF and add a final CRLF, so each test writes its message as plain lines, with
 * an empty string ending the headers. The boundary tests read the repaired message back through
 * JavaMail with leafTexts to check that every part survived.
 */
package com.jallenix.java.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallenix.ea3.bean.EA3EmailBean;
import com.jallenix.ea3.bean.EA3EmailContentBean;
import com.jallenix.ea3.bean.EA3EmailHeaderBean;
import com.jallenix.ea3.bean.EA3EmailMessage;
import com.jallenix.ea3.bean.EA3EmailMessage.Modification;
import com.jallenix.java.helper.SerializableHelper;
import com.jallenix.java.util.UUID;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

class EmailMessageParserTest {

	private static EA3EmailMessage load(String... lines) throws Exception {
		return EmailMessageParser.load(UUID.randomUUID(), bytes(lines));
	}

	/**
	 * The final CRLF terminates the last line too, so a closing boundary line is complete.
	 */
	private static byte[] bytes(String... lines) {
		return (String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.UTF_8);
	}

	/** The text of each leaf part, depth first, as JavaMail reads the repaired message. */
	private static List<String> leafTexts(Object content) throws Exception {
		List<String> texts = new ArrayList<>();
		if (content instanceof MimeMultipart) {
			MimeMultipart multipart = (MimeMultipart) content;
			for (int i = 0; i < multipart.getCount(); i++) {
				texts.addAll(leafTexts(multipart.getBodyPart(i).getContent()));
			}
		} else if (content instanceof InputStream) {
			// Content that JavaMail returns as a stream is read whole and decoded as UTF-8; text
			// parts arrive as strings and take the last branch.
			texts.add(new String(((InputStream) content).readAllBytes(), StandardCharsets.UTF_8).trim());
		} else {
			texts.add(content.toString().trim());
		}
		return texts;
	}

	@Test
	void emailBeanTakesSenderFromFirstPublicReceivedHeader() throws Exception {
		// The newest Received header, listed first, names a private 10.x address; the next one,
		// folded onto a tab-indented line, carries the public sender, its IP and the for address.
		byte[] raw = bytes(
				"Delivered-To: bob@example.net",
				"Received: from mx9.example.net (mx9.example.net [10.1.2.3]) by mx.example.net with ESMTP id 7; Tue, 1 Dec 2026 10:05:00 +0000",
				"Received: from mail.example.org (mail.example.org [198.51.100.7]) by mx9.example.net with ESMTP id 1",
				"\tfor <bob@example.net>; Tue, 1 Dec 2026 10:00:00 +0000",
				"From: =?utf-8?Q?Jos=C3=A9_P?= <jose@example.org>",
				"Subject: Your order",
				"",
				"body");
		// This overload parses the raw bytes itself, so the MD5 checked below is computed over
		// exactly these bytes.
		EA3EmailBean bean = EmailMessageParser.getEmailBean(UUID.randomUUID(), raw);

		assertEquals("José P", bean.getFromAddress().getTitle());
		assertEquals("jose", bean.getFromAddress().getUser());
		assertEquals("example.org", bean.getFromAddress().getHost());
		assertEquals("Your order", bean.getSubject());
		// The bean's digest is compared in lower case, so its own hex case does not matter.
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(raw)), bean.getMd5().toLowerCase());
		assertEquals("bob@example.net", bean.getDeliveredToAddress().toString());
		// Both headers stay in the list; only the sender fields skip the private one.
		assertEquals(2, bean.getReceivedHeaders().size());
		assertEquals("mail.example.org", bean.getSenderFromDomain());
		assertEquals("198.51.100.7", bean.getSenderFromIpAddress());
		assertEquals("bob@example.net", bean.getReceivedAddress().toString());
		// The received date is the one that ends the second header, not the first header's later
		// time.
		assertEquals(new Date(1796119200000L), bean.getDateReceived());
	}

	@Test
	void publicReceivedHeadersLeaveOutOurServers() throws Exception {
		// Only b and c survive out of five headers: the others were received by hosts the parser
		// treats as its own, and c shows that such a domain appearing only in the for clause does
		// not drop a header.
		EA3EmailBean bean = EmailMessageParser.getEmailBean(load(
				"Received: from a.example.org ([203.0.113.5]) by mx1.emerging.com with SMTP id x",
				"Received: from b.example.org ([203.0.113.6]) by mx.example.net with SMTP id y",
				"Received: from c.example.org ([203.0.113.7]) by mx.example.net with SMTP for <u@emerging.com>",
				"Received: from d.example.org ([203.0.113.8]) by out.emaildatasource.com",
				"Received: from mail.bytecraft.com (mail.bytecraft.com [198.51.100.71]) by mx.eds005.com (Postfix) with ESMTP id 1; Fri, 04 Dec 2026 09:00:00 +0000",
				"Subject: s",
				"",
				"body"));

		List<String> received = bean.getReceivedHeaders();
		assertEquals(2, received.size());
		assertTrue(received.get(0).startsWith("from b.example.org"));
		assertTrue(received.get(1).startsWith("from c.example.org"));
	}

	@Test
	void headerBeanReadsAddressesAndSocialHeaders() throws Exception {
		EA3EmailHeaderBean headers = EmailMessageParser.getHeaderBean(load(
				"From: a@example.org",
				"To: Bob <bob@example.net>, carol@example.net",
				"Date: Tue, 1 Dec 2026 10:00:00 +0000",
				"Message-ID: <id-1@example.org>",
				"Reply-To: replies@example.org",
				"X-Mailer: Mailer 2",
				"X-Custom: kept",
				"X-EA-Facebook: 1",
				"X-Facebook-PostId: 42_7",
				"X-Facebook-PageId: 42",
				"X-Facebook-Username: ann",
				"X-Facebook-PageName: Ann's page",
				"X-Facebook-CommentCount: 3",
				"X-Facebook-LikeCount: 5",
				"X-Facebook-FanCount: 8",
				"X-Facebook-DateCreated: 1000",
				"X-Facebook-Status: hello",
				"X-Twitter-StatusId: 99",
				"X-Twitter-Username: bob",
				"X-Twitter-Retweet: true",
				"X-Twitter-Retweet-User: null",
				"X-Twitter-FollowerCount: 12",
				"X-Twitter-DateCreated: 2000",
				"X-Twitter-Status: tweet",
				"X-Twitter-Source: <a href=\"x\">Web</a>",
				"",
				"body"));

		assertEquals(2, headers.getToAddresses().length);
		assertEquals("Bob <bob@example.net>", headers.getToAddresses()[0].toString());
		assertEquals("carol@example.net", headers.getToAddresses()[1].toString());
		assertEquals(new Date(1796119200000L), headers.getDateSent());
		assertEquals("id-1@example.org", headers.getMessageId().toString());
		assertEquals("replies@example.org", headers.getReplyToAddress().toString());
		assertEquals("Mailer 2", headers.getXMailer());
		assertEquals("kept", headers.getXHeader("X-Custom"));
		// getXHeader answers for X-Custom but not for the standard To header, even though the
		// message has one.
		assertNull(headers.getXHeader("to"));
		// The X-EA-Facebook marker sets the content type; the Facebook and Twitter headers below
		// are parsed into typed fields of the same bean.
		assertEquals(EA3EmailBean.EmailBeanContentType.Facebook, headers.getBeanContentType());

		assertEquals("42_7", headers.getFacebookInfo().getId());
		assertEquals("42", headers.getFacebookInfo().getPageId());
		assertEquals("ann", headers.getFacebookInfo().getUsername());
		assertEquals("Ann's page", headers.getFacebookInfo().getPageName());
		// Counts parse as numbers, and the date headers hold epoch milliseconds, so 1000 becomes
		// new Date(1000).
		assertEquals(3, headers.getFacebookInfo().getCommentCount());
		assertEquals(5, headers.getFacebookInfo().getLikeCount());
		assertEquals(8, headers.getFacebookInfo().getFanCount());
		assertEquals(new Date(1000), headers.getFacebookInfo().getDateCreated());
		assertEquals("hello", headers.getFacebookInfo().getMessage());

		assertEquals(99, headers.getTwitterInfo().getStatusId());
		assertEquals("bob", headers.getTwitterInfo().getUsername());
		assertTrue(headers.getTwitterInfo().isRetweet());
		// The literal text null for the retweet user yields a null value, and the source header's
		// HTML link reduces to its text, Web.
		assertNull(headers.getTwitterInfo().getRetweetFrom());
		assertEquals(12, headers.getTwitterInfo().getFollowerCount());
		assertEquals(new Date(2000), headers.getTwitterInfo().getDateCreated());
		assertEquals("tweet", headers.getTwitterInfo().getStatus());
		assertEquals("Web", headers.getTwitterInfo().getSourceName());
	}

	@Test
	void twitterMarkerSetsContentType() throws Exception {
		EA3EmailHeaderBean headers = EmailMessageParser.getHeaderBean(load("From: a@example.org", "X-EA-Twitter: 1", "", "body"));
		assertEquals(EA3EmailBean.EmailBeanContentType.Twitter, headers.getBeanContentType());
	}

	@Test
	void contentBeanInlinesCidImagesAndKeepsPdfAttachments() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3 };
		String png64 = Base64.getEncoder().encodeToString(png);
		// The tree nests mixed, then related, then alternative: the HTML refers to the PNG by its
		// Content-ID, and a PDF sits beside the related part.
		EA3EmailMessage message = load(
				"From: a@example.org",
				"MIME-Version: 1.0",
				"Content-Type: multipart/mixed; boundary=\"outer\"",
				"",
				"--outer",
				"Content-Type: multipart/related; boundary=\"rel\"",
				"",
				"--rel",
				"Content-Type: multipart/alternative; boundary=\"alt\"",
				"",
				"--alt",
				"Content-Type: text/plain; charset=utf-8",
				"",
				"plain text",
				"--alt",
				"Content-Type: text/html; charset=utf-8",
				"",
				"<p><img src=\"cid:logo@x\"></p>",
				"--alt--",
				"--rel",
				"Content-Type: image/png",
				"Content-Transfer-Encoding: base64",
				"Content-ID: <logo@x>",
				"",
				png64,
				"--rel--",
				"--outer",
				"Content-Type: application/pdf; name=\"r.pdf\"",
				"Content-Transfer-Encoding: base64",
				"",
				Base64.getEncoder().encodeToString("%PDF-1.4".getBytes(StandardCharsets.US_ASCII)),
				"--outer--");
		EA3EmailContentBean content = EmailMessageParser.getContentBean(message);

		assertEquals("plain text", content.getTextContent().trim());
		// The cid: reference is replaced by a data URI holding the image's base64 text, so the
		// image is not listed as an attachment and the PDF is the only one.
		assertEquals("<p><img src=\"data:image/png;base64," + png64 + "\"></p>", content.getHtmlContent().trim());
		assertEquals(1, content.getAttachments().size());
		EA3EmailContentBean.EA3EmailAttachment pdf = content.getAttachments().get(0);
		assertEquals(EmailMessageParser.ContentType.PDF_ATTACHMENT, pdf.getContentType());
		assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.US_ASCII), pdf.getPart().getInputStream().readAllBytes());

		// Both are stored without the MIME parts, which cannot be serialized.
		EA3EmailMessage storedMessage = SerializableHelper.unserialize(SerializableHelper.serialize(message), EA3EmailMessage.class);
		// The MD5 survives the round trip while the MIME message comes back null; the content bean
		// keeps its HTML, the embedded image data and the attachment type.
		assertEquals(message.getMd5(), storedMessage.getMd5());
		assertNull(storedMessage.getMimeMessage());
		EA3EmailContentBean stored = SerializableHelper.unserialize(SerializableHelper.serialize(content), EA3EmailContentBean.class);
		assertEquals(content.getHtmlContent(), stored.getHtmlContent());
		assertEquals(png64, stored.getEmbeddedImages().values().iterator().next().base64EncodedData);
		assertEquals(EmailMessageParser.ContentType.PDF_ATTACHMENT, stored.getAttachments().get(0).getContentType());
	}

	@Test
	void untypedHtmlPartIsLabelledHtml() throws Exception {
		// The only part has no headers at all, yet its HTML text ends up as the HTML content.
		EA3EmailContentBean content = EmailMessageParser.getContentBean(load(
				"From: a@example.org",
				"MIME-Version: 1.0",
				"Content-Type: multipart/mixed; boundary=\"b\"",
				"",
				"--b",
				"",
				"<html><body>hi</body></html>",
				"--b--"));
		assertEquals("<html><body>hi</body></html>", content.getHtmlContent().trim());
	}

	@Test
	void boundaryWithBadCharactersIsRenamed() throws Exception {
		// The boundary contains a space; the parser renames it so JavaMail still splits the two
		// parts, and it records the change as a modification.
		EA3EmailMessage message = load(
				"From: a@example.org",
				"MIME-Version: 1.0",
				"Content-Type: multipart/mixed; boundary=\"out er\"",
				"",
				"--out er",
				"Content-Type: text/plain",
				"",
				"FIRST",
				"--out er",
				"Content-Type: text/plain",
				"",
				"SECOND",
				"--out er--");

		assertEquals(List.of("FIRST", "SECOND"), leafTexts(message.getMimeMessage().getContent()));
		assertTrue(message.getModifications().contains(Modification.JAVA_BOUNDARY_CHARACTERS));
	}

	@Test
	void enclosingBoundaryIsRestoredAfterNestedPart() throws Exception {
		// The outer boundary has a non-ASCII letter and encloses a part with its own boundary;
		// once the inner part closes with its end line, the outer boundary must split the rest
		// again, so SECOND is still found.
		EA3EmailMessage bad = load(
				"From: a@example.org",
				"MIME-Version: 1.0",
				"Content-Type: multipart/mixed; boundary=outér",
				"",
				"--outér",
				"Content-Type: multipart/alternative; boundary=inner",
				"",
				"--inner",
				"Content-Type: text/plain",
				"",
				"FIRST",
				"--inner--",
				"--outér",
				"Content-Type: text/plain",
				"",
				"SECOND",
				"--outér--");
		assertEquals(List.of("FIRST", "SECOND"), leafTexts(bad.getMimeMessage().getContent()));

		// Here the nested part reuses the outer boundary, which RFC 2046 section 5.1.1 forbids;
		// the parser still recovers both texts and records the duplicate.
		EA3EmailMessage duplicate = load(
				"From: a@example.org",
				"MIME-Version: 1.0",
				"Content-Type: multipart/mixed; boundary=bb",
				"",
				"--bb",
				"Content-Type: multipart/alternative; boundary=bb",
				"",
				"--bb",
				"Content-Type: text/plain",
				"",
				"FIRST",
				"--bb--",
				"--bb",
				"Content-Type: text/plain",
				"",
				"SECOND",
				"--bb--");
		assertEquals(List.of("FIRST", "SECOND"), leafTexts(duplicate.getMimeMessage().getContent()));
		assertTrue(duplicate.getModifications().contains(Modification.RFC_2046_5_1_1_BOUNDARY_DUPLICATE));
	}

	@Test
	void decodeWordAndString() throws Exception {
		assertEquals("café", EmailMessageParser.decodeWord("=?utf-8?Q?caf=C3=A9?="));
		assertEquals("plain", EmailMessageParser.decodeWord("plain"));
		assertEquals("Hello", EmailMessageParser.decodeWord("=?utf-8?B?SGVsbG8=?="));
		// Whitespace between two adjacent encoded words is dropped, giving ab, while spaces next
		// to plain text are kept, as RFC 2047 prescribes.
		assertEquals("Re: café now", EmailMessageParser.decodeString("Re: =?utf-8?Q?caf=C3=A9?= now", null));
		assertEquals("ab", EmailMessageParser.decodeString("=?utf-8?Q?a?= =?utf-8?Q?b?=", null));
		assertEquals("a and b", EmailMessageParser.decodeString("=?utf-8?Q?a?= and =?utf-8?Q?b?=", null));
	}

	@Test
	void foldedSubjectKeepsSpaceAfterPlainText() throws Exception {
		// In the first folded subject the fold follows plain text, so its space stays; in the
		// second it lies between two encoded words and is dropped.
		assertEquals("café and b", load("From: a@example.org", "Subject: =?utf-8?Q?caf=C3=A9?= and", " =?utf-8?Q?b?=", "", "x")
				.getDecodedSubject());
		assertEquals("ab", load("From: a@example.org", "Subject: =?utf-8?Q?a?=", " =?utf-8?Q?b?=", "", "x").getDecodedSubject());
	}

	@Test
	void mtaFromReceivedHeader() throws Exception {
		// The name is the parenthesised word after the by host; an IP address, a UTC zone word or
		// an angle-bracket address in that place gives an empty result.
		assertEquals("smtpd-1", EmailMessageParser.parseMtaFromReceivedHeader(
				"from a.example.org by mx.example.com (smtpd-1) with ESMTP id 5").get());
		assertEquals("Postfix", EmailMessageParser.parseMtaFromReceivedHeader(
				"from a.example.org by mx.example.com (Postfix); Tue, 1 Dec 2026").get());
		assertFalse(EmailMessageParser.parseMtaFromReceivedHeader("from a by mx (198.51.100.7) with SMTP").isPresent());
		assertFalse(EmailMessageParser.parseMtaFromReceivedHeader("from a by mx (UTC) with SMTP").isPresent());
		assertFalse(EmailMessageParser.parseMtaFromReceivedHeader("from a by mx (<x@y>) with SMTP").isPresent());

		// For a whole message, the name comes from the oldest Received header, which is the last
		// one listed.
		assertEquals("oldest", EmailMessageParser.parseMtaFromRawEmail(bytes(
				"Received: from b by mx2.example.com (newest) with SMTP",
				"Received: from a by mx1.example.com (oldest) with SMTP",
				"From: a@example.org",
				"",
				"body")).get());
	}
}
