package com.jallenix.java.mail;

import com.jallenix.ea3.bean.EA3EmailAddress;
import com.jallenix.ea3.bean.EA3EmailBean;
import com.jallenix.ea3.bean.EA3EmailContentBean;
import com.jallenix.ea3.bean.EA3EmailHeaderBean;
import com.jallenix.ea3.bean.EA3EmailMessage;
import com.jallenix.ea3.bean.FacebookInfo;
import com.jallenix.ea3.bean.TwitterInfo;
import com.jallenix.java.helper.DateHelper;
import com.jallenix.java.helper.FloatHelper;
import com.jallenix.java.helper.HTMLHelper;
import com.jallenix.java.helper.InetAddressHelper;
import com.jallenix.java.helper.LongHelper;
import com.jallenix.java.helper.MessageDigestHelper;
import com.jallenix.java.helper.ReaderHelper;
import com.jallenix.java.helper.StringHelper;
import com.jallenix.java.io.ByteStreamReader;
import com.jallenix.java.util.UUID;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.QPDecoderStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.mail.internet.SharedInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.net.InetAddresses;

@SuppressWarnings("deprecation")
public class EmailMessageParser {

	public static final String HEADER_DELIMITER = ":";
	public static final String RFC2047_START = "=?";
	public static final String RFC2047_END = "?=";

	private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\s*[\\r\\n]\\s*");
	private static final Pattern COMMA_PATTERN = Pattern.compile("\\s*\\,\\s*");
	
	private static final Pattern MULTIPLE_ADDRESS_PATTERN = Pattern.compile("^[^@]+@[^,]+,\\s+[^@]+@.*$");
	private static final String ADDRESS_END = ">,";
	
	// Fix for client-side sendmail bug.
	private static final Pattern SENDMAIL_COMMA_FIX_PATTERN = Pattern.compile("^[^@\"]+@[^,\"]+,\\s+[^@]+@.*$");
	private static final Pattern SENDMAIL_COMMA_FIX_SPLIT_PATTERN = Pattern.compile(",\\s+");

	// Fix for missing leading double-quote.
	private static final Pattern SENDMAIL_QUOTE_FIX_PATTERN = Pattern.compile("@[A-Za-z\\.-]+>\"@[A-Za-z\\.-]+");

	/**
	 * Group 1 is the host after "from", group 2 the parenthesised text before '[', and group 3 the
	 * IPv4 address, with any ":port" dropped. Group 4 is the helo name when present.
	 */
	private static final Pattern RECEIVED_FROM_PATTERN = Pattern
			.compile("from (\\S*) \\((.*)\\[(\\d+\\.\\d+\\.\\d+\\.\\d+)(?:\\:\\d+)?\\](?: helo=(.*?)\\)|.*\\))", Pattern.CASE_INSENSITIVE);
	
	private static final Pattern RECEIVED_FROM_SINGLE_PAREN_PATTERN = Pattern
			.compile("from (\\S*) [\\[(](\\d+\\.\\d+\\.\\d+\\.\\d+)[\\])](?:\\s+\\(EHLO (\\S*)\\))?", Pattern.CASE_INSENSITIVE);

	private static final Pattern RECEIVED_FROM_IP_FIRST_PATTERN = Pattern
			.compile("from \\[(\\d+\\.\\d+\\.\\d+\\.\\d+)\\]\\s+\\(.*helo=(.*?)\\)", Pattern.CASE_INSENSITIVE);
	
	private static final Pattern RECEIVED_FROM_IP_LAST_PATTERN = Pattern
			.compile("from 127\\.0\\.0\\.1\\s+\\(EHLO (.*?)\\)\\s+\\((\\d+\\.\\d+\\.\\d+\\.\\d+)\\)", Pattern.CASE_INSENSITIVE);

	// The word "by" and the server name that follows it.
	private static final Pattern BY_SERVER_PATTERN = Pattern.compile("(?<!\\S)by(?!\\S)\\s*\\S*");

	private static final String CONTENT_TYPE_MULTIPART = "content-Type: multipart/";
	private static final String BOUNDARY = "boundary=";

	private static final Pattern WHITESPACE_AND_TAB = Pattern.compile("[\\t\\p{javaSpaceChar}]");
	/**
	 * Matches "=?utf", one or more dashes, "8", then anything up to the next '?'.
	 */
	private static final Pattern ALTERNATE_UTF8 = Pattern.compile("=\\?utf-+8[^\\?]*\\?", Pattern.CASE_INSENSITIVE);

	// Headers read from the message.
	public enum EmailHeader {
		/**
		 * JavaMail header lookups ignore case, so the spelling "content-Type" makes no difference.
		 */
		HEADER_TO("to"), HEADER_DELIVERED_TO("delivered-to"), HEADER_DATE("date"), HEADER_RECEIVED("received"), HEADER_FROM(
				"from"), HEADER_CONTENT_TYPE("content-Type"), HEADER_MIME_VERSION("mime-version"), HEADER_CONTENT_LANGUAGE(
				"content-language"), HEADER_MESSAGE_ID("message-id"), HEADER_REPLY_TO("reply-to"), HEADER_THREAD_INDEX(
				"thread-index"), HEADER_X_MAILER("x-mailer"), HEADER_X_MAILER_VERSION(
				"x-mailer-version"), HEADER_X_SENDER("x-sender"), HEADER_X_EA_ARRIVAL(
				"x-ea-arrival"), HEADER_X_EDS_GOOD_SPAM("x-eds-good-spam"), HEADER_X_CAMPAIGN(
				"x-campaign"), HEADER_X_SPAM_SCORE(
				"x-spam-score"), HEADER_X_EA_FACEBOOK("x-ea-facebook"), HEADER_X_FACEBOOK_POSTID(
				"x-facebook-postid"), HEADER_X_FACEBOOK_PAGEID("x-facebook-pageid"), HEADER_X_FACEBOOK_USERNAME(
				"x-facebook-username"), HEADER_X_FACEBOOK_PAGENAME(
				"x-facebook-pagename"), HEADER_X_FACEBOOK_COMMENTCOUNT(
				"x-facebook-commentcount"), HEADER_X_FACEBOOK_LIKECOUNT(
				"x-facebook-likecount"), HEADER_X_FACEBOOK_FANCOUNT(
				"x-facebook-fancount"), HEADER_X_FACEBOOK_DATECREATED(
				"x-facebook-datecreated"), HEADER_X_FACEBOOK_MESSAGE(
				"x-facebook-status"), HEADER_X_EA_TWITTER("x-ea-twitter"), HEADER_X_TWITTER_RETWEET(
				"x-twitter-retweet"), HEADER_X_TWITTER_RETWEET_USER("x-twitter-retweet-user"), HEADER_X_TWITTER_STATUSID(
				"x-twitter-statusid"), HEADER_X_TWITTER_USERNAME("x-twitter-username"), HEADER_X_TWITTER_DATECREATED(
				"x-twitter-datecreated"), HEADER_X_TWITTER_FOLLOWERCOUNT(
				"x-twitter-followercount"), HEADER_X_TWITTER_STATUS(
				"x-twitter-status"), HEADER_X_TWITTER_SOURCE(
				"x-twitter-source"), HEADER_CONTENT_TRANSFER_ENCODING("content-transfer-encoding");
		private final String headerName;

		EmailHeader(String headerName) {
			this.headerName = headerName;
		}

		public String getName() {
			return headerName;
		}
	}

	// TODO Add support for x-originating-ip header (or not?)
	private enum ReceivedField {
		RECEIVED_FROM("from "), RECEIVED_FOR("for "), RECEIVED_DATE("; ");
		private final String fieldName;
		private final int fieldNameLength;

		ReceivedField(String fieldName) {
			this.fieldName = fieldName;
			this.fieldNameLength = fieldName.length();
		}

		public String getName() {
			return fieldName;
		}

		public int length() {
			return fieldNameLength;
		}
	}

	// Content types (i.e. the value of the content-type header)
	public static enum ContentType {
		HTML("text/html"), TEXT("text/plain"), XAOL("text/x-aol"), STREAM_ATTACHMENT(
				"application/octet-stream"), PDF_ATTACHMENT("application/pdf");
		private final String mediaType;

		ContentType(String mediaType) {
			this.mediaType = mediaType;
		}

		public String getName() {
			return mediaType;
		}
	}

	// Let JavaMail tolerate invalid base64 content; must be set before the session is created.
	static {
		System.setProperty("mail.mime.base64.ignoreerrors", "true");
	}

	private static final Session session = Session.getDefaultInstance(System.getProperties());
	private static final Logger logger = LoggerFactory.getLogger(EmailMessageParser.class);
	private static final boolean debugEnabled = logger.isDebugEnabled();
	// Used to estimate the initial number of lines in a message.
	public static final int AVG_LINE_LENGTH = 80;
	private static final char DOUBLE_QUOTE_CHAR = '"';
	private static final char LF_CHAR = '\n';
	private static final char CR_CHAR = '\r';
	private static final char EQ_CHAR = '=';
	private static final char PLUS_CHAR = '+';
	private static final char MINUS_CHAR = '-';
	private static final char COLON_CHAR = ':';
	private static final char SPACE_CHAR = ' ';
	private static final char LOWER_A_CHAR = 'a';
	private static final char LOWER_Z_CHAR = 'z';
	private static final char UPPER_A_CHAR = 'A';
	private static final char UPPER_Z_CHAR = 'Z';
	private static final char UPPER_F_CHAR = 'F';
	private static final char LOWER_R_CHAR = 'r';
	private static final char LOWER_O_CHAR = 'o';
	private static final char LOWER_M_CHAR = 'm';
	private static final String ZERO = "0";
	private static final String BLANK = "";
	private static final String AT = "@";
	private static final String DOUBLE_QUOTE = "\"";
	private static final String COMMA = ",";
	private static final String SPACE = " ";
	private static final String GT = ">";
	private static final String LT = "<";
	private static final String SEMICOLON = ";";
	private static final String COLON = ":";
	private static final String SQUARE_OPEN = "[";
	private static final String SQUARE_CLOSE = "]";
	private static final String PAREN_OPEN = "(";
	private static final String PAREN_CLOSE = ")";
	private static final String CHARSET = "charset";
	private static final String SLASH = "/";
	private static final String EQ = "=";
	private static final String EDS_MTA = "black hole";

	public static final Set<String> HEADERS_TO_STRIP_OUT;
	static {
		Set<String> strip = new HashSet<String>();
		strip.add( "to" );
		strip.add( "x-to" );
		strip.add( "delivered-to" );
		strip.add( "apparently-to" );
		strip.add( "x-apparently-to" );
		strip.add( "x-destination-id" );
		
		// The names are lower case because they are compared with lower-cased header names.
		HEADERS_TO_STRIP_OUT = Collections.unmodifiableSet( strip );
	}
	
	private static byte[] CONTENT_TYPE_MULTIPART_BYTE;
	private static byte[] BOUNDARY_START;
	private static byte[] BOUNDARY_END;
	static {
		// ISO-8859-1 maps each char to one byte, so these match raw header bytes. Java always
		// supports this charset.
		try{
			CONTENT_TYPE_MULTIPART_BYTE = CONTENT_TYPE_MULTIPART.getBytes("ISO-8859-1");
			BOUNDARY_START = ("--").getBytes("ISO-8859-1");
			// The end marker reuses the same "--" array as the delimiter start.
			BOUNDARY_END = BOUNDARY_START;
		}catch(UnsupportedEncodingException e){
			logger.warn(e.getMessage(), e);
		}
	}
	private static final String[] OUR_MAIL_SERVER_NAMES = { "emerging.com", "competamail.com",
			"xcorp5.com", "email12.com", "jumbaliared.com",
			"sweetpotato9.com", "rearviewflash.com", "kickinandscreamin.com",
			"thisoldcobbler.com", "gitdownonit.com", "spliffandspleef.com",
			"hotsplatter.com", "leftwingplanet.com", "bodiddlypizza.com",
			"babalooza.com", "flightof2.com", "swirlybounds.com",
			"basketweaving123.com", "mymailclub.com", "mymailhotel.com",
			"topmymail.com", "eds001.com", "eds002.com", "eds003.com",
			"eds004.com", "eds005.com", "eds006.com", "eds007.com",
			"eds008.com", "eds009.com", "eds010.com", "eds011.com",
			"eds012.com", "pencilwide.net", "strongfish.net",
			"appleiiplus.com", "primemordius.com" };
	private static final List<String> ourMailServers = Collections
			.unmodifiableList(Arrays.asList(OUR_MAIL_SERVER_NAMES));

	// Fallback date formats, tried in order when the RFC 822 format fails.
	private static final String[] DATE_FORMAT = { "EEE MMM dd HH:mm:ss zzz yyyy",
			"EEE MMM dd HH:mm:ss yyyy", "MM/dd/yyyy HH:mm:ss aa",
			"EEE, dd, MMM yyyy HH:mm:ss ZZZZ",
			"EEE, dd MMM yyyy HH:mm:ss ZZZZ", "EEE, MMM dd yyyy HH:mm:ss ZZZZ",
			"dd MMM yyyy HH:mm:ss ZZZZ" };

	public static String decodeWord(String word) throws UnsupportedEncodingException, ParseException {
		return decodeWord(word, null);
	}
	
	/**
	 * Decodes one word only when its trimmed form starts with "=?" and ends with "?=". Otherwise,
	 * or when decoding fails, the original untrimmed word is returned. If a message is given, a
	 * failure is also recorded on it.
	 */
	private static String decodeWord(String word, EA3EmailMessage emailMessage) throws UnsupportedEncodingException, ParseException {
		if (word == null) {
			return null;
		}

		String testWord = word.trim();

		// Only decode when the word is still in an encoded form.
		if (testWord.startsWith(RFC2047_START) && testWord.endsWith(RFC2047_END)) {
			try {
				return MimeUtility.decodeWord(testWord);
			} catch (Exception e) {
				logger.warn(e.getMessage());
				// TODO assert that the EmailMessage isn't null?
				if( emailMessage != null ) {
					emailMessage.addModification(EA3EmailMessage.Modification.RFC_2047_2_ENCODING);
				}
			}
		}

		return word;
	}

	/**
	 * Decodes every RFC 2047 encoded word in the string and keeps the plain text between them. For
	 * example, "Re: =?utf-8?Q?caf=C3=A9?= now" gives "Re: café now".
	 */
	public static String decodeString(String encodedString, EA3EmailMessage emailMessage)
			throws ParseException, UnsupportedEncodingException {
		String decodedString = BLANK;
		if (encodedString != null) {
			String tempEncodedString = encodedString;
			int pos = tempEncodedString.indexOf(RFC2047_START);

			while (pos != -1) {
				// Text before the next encoded word is dropped only when it is all white space.
				// This is what removes the space between two adjacent encoded words.
				if ((pos == 0) || tempEncodedString.substring(0, pos).trim().isEmpty()) {
					// Nothing to append before the encoded word.
				} else {
					decodedString += tempEncodedString.substring(0, pos);
				}

				// Get to the ? after the charset.
				int questionMark = tempEncodedString.indexOf("?", pos + RFC2047_START.length());

				// Get to the ? after the encoding.
				questionMark = tempEncodedString.indexOf("?", questionMark + 1);

				// Get end of encoded message.
				int endPos = tempEncodedString.indexOf(RFC2047_END, questionMark + 1);

				if (endPos == -1) {
					decodedString += decodeWord(tempEncodedString.substring(pos), emailMessage);
					return decodedString;
				}

				decodedString += decodeWord(
						tempEncodedString.substring(pos, endPos + 2), emailMessage);

				// The + 2 skips the closing "?=".
				tempEncodedString = tempEncodedString.substring(endPos + 2, tempEncodedString.length());

				// Process again.
				pos = tempEncodedString.indexOf(RFC2047_START);
			}
			decodedString += tempEncodedString;
		}

		return decodedString;
	}

	public static EA3EmailMessage load(UUID uuid, byte[] data) throws IOException, MessagingException{
		// Null or fewer than three bytes yields null rather than an exception. Every caller of
		// load has to handle that.
		if( data == null || data.length < "A:B".length() ){ // "A:B" is the shortest possible 3-character header?
			return null;
		}

		EA3EmailMessage emailMessage = new EA3EmailMessage();
		emailMessage.setUuid(uuid);
		emailMessage.setMd5(MessageDigestHelper.md5(data));

		long start = System.currentTimeMillis();
		EmailData emailData = new EmailData(data);
		if( debugEnabled ) {
			logger.debug((System.currentTimeMillis() - start) + " millis spent creating EmailData object");
		}

		// The boundary and preamble repairs run while header continuation lines are still separate
		// lines, because both look for the lines that follow the Content-Type line.
		start = System.currentTimeMillis();
		fixMultipartBoundaries(emailMessage, emailData);
		if( debugEnabled ) {
			logger.debug((System.currentTimeMillis() - start) + " millis spent in fixMultipartBoundaries");
		}

		start = System.currentTimeMillis();
		removeLeadingDashesFromPreamble(emailMessage, emailData);
		if( debugEnabled ) {
			logger.debug((System.currentTimeMillis() - start) + " millis spent in removeLeadingDashesFromPreamble");
		}

		// The subject is read before singleUpHeaders joins lines. That way each subject line is
		// charset-detected and decoded on its own.
		emailMessage.setDecodedSubject(getDecodedSubjectFromHeaders(emailData));

		start = System.currentTimeMillis();
		singleUpHeaders(emailMessage, emailData);
		if( debugEnabled ) {
			logger.debug((System.currentTimeMillis() - start) + " millis spent in singleUpHeaders");
		}

		start = System.currentTimeMillis();
		// spaceHeaders stops at the first line without a colon, so it must run after
		// singleUpHeaders has put every header on one line.
		spaceHeaders(emailMessage, emailData);
		if( debugEnabled ) {
			logger.debug((System.currentTimeMillis() - start) + " millis spent in spaceHeaders");
		}

		// A leading "from " line names the sender; it is removed before MIME parsing.
		byte[] firstLine = emailData.getLine(0);
		String firstLineText = new String(firstLine, "ISO-8859-1");
		if( firstLineText.toLowerCase().startsWith(ReceivedField.RECEIVED_FROM.getName()) ) {
			int i = ReceivedField.RECEIVED_FROM.length();
			// A bare "from " line sets no sender, but it is still removed.
			if(i < firstLineText.length())
			{
				EA3EmailAddress senderAddress = toEA3EmailAddress(emailMessage, firstLineText.substring(i));
				emailMessage.setSenderAddress(senderAddress);
			}

			emailData.removeLine( 0 );
		}

		start = System.currentTimeMillis();
		// toByteArray rejoins the edited lines with CRLF, so JavaMail always sees CRLF line
		// endings.
		MimeMessage msg = new MimeMessage(session, new ByteArrayInputStream(emailData.toByteArray()));
		emailMessage.setMimeMessage( msg );
		if( debugEnabled ) {
			logger.debug((System.currentTimeMillis() - start) + " millis spent in setMimeMessage");
		}
		
		return emailMessage;

	}

	public static EA3EmailBean getEmailBean(UUID uuid, byte[] data) throws IOException, MessagingException{
		return getEmailBean( load(uuid, data) );
	}
	
	public static EA3EmailBean getEmailBean(EA3EmailMessage emailMessage) throws IOException, MessagingException {
		if( !checkEmail(emailMessage) ) {
			return null;
		}

		EA3EmailBean emailBean = new EA3EmailBean();

		setBasic(emailMessage, emailBean);

		return emailBean;
	}

	public static EA3EmailHeaderBean getHeaderBean(UUID uuid, byte[] data) throws IOException, MessagingException{
		return getHeaderBean( load(uuid, data) );
	}
	
	public static EA3EmailHeaderBean getHeaderBean(EA3EmailMessage emailMessage) throws IOException, MessagingException {
		if( !checkEmail(emailMessage) ) {
			return null;
		}

		EA3EmailHeaderBean headerBean = new EA3EmailHeaderBean();

		setBasic(emailMessage, headerBean);

		// recurseContentType runs first, so setHeaders reads the repaired Content-Type.
		recurseContentType(emailMessage, headerBean, emailMessage.getMimeMessage(), false, false);

		setHeaders(emailMessage, headerBean);

		return headerBean;
	}

	public static EA3EmailContentBean getContentBean(UUID uuid, byte[] data) throws IOException, MessagingException {
		return getContentBean(load(uuid, data));
	}
	
	public static EA3EmailContentBean getContentBean(EA3EmailMessage emailMessage) throws IOException, MessagingException {
		if( !checkEmail(emailMessage) ) {
			return null;
		}

		EA3EmailContentBean contentBean = new EA3EmailContentBean();

		setBasic(emailMessage, contentBean);

		recurseContentType(emailMessage, contentBean, emailMessage.getMimeMessage(), false, false);

		setHeaders(emailMessage, contentBean);

		// setContent runs after the repair walk, so it sees the cleaned Content-Type and
		// Content-Transfer-Encoding headers.
		setContent(emailMessage, contentBean, emailMessage.getMimeMessage());

		fixEmbeddedImages(contentBean);

		return contentBean;
	}

	/**
	 * Inlines embedded images into the HTML by replacing each "cid:" reference with a data URI;
	 * for example, "cid:logo1" becomes "data:image/png;base64,...".
	 */
	private static void fixEmbeddedImages(EA3EmailContentBean contentBean) {
		if( contentBean.getEmbeddedImages().size() > 0 ) {
			String html = contentBean.getHtmlContent();
			if(html != null) {
				for (String id : contentBean.getEmbeddedImages().keySet()) {
					EA3EmailContentBean.EmbeddedImage image = contentBean.getEmbeddedImages().get(id);
					// e.g. cid:c745depd2313316@130ef425.cbde754
					html = html.replace( "cid:" + id, "data:" + image.contentType + ";base64," + image.base64EncodedData);
				}
			}
			
			contentBean.setHtmlContent(html);
		}
		
	}

	private static boolean checkEmail(EA3EmailMessage email) {
		if( email != null && email.getMimeMessage() != null ) {
			return true;
		}
		return false;
	}
	
	private static void setBasic(EA3EmailMessage emailMessage, EA3EmailBean bean) throws MessagingException, UnsupportedEncodingException {
		bean.setFromAddress(repairFromHeader(emailMessage));
		bean.setSubject(emailMessage.getDecodedSubject());
		// TODO change the following to use fixed uuid in standardized header
		bean.setUuid(emailMessage.getUuid());
		bean.setMd5(emailMessage.getMd5());
		bean.setDeliveredToAddress(toEA3EmailAddress(emailMessage, emailMessage.getMimeMessage().getHeader(
				EmailHeader.HEADER_DELIVERED_TO.getName(), null)));
		setReceivedHeaderHeaders(emailMessage, bean);
	}

	private static void setHeaders(EA3EmailMessage emailMessage, EA3EmailHeaderBean headerBean) throws UnsupportedEncodingException, MessagingException{
		
		// Both holders are created up front because the header cases below write into them.
		if( headerBean.getTwitterInfo() == null ) { headerBean.setTwitterInfo( new TwitterInfo() ); }
		if( headerBean.getFacebookInfo() == null ) { headerBean.setFacebookInfo( new FacebookInfo() ); }
		
		headerBean.setSenderAddress(emailMessage.getSenderAddress());
		MimeMessage mimeMessage = emailMessage.getMimeMessage();
		
		List<Header> headers = Collections.list( mimeMessage.getAllHeaders() );
		// Every header except the recipient headers in HEADERS_TO_STRIP_OUT is copied under its
		// lower-cased name, each occurrence separately.
		for( Header header : headers ) {
			String name = header.getName().toLowerCase();
			if( HEADERS_TO_STRIP_OUT.contains( name ) ) {	
				// Strip it out.		
			} else {
				headerBean.addXHeader( name , header.getValue() );	
			}
		}
		
		// With a null delimiter, getHeader returns only the first occurrence of each header.
		for (EmailHeader header : EmailHeader.values()) {
			String value = mimeMessage.getHeader(header.getName(), null);
			switch (header) {
			case HEADER_TO:
				headerBean.setToAddresses(getToAddresses(value));
				break;
			case HEADER_DATE:
				// Only the Date header passes requireRFC822, so only a non-RFC 822 Date value is
				// recorded as a modification.
				headerBean.setDateSent(parseDate(emailMessage, value, true));
				break;
			case HEADER_CONTENT_TYPE:
				headerBean.setContentType(getContentType(value));
				break;
			case HEADER_MIME_VERSION:
				headerBean.setMimeVersion(value);
				break;
			case HEADER_CONTENT_LANGUAGE:
				headerBean.setContentLanguage(value);
				break;
			case HEADER_MESSAGE_ID:
				headerBean.setMessageId(toEA3EmailAddress(emailMessage, value));
				break;
			case HEADER_REPLY_TO:
				EA3EmailAddress[] addressList = getToAddresses(value);
				if( addressList != null && addressList.length > 0 )
				{	
					// Only the first reply-to address is kept.
					headerBean.setReplyToAddress( addressList[0] );
				}
				break;
			case HEADER_THREAD_INDEX:
				headerBean.setThreadIndex(value);
				break;
			case HEADER_X_MAILER:
				headerBean.setXMailer(value);
				break;
			case HEADER_X_MAILER_VERSION:
				headerBean.setXMailerVersion(value);
				break;
			case HEADER_X_SENDER:
				EA3EmailAddress xSender = toEA3EmailAddress(emailMessage, value);
				headerBean.setXSender( xSender);
				break;
			case HEADER_X_EA_ARRIVAL:
				if( value != null ) {
					// The value is read as seconds; for example, "1300000000" becomes
					// 1300000000000 milliseconds.
					headerBean.setEADateArrived( new Date( LongHelper.getLong(value) * 1000L ));
				}
				break;
			case HEADER_X_EDS_GOOD_SPAM:
				if( value != null ) {
					value = value.toLowerCase().trim();
					// Any value other than "false" (trimmed, any case) marks the message as spam,
					// including an empty value.
					headerBean.setSpam( !"false".equals( value ) );
				}
				break;
			case HEADER_X_CAMPAIGN:
				headerBean.setXCampaign(value);
				break;
			case HEADER_X_SPAM_SCORE:
				headerBean.setXSpamScore(value );
				break;
			case HEADER_X_EA_FACEBOOK:
				if( value != null ) {
					headerBean.setBeanContentType( EA3EmailBean.EmailBeanContentType.Facebook );
				}
				break;
			case HEADER_X_FACEBOOK_POSTID:
				if( value != null ) {
					headerBean.getFacebookInfo().setId(value);
				}
				break;
			case HEADER_X_FACEBOOK_PAGEID:
				if( value != null ) {
					headerBean.getFacebookInfo().setPageId( value );
				}
				break;
			case HEADER_X_FACEBOOK_USERNAME:
				if( value != null ) {
					headerBean.getFacebookInfo().setUsername( value ); 
				}
				break;
			case HEADER_X_FACEBOOK_PAGENAME:
				if( value != null ) {
					headerBean.getFacebookInfo().setPageName( value );
				}
				break;
			case HEADER_X_FACEBOOK_COMMENTCOUNT:
				if( value != null ) {
					// The counters and ids use Long.parseLong, so a non-numeric value throws
					// NumberFormatException out of the bean getter.
					headerBean.getFacebookInfo().setCommentCount( Long.parseLong( value ));
				}
				break;
			case HEADER_X_FACEBOOK_LIKECOUNT:
				if( value != null ) {
					headerBean.getFacebookInfo().setLikeCount( Long.parseLong( value ));
				}
				break;
			case HEADER_X_FACEBOOK_FANCOUNT:
				if( value != null ) {
					headerBean.getFacebookInfo().setFanCount( Long.parseLong( value ));
				}
				break;
			case HEADER_X_FACEBOOK_DATECREATED:
				if( value != null ) {
					long val = Long.parseLong( value );
					// Creation dates, unlike X-EA-Arrival, are taken as milliseconds.
					headerBean.getFacebookInfo().setDateCreated( new Date( val ));
				}
				break;
			case HEADER_X_FACEBOOK_MESSAGE:
				if( value != null ) {
					headerBean.getFacebookInfo().setMessage( value );
				}
				break;
			case HEADER_X_EA_TWITTER:
				if( value != null ) {
					headerBean.setBeanContentType( EA3EmailBean.EmailBeanContentType.Twitter );
				}
				break;
			case HEADER_X_TWITTER_RETWEET:
				if( value != null ) {
					headerBean.getTwitterInfo().setRetweet( Boolean.parseBoolean( value ) );
				}
				break;
			case HEADER_X_TWITTER_RETWEET_USER:
				if( value != null ) {
					// The literal text "null" means no retweet source.
					if("null".equals( value ) ) {
						value = null;
					}
					
					headerBean.getTwitterInfo().setRetweetFrom( value );
				}
				break;
			case HEADER_X_TWITTER_STATUSID:
				if( value != null ) {
					headerBean.getTwitterInfo().setStatusId( Long.parseLong( value ));
				}
				break;
			case HEADER_X_TWITTER_USERNAME:
				if( value != null ) {
					headerBean.getTwitterInfo().setUsername( value );
				}
				break;
			case HEADER_X_TWITTER_DATECREATED:
				if( value != null ) {
					long val = Long.parseLong( value );
					headerBean.getTwitterInfo().setDateCreated( new Date( val ) );
				}
				break;
			case HEADER_X_TWITTER_FOLLOWERCOUNT:
				if( value != null ) {
					headerBean.getTwitterInfo().setFollowerCount( Long.parseLong( value ));
				}
				break;
			case HEADER_X_TWITTER_STATUS:
				if( value != null ) {
					headerBean.getTwitterInfo().setStatus(value);
				}
				break;
			case HEADER_X_TWITTER_SOURCE:
				if( value != null ) {
					headerBean.getTwitterInfo().setSource(value);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills the content bean from the part tree. The first text/html part becomes the HTML
	 * content, and the first text/plain or text/x-aol part becomes the text content. Octet-stream
	 * and PDF parts become attachments, and image parts with a Content-ID become embedded images.
	 * Media types are compared ignoring case, and other types are ignored.
	 */
	private static void setContent(EA3EmailMessage emailMessage, EA3EmailContentBean contentBean, Part part)
			throws IOException, MessagingException {
		Object contentObj = part.getContent();

		if (contentObj instanceof MimeMultipart) {
			MimeMultipart mimeMultipart = (MimeMultipart) contentObj;

			int totalBodyParts = mimeMultipart.getCount();
			for (int index = 0; index < totalBodyParts; index++) {
				setContent(emailMessage, contentBean, mimeMultipart.getBodyPart(index));
			}

			return; // bail
		}

		String contentType = getContentType(part.getContentType());
		if( contentType == null ) {
			return; // just give up -- nothing else we can do at this point.
		}

		// Get character set
		String charset = getCharset(part);

		if (contentType.equalsIgnoreCase(ContentType.HTML.getName())) {
			if (contentBean.getHtmlContent() == null) {
				contentBean.setHtmlContent( getContent(contentObj, charset) );
			}
		} else if (contentType.equalsIgnoreCase(ContentType.TEXT.getName())) {
			if (contentBean.getTextContent() == null) {
				contentBean.setTextContent( getContent(contentObj, charset) );
			}
		} else if (contentType.equalsIgnoreCase(ContentType.XAOL.getName())) {
			if (contentBean.getTextContent() == null) {
				contentBean.setTextContent( getContent(contentObj, charset) );
			}
		} else if (contentType.equalsIgnoreCase(ContentType.STREAM_ATTACHMENT.getName())) {
			EA3EmailContentBean.EA3EmailAttachment attachment = contentBean.new EA3EmailAttachment();
			attachment.setPart(part);
			attachment.setContentType(ContentType.STREAM_ATTACHMENT);
			contentBean.addAttachment(attachment);
		} else if (contentType.equalsIgnoreCase(ContentType.PDF_ATTACHMENT.getName())) {
			EA3EmailContentBean.EA3EmailAttachment attachment = contentBean.new EA3EmailAttachment();
			attachment.setPart(part);
			attachment.setContentType(ContentType.PDF_ATTACHMENT);
			contentBean.addAttachment(attachment);
		} else if( contentType.toLowerCase().startsWith( "image" ) ){
			try {
				String encoded = getContent(contentObj, charset);
				// TODO Refactor to make sure we aren't copying too many strings
				String contentId = ((MimePart) part).getContentID(); 
				if( contentId != null ) {
					if( contentId.startsWith( LT )) {
						contentId = contentId.substring( 1 );
					}
					
					if( contentId.endsWith( GT )) {
						contentId = contentId.substring( 0, contentId.length() - 1 );
					}
					
					contentBean.getEmbeddedImages().put(contentId, new EA3EmailContentBean.EmbeddedImage(contentType, encoded));
				}
			} catch( Exception e ) {
				logger.warn( "There was a problem decoding the embedded image and will be skipped.", e );
			}
		}
	}

	/**
	 * Line breaks and the whitespace around them are removed, then the header is split at commas.
	 * Returns null only for a null header.
	 */
	private static EA3EmailAddress[] getToAddresses(String toHeader)
			throws UnsupportedEncodingException, ParseException {
		if (toHeader == null) {
			return null;
		}

		List<EA3EmailAddress> addresses = new ArrayList<EA3EmailAddress>();

		toHeader = StringHelper.replaceAll(toHeader, NEWLINE_PATTERN, "");

		String[] possibleAddresses = StringHelper.split(toHeader, COMMA_PATTERN);
		for (String possibleAddress : possibleAddresses) {
			EA3EmailAddress newAddress = toEA3EmailAddress(possibleAddress);
			if (newAddress != null) {
				addresses.add(newAddress);
			}
		}
		return addresses.toArray(new EA3EmailAddress[addresses.size()]);
	}

	/**
	 * Reads the charset parameter of the first Content-Type header, or returns null when it is
	 * missing or malformed. Quotes and backslashes are removed first, so charset="UTF-8" gives
	 * UTF-8. The parameter name is matched case-sensitively.
	 */
	private static String getCharset(Part part) throws MessagingException {
		final String headerName = EmailHeader.HEADER_CONTENT_TYPE.getName();

		String[] headers = part.getHeader(headerName);
		if (headers == null || headers.length == 0) {
			return null;
		}

		// We use only the first header.
		String header = headers[0];

		// Remove any quotes and backslashes.
		header = header.replaceAll("\"", "");
		header = header.replaceAll("\\\\", "");

		// Start by find the first index of the charset token.
		int index = header.indexOf(CHARSET);

		if (index == -1) {
			return null; // No charset found.
		}

		index = index + CHARSET.length();

		// Make sure that there is only whitespace between the token and =.
		while (index < header.length() && Character.isWhitespace(header.charAt(index))) {
			index++;
		}

		if (index >= header.length() || header.charAt(index) != EQ_CHAR) {
			return null; // Invalid charset header, it's okay -- just return
							// null.
		}

		index++;

		// Make sure that there is only whitespace between the = and the value.
		while (index < header.length() && Character.isWhitespace(header.charAt(index))) {
			index++;
		}

		if (index >= header.length()) {
			return null; // Invalid charset header, it's okay -- just return
							// null.
		}

		// The value runs from its first character to the next space or to the end of the header.
		int endOfCharset = header.indexOf(SPACE, index + 1);

		// No spaces after the charset, go to the end of the string.
		if (endOfCharset == -1) {
			endOfCharset = header.length();
		}

		return header.substring(index, endOfCharset);
	}

	/**
	 * Stores the public Received headers. Then it takes the received date, the "for" address and
	 * the sender domain and IP from the first public Received header. An UnknownHostException is
	 * rethrown as MessagingException after the domain and IP are already set. Without an IP, the
	 * sender host stays null.
	 */
	private static void setReceivedHeaderHeaders(EA3EmailMessage emailMessage, EA3EmailBean emailBean) 
			throws UnsupportedEncodingException, MessagingException {
		emailBean.setReceivedHeaders( getPublicReceivedHeaders(emailMessage) );

		ReceivedHeader receivedHeader = parseReceivedHeader(emailMessage);

		InetAddress senderHost = null;

		if (receivedHeader == null) {
			return;
		}

		Date dateReceived = receivedHeader.getReceivedDateTime();

		if( dateReceived != null ) {
			emailBean.setDateReceived(dateReceived);
		}

		String receivedAddress = receivedHeader.getForEA3EmailAddress();

		EA3EmailAddress receivedEA3EmailAddress = toEA3EmailAddress(emailMessage, receivedAddress);

		String receivedFromDomain = receivedHeader.getFromDomain();
		String receivedFromIpAddress = receivedHeader.getFromIpAddress();

		if (receivedFromIpAddress != null) {

			try {
				emailBean.setSenderFromDomain(receivedFromDomain);
				emailBean.setSenderFromIpAddress(receivedFromIpAddress);

				senderHost = InetAddressHelper.create(receivedFromDomain, receivedFromIpAddress);
			} catch (java.net.UnknownHostException e) {
				throw new MessagingException(e.getMessage(), e);
			}

		}

		emailBean.setSenderHost(senderHost);

		emailBean.setReceivedAddress(receivedEA3EmailAddress);
	}

	private static boolean isTransferEncodingValid(String encoding) {
		if( encoding == null || encoding.length() < 1 ) {
			return false;
		}
		
		for( TransferEncoding transferEncoding : TransferEncoding.values() ) {
			if( transferEncoding.getName().equalsIgnoreCase( encoding ) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps only Content-Transfer-Encoding values that name one of the RFC 2045 encodings,
	 * compared after trimming and ignoring case. Each dropped value is recorded as a modification.
	 */
	private static void discardInvalidTransferEncodings(EA3EmailMessage emailMessage, Part part) throws MessagingException{
		final String encodingHeaderName = EmailHeader.HEADER_CONTENT_TRANSFER_ENCODING.getName();

		String[] encodings = part.getHeader(encodingHeaderName);

		if( encodings == null || encodings.length < 1 ) {
			return; // bail
		}

		// Remove them all at once and add back only the valid ones.
		part.removeHeader(encodingHeaderName);

		for (String header : encodings) {
			if( header != null ) {
				header = header.trim();
			}
			
			if( isTransferEncodingValid(header) ) {
				part.addHeader(encodingHeaderName, header);
			} else {
				// At this point, either it's an unsupported transfer encoding or it is invalid.
				emailMessage.addModification(EA3EmailMessage.Modification.RFC_2045_6_1_TRANSFER_ENCODING_INVALID);
				logger.warn( "The transfer encoding '" + header + "' is not supported." );
			}
		}
	}
	
	/**
	 * Drops Content-Type headers without a type/subtype before the first ';'; for example, "text"
	 * or "text; name=a/b" (whose slash comes after the semicolon) are dropped, while "text/html"
	 * is kept. Nothing happens unless the part has at least two Content-Type headers, so a single
	 * invalid one stays.
	 */
	private static void discardInvalidContentTypes(EA3EmailMessage emailMessage, Part part) throws MessagingException{
		final String headerName = EmailHeader.HEADER_CONTENT_TYPE.getName();
		String[] contentTypes = part.getHeader(headerName);

		// Only act when there is more than one content-type header.
		if( contentTypes == null || contentTypes.length <= 1 ) {
			return; // bail
		}
		boolean removeAny = false;
		
		boolean[] keepHeader = new boolean[contentTypes.length];
		for( int x = 0; x < contentTypes.length; x++ ) {
			int endType = contentTypes[x].indexOf( SEMICOLON );
			if( endType == -1 ) { endType = contentTypes[x].length(); }
			
			int intermediate = contentTypes[x].indexOf( SLASH );
			
			// A valid header has a type/subtype before any parameters.
			if( intermediate == -1 || endType <= intermediate ) {
				keepHeader[x] = false;
				removeAny = true;
			} else {
				keepHeader[x] = true;
			}
		}
		
		if( !removeAny) {
			return;
		}
			
		// The kept headers are added back in their original order.
		part.removeHeader( headerName );
		for( int x = 0; x < contentTypes.length; x++ ) {
			if( keepHeader[x] ) {
				part.addHeader(headerName, contentTypes[x]);
			} else {
				if (logger.isInfoEnabled()) {
					logger.info("The content-type '" + contentTypes[x] + "' is not supported.");
				}
			}
		}
		
		emailMessage.addModification(EA3EmailMessage.Modification.RFC_2045_5_1_CONTENT_TYPE_INVALID);
	}
	
	/**
	 * Turns part content into a String. Strings are returned as they are. Text streams are decoded
	 * with the given charset, or with UTF-8 when it is null or unknown. Base64 streams are read
	 * and re-encoded as base64 text, which is the form used in data: URIs. Any other content type
	 * throws. Streams are closed after reading.
	 */
	private static String getContent(Object content, String charset) throws IOException, MessagingException {

		if (content == null) {
			return null;
		}

		if (content instanceof String) {
			return (String) content;
		}

		if (content instanceof SharedInputStream || content instanceof QPDecoderStream) {
			InputStreamReader streamReader = null;
			if (charset != null) {
				try {
					streamReader = new InputStreamReader((InputStream) content, charset);
				} catch (java.io.UnsupportedEncodingException e) {
					// Fall back to UTF-8.
					streamReader = new InputStreamReader((InputStream) content, "UTF-8");
				}

			} else {
				streamReader = new InputStreamReader((InputStream) content, "UTF-8");
			}

			try {
				return ReaderHelper.readString(streamReader);
			} finally {
				streamReader.close();
			}
		}

		if( content instanceof InputStream && content instanceof BASE64DecoderStream ) {
			try {
				byte[] data = IOUtils.toByteArray( (InputStream)content);
				final byte[] encoded = Base64.encodeBase64( data );
				
				return new String(encoded, "UTF-8"); 
			}finally{
				((InputStream)content).close();
			}
		}

		throw new MessagingException("The content type '" + content.getClass().getName() + "' is not supported.");
	}
	
	/**
	 * Walks the part tree depth first and repairs headers in place, so later getContent calls see
	 * the cleaned headers. Each part is repaired before its content is read, and a non-multipart
	 * part is repaired once more afterwards.
	 */
	private static void recurseContentType(EA3EmailMessage emailMessage, EA3EmailBean bean, Part part, boolean keepInvalidTransferEncoding, boolean keepInvalidContentType )
			throws IOException, MessagingException {
		if (part == null) {
			return;
		}
		
		repairContentType(emailMessage, part, keepInvalidTransferEncoding, keepInvalidContentType);
		
		Object content;
		try {
			content = part.getContent();
		} catch (UnsupportedEncodingException e) {
			// The charset is unusable, so remove it and try again.
			part.setHeader(EmailHeader.HEADER_CONTENT_TYPE.getName(), getContentTypeWithoutCharset(part));
			
			// A second UnsupportedEncodingException is not caught.
			content = part.getContent();
		}
		

		if (content instanceof MimeMultipart) {
			MimeMultipart multipart = (MimeMultipart) content;

			int countParts = 0;

			try {
				// The loop ends only when getBodyPart throws ArrayIndexOutOfBoundsException past
				// the last part.
				while (true) {
					recurseContentType(emailMessage, bean, multipart.getBodyPart(countParts), keepInvalidTransferEncoding, keepInvalidContentType);
					countParts++;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// We're done...
			}
		} else {
			repairContentType(emailMessage, part, keepInvalidTransferEncoding, keepInvalidContentType);
		}
	}
	
	@SuppressWarnings("boxing")
	private static void removeLeadingDashesFromPreamble( EA3EmailMessage message, EmailData emailData ) throws IOException {
		int length = emailData.getLines().size();
		int index = 0;

		byte[] line;
		byte[] boundary = null;

		// Scan the headers for the multipart boundary.
		while( index < length ) {
			line = emailData.getLine( index );
			if( line == null || line.length == 0 ) {
				break;
			}

			// Only the first multipart Content-Type among the top-level headers is used. Headers
			// of nested parts are never reached here.
			if( boundary == null && matchesText( line, 0, CONTENT_TYPE_MULTIPART_BYTE, true ) ) {
				boolean isFirstLine = true;
				while( line != null && line.length > 0 ) {
					int pos;
					if( isFirstLine ) {
						pos = 0;
						isFirstLine = false;
					} else {
						pos = 0;

						// If it is not a space, it's not a continuation at all.
						if( !Character.isWhitespace( line[pos] ) ) {
							// It's not a continuation at all: bail.
							break;
						}

						pos = 1;
					}

					while( pos < line.length ) {
						if( matchesText( line, pos, BOUNDARY, true ) ) {
							int boundaryPos = pos + BOUNDARY.length();

							// This line might span into another line.
							line = checkForLineContinuationAndAppend( emailData, line, index );

							if( boundaryPos < line.length ) {
								if( line[boundaryPos] == DOUBLE_QUOTE_CHAR ) {
									// The + 1 moves past the leading DOUBLE_QUOTE_CHAR.
									boundary = extractBoundary( line, boundaryPos + 1, true );
								} else {
									boundary = extractBoundary( line, boundaryPos, false );
								}
							}

							break;
						}

						pos++;
					}

					if( boundary == null ) {
						index++;
						if( index < length ) {
							line = emailData.getLine( index );
						} else {
							break;
						}
					} else {
						break;
					}
				}
			}

			// After a boundary is found the outer scan keeps going and stops only at the first
			// empty line. The body search below therefore starts at the end of the headers.
			index++;
		}

		// We couldn't find a boundary, or there is no multipart. Just leave.
		if( boundary == null ) {
			return;
		}

		// Okay, let's start removing the leading dashes.
		while( index < length ) {
			byte[] lineData = emailData.getLine( index );
			if( lineData == null ) {
				return; // Unexpected, but just in case.
			}

			// The scan stops at the first real delimiter. The boundary is matched from offset 2,
			// past the two leading dashes.
			if( matchesText( lineData, 2, boundary, false ) ) {
				return; // We've hit the boundary, so we're done.
			}

			// Every earlier preamble line that starts with "--" gets its first byte changed to
			// '+'. The line length does not change, and each change is recorded.
			if( matchesText( lineData, 0, BOUNDARY_START, false ) ) {
				lineData[0] = PLUS_CHAR;
				emailData.setLine( index, lineData );
				message.addModification(EA3EmailMessage.Modification.JAVA_DASHES_IN_PREAMBLE);
			}

			index++;
		}
	}

	/**
	 * If the header value is null, this will return null.
	 * 
	 * @param contentTypeHeader
	 * @return
	 */
	private static String getContentType(String contentTypeHeader) {
		if( contentTypeHeader == null ) {
			return null;
		}
		
		int indexOfFirstSemicolon = contentTypeHeader.indexOf(SEMICOLON);
		if (indexOfFirstSemicolon == -1) {
			indexOfFirstSemicolon = contentTypeHeader.length();
		}

		String mediaType = StringHelper.substring(contentTypeHeader, 0, indexOfFirstSemicolon);
		return mediaType.trim();
	}
	
	/**
	 * If the part is null or has no content-type header, this will return null.
	 * 
	 * @param part
	 * @return
	 */
	private static String getContentTypeWithoutCharset(Part part) throws MessagingException {
		final String headerName = EmailHeader.HEADER_CONTENT_TYPE.getName();
		
		if( part == null ) {
			return null;
		}
		
		String[] contentTypes = part.getHeader(headerName);
		if( contentTypes == null || contentTypes.length == 0 ) {
			return null;
		}
		
		String contentType = contentTypes[0];
		
		int indexOfFirstSemicolon = contentType.indexOf(SEMICOLON);
		if (indexOfFirstSemicolon == -1) {
			indexOfFirstSemicolon = contentType.length();
		}

		return StringHelper.substring(contentType, 0, indexOfFirstSemicolon);
	}

	/**
	 * Normalises one part's Content-Type. Invalid transfer encodings and content types are dropped
	 * unless the caller asks to keep them. A part with no Content-Type is labelled text/html when
	 * its content has an HTML tag; otherwise the header is reduced by cleanContentTypeHeader.
	 */
	private static void repairContentType(EA3EmailMessage emailMessage, Part part, boolean keepInvalidTransferEncoding, boolean keepInvalidContentType) throws IOException, MessagingException {
		final String headerName = EmailHeader.HEADER_CONTENT_TYPE.getName();

		if( !keepInvalidTransferEncoding ) {
			discardInvalidTransferEncodings(emailMessage, part);
		}
		if( !keepInvalidContentType ) {
			discardInvalidContentTypes(emailMessage, part);
		}

		String[] contentTypes = part.getHeader(headerName);
		if( contentTypes == null || contentTypes.length == 0 ) {
			// It might be HTML, but there isn't a header.
			if( hasHTMLTag(emailMessage, part, keepInvalidTransferEncoding) ) {
				part.setHeader(headerName, ContentType.HTML.getName());
				emailMessage.addModification(EA3EmailMessage.Modification.EDS_CONTENT_TYPE_HTML_CONTENT);
			}
		} else {
			// Normalize the header down to the media type and charset.
			String contentType = contentTypes[0];
			String clean = cleanContentTypeHeader(emailMessage, contentType);
			
			part.setHeader(headerName, clean);
			contentType = clean;
			
			// After cleaning, the header equals "text/plain" only when it had no charset, so only
			// such parts are relabelled as HTML here.
			if( contentType.equalsIgnoreCase(ContentType.TEXT.getName()) && hasHTMLTag(emailMessage, part, keepInvalidTransferEncoding) ) {
				int pos = contentType.toLowerCase().indexOf(ContentType.TEXT.getName());
				if( pos == -1 ) {
					throw new MessagingException("The header '" + contentType + "' does not contain a type/subtype.");
				}

				// Keep the trailing data -- e.g. "; charset=UTF-8"
				int endPos = pos + ContentType.TEXT.getName().length();
				
				contentType = contentType.substring( 0, pos ) + ContentType.HTML.getName() + contentType.substring( endPos, contentType.length() );
				
				// Since it is HTML, we fix the content-type.
				part.setHeader(headerName, contentType);
				emailMessage.addModification(EA3EmailMessage.Modification.EDS_CONTENT_TYPE_HTML_CONTENT);
			}
		}
	}
		
	// Reduces the header to the media type plus the charset parameter, if any.
	private static String cleanContentTypeHeader(EA3EmailMessage emailMessage, String contentTypeHeader) {
		String originalContentTypeHeader = contentTypeHeader;
		
		int indexOfFirstSemicolon = contentTypeHeader.indexOf(SEMICOLON);
		if (indexOfFirstSemicolon == -1) {
			indexOfFirstSemicolon = contentTypeHeader.length();
		}

		// This will neatly handle the case when there is no ;.
		String mediaTypeSubType = StringHelper.substring(contentTypeHeader, 0, indexOfFirstSemicolon);
		
		// For example, "text/html; format=flowed; charset=\"utf-8\"; delsp=yes" becomes
		// "text/html; charset=\"utf-8\"", with the quotes around the value kept. "charset" is
		// matched in lower case only. A header where it is not found is cut down to the media
		// type.
		int indexOfCharset = contentTypeHeader.indexOf(CHARSET);
		if( indexOfCharset != -1 ) {
			int indexOfEquals = contentTypeHeader.indexOf(EQ, indexOfCharset);
			
			int indexOfCharsetSemicolon = contentTypeHeader.indexOf(SEMICOLON, indexOfCharset);
			// There is no trailer on the charset.
			if (indexOfCharsetSemicolon == -1) {
				indexOfCharsetSemicolon = contentTypeHeader.length();
			}
			
			// TODO Remove trailing quote[s], if present?
			String charSetPart = contentTypeHeader.substring(indexOfEquals + 1, indexOfCharsetSemicolon);
			
			contentTypeHeader = mediaTypeSubType + SEMICOLON + SPACE + CHARSET + EQ + charSetPart;			
		} else{
			// There is no charset - we send back just the mediatype.
			contentTypeHeader = mediaTypeSubType;
		}
		
		// We record the fact if we have removed anything.
		if( originalContentTypeHeader.length() > contentTypeHeader.length() ) {
			emailMessage.addModification(EA3EmailMessage.Modification.EDS_CONTENT_TYPE_CLEAN);	
		}
		
		return contentTypeHeader;
	}
	
	private static boolean hasHTMLTag(EA3EmailMessage emailMessage, Part part, boolean keepInvalidTransferEncoding) throws MessagingException, IOException {
		if( part == null ) {
			return false;
		}
		
		if( !keepInvalidTransferEncoding ) {
			discardInvalidTransferEncodings( emailMessage, part);
		}
		
		// TODO This might have to be encoding-aware in the future.
		Object emailContent = part.getContent();

		String charset = getCharset(part);
		return HTMLHelper.hasHTMLTag(getContent(emailContent, charset));
	}

	private static String getLastPublicAddressReceivedHeader(String[] headers) {

		String fromField = ReceivedField.RECEIVED_FROM.getName();

		// Returns the first Received header whose "from" part has a bracketed,
		// valid and non-special IP address inside parentheses.
		for (String rawHeader : headers) {
			if( rawHeader == null ) {
				continue;
			}

			String header = rawHeader.trim().toLowerCase();

			// TODO use RECEIVED_FROM_PATTERN
			int fromBegin = header.indexOf(fromField);
			if( fromBegin < 0 )
				continue;

			fromBegin = fromBegin + fromField.length();

			// First, make sure that the next token exists.
			if( header.length() > fromBegin ) {

				// Find the next ( beginning after fromField.
				int parenBegin = header.indexOf(PAREN_OPEN, fromBegin);
				if( parenBegin < 0 )
					continue;

				parenBegin = parenBegin + PAREN_OPEN.length();

				// Find the next [ beginning after parenBegin - this will be the
				// beginning of the IP address.
				if( header.length() > parenBegin ) {
					int parenEnd = header.indexOf(SQUARE_OPEN, parenBegin);
					if( parenEnd < 0 )
						continue;

					if( header.length() <= parenEnd + SQUARE_OPEN.length() ) {
						continue;
					}

					int squareEnd = header.indexOf(SQUARE_CLOSE, parenEnd);
					if( squareEnd < 0 )
						continue;

					if( header.length() < squareEnd ) {
						continue;
					}

					// Extract IP address.
					String ipString = null;
					if( parenEnd > 0 && squareEnd > 0 && squareEnd > parenEnd ) {
						ipString = header.substring(parenEnd + 1, squareEnd);
					}

					if( ipString != null && InetAddressHelper.isValid(ipString) ) {
						try {
							if( InetAddressHelper.isSpecial(ipString) ) {
								continue;
							} else {
								return rawHeader;
							}
						} catch (java.net.UnknownHostException e) {
							// Let's keep going, since it is malformed anyway.
						}
					}
				}
			}		
		}

		return null;
	}

	private static void setReceivedHeaderDateReceived(EA3EmailMessage emailMessage, ReceivedHeader header, String receivedHeaderValue) {
		if( receivedHeaderValue == null ) {
			return;
		}

		// Find the last ";"
		final int semicolon = receivedHeaderValue.lastIndexOf(SEMICOLON);
		if( semicolon < 1 ) {
			return;
		}
		
		String dateReceivedStr = receivedHeaderValue.substring( semicolon + 1 );
		if( dateReceivedStr != null ) {
			dateReceivedStr = dateReceivedStr.trim();
		}
		
		// Received dates are parsed without requireRFC822, so their format is never recorded as a
		// modification.
		header.setReceivedDateTime( parseDate(emailMessage, dateReceivedStr, false) );
	}

	private static void setReceivedHeaderFromAddress(ReceivedHeader header, String receivedHeaderValue) {
		String forAddress = parseFromAddressFromReceivedHeader(receivedHeaderValue);
		if( forAddress != null ) {
			header.setForEA3EmailAddress(forAddress);	
		}
	}

	public static String parseFromAddressFromReceivedHeader( String receivedHeader ) {
		if( receivedHeader == null ) {
			return null;
		}

		String lcString = receivedHeader.trim();

		// For email addresses in <>
		lcString = lcString.toLowerCase();

		final int forBegin = lcString.indexOf(ReceivedField.RECEIVED_FOR.getName());
		if( forBegin < 1 ) {
			return null;
		}

		final int angleOpen = receivedHeader.indexOf(LT, forBegin + ReceivedField.RECEIVED_FOR.length());
		if( angleOpen < forBegin ) {
			return null;
		}

		final int angleClose = receivedHeader.indexOf(GT, forBegin + ReceivedField.RECEIVED_FOR.length());
		if( angleClose < angleOpen ) {
			return null;
		}

		String forAddress = receivedHeader.substring(angleOpen + 1, angleClose);
		if( forAddress != null ) {
			forAddress = forAddress.trim();
		}

		return forAddress;
	}

	/**
	 * Returns the Received headers that have a "from" and a "by" part and were not
	 * added by our own mail servers.
	 * 
	 * @param emailMessage
	 * @return
	 * @throws MessagingException
	 */
	private static List<String> getPublicReceivedHeaders(EA3EmailMessage emailMessage) throws MessagingException {

		List<String> result = new ArrayList<String>(); // TODO set size?
		String[] receivedHeaders = emailMessage.getMimeMessage().getHeader(EmailHeader.HEADER_RECEIVED.getName());
		
		final String fromField = ReceivedField.RECEIVED_FROM.getName();
		// A header is kept only when "from " is followed later by "by", matched on a lower-cased
		// copy. The original text is what gets added.
		if( receivedHeaders != null ) {
			for (String header : receivedHeaders) {
				if( header == null ) {
					continue;
				}

				String headerToProcess = header.trim().toLowerCase();

				// If 'from' is not found, bail.
				int startIndex = headerToProcess.indexOf(fromField);
				if( startIndex < 0 ) {
					continue;
				}
				// Set startIndex past the "from ".
				startIndex = startIndex + fromField.length();

				// If there's no word 'by', bail.
				Matcher byServer = BY_SERVER_PATTERN.matcher(headerToProcess);
				startIndex = byServer.find(startIndex) ? byServer.start() : -1;
				if( startIndex < 0 ) {
					continue;
				}
				
				// Past 'by'
				startIndex = startIndex + 2;
				int byEndIndex = startIndex;

				// If our mail server appears at all, then we don't want it
				// as a public mail server.
				if( headerToProcess.indexOf( "emaildatasource", startIndex ) >= 0 ) {
					continue;
				}
				
				// The "by" part ends with the server name that follows 'by'.
				startIndex = byServer.end();

				boolean ourHeader = false;
				for( String serverName : ourMailServers ) {
					int tempIndex = headerToProcess.indexOf( serverName, byEndIndex ); 
					if( tempIndex >= 0 && tempIndex < startIndex ) { 
						ourHeader = true;
						break;
					}
				}
				
				if( !ourHeader ) {
					result.add( header );
				}
			}
		}
		
		return result;
	}

	private static void setReceivedHeaderSenderHost(ReceivedHeader header, String receivedHeaderValue) {
		String[] results = parseReceivedHeaderSenderHost( receivedHeaderValue );
		if( results != null ) {
			header.setFromDomain( results[0] );
			header.setFromIpAddress( results[1] );	
		}
		
	}
	
	public static String[] parseReceivedHeaderSenderHost(String header) {
		if( header == null ) {
			return null;
		}

		Matcher matcher = RECEIVED_FROM_PATTERN.matcher(header);
		Matcher singleParenMatcher = RECEIVED_FROM_SINGLE_PAREN_PATTERN.matcher(header);
		Matcher ipFirstMatcher = RECEIVED_FROM_IP_FIRST_PATTERN.matcher(header);
		Matcher ipLastMatcher = RECEIVED_FROM_IP_LAST_PATTERN.matcher(header);

		
		String bestMtaDomain = null;
		String bestMtaIpAddress = null;
		
		// In the main layout, the name after "from" is preferred, then the text in the parenthesis
		// before '[', then the helo name.
		if (matcher.find()) {
			bestMtaDomain = matcher.group(1).trim();
			bestMtaIpAddress = matcher.group(3);

			// If group(1) is not valid, use group(2).
			if( !InetAddressHelper.isFQDN( bestMtaDomain ) ) {
				bestMtaDomain = matcher.group(2).trim();
			}
			
			// If group(2) is still not valid, fall back to the helo name in group(4).
			if( !InetAddressHelper.isFQDN( bestMtaDomain ) ) {
				if( matcher.group(4) != null ) {
					bestMtaDomain = matcher.group(4).trim();
				}
			}
		}else if( singleParenMatcher.find() ) {
			bestMtaDomain = singleParenMatcher.group(1).trim();
			bestMtaIpAddress = singleParenMatcher.group(2);
			if( !InetAddressHelper.isFQDN( bestMtaDomain ) ) {
				if( singleParenMatcher.group( 3 ) != null ) {
					bestMtaDomain = singleParenMatcher.group( 3 );
				}
				
			}
		} else if (ipLastMatcher.find()) {
			bestMtaDomain = ipLastMatcher.group(1);
			bestMtaIpAddress = ipLastMatcher.group(2);
		} else if (ipFirstMatcher.find()) {
			bestMtaIpAddress = ipFirstMatcher.group(1);
			bestMtaDomain = ipFirstMatcher.group(2);
		}

		String[] senderArray = { bestMtaDomain, bestMtaIpAddress };
		
		if( InetAddressHelper.isFQDN( bestMtaDomain ) && !Strings.isNullOrEmpty(bestMtaIpAddress) ) {
			return senderArray;
		}
		
		return null;
	}
	
	// Tells whether the parsed sender looks trustworthy -- e.g. not a special IP
	// address and not an unknown host.
	public static boolean senderSeemsToBeValid( String header, String[] sender ) {
		boolean result = false;
		if( sender == null || sender[1] == null ) {
			return false;
		}
		
		String ip = sender[1];
		try {
			// TODO Validate sender[0] (host)?
			result = !InetAddressHelper.isSpecial( ip ) && sender[0] != null && !header.contains( "unknown" );
		} catch(Exception e){
			// Treat any failure as invalid.
		}
		return result;
	}

	private static ReceivedHeader parseReceivedHeader(EA3EmailMessage emailMessage) throws MessagingException {
		MimeMessage msg = emailMessage.getMimeMessage();
		
		String[] receivedHeaders = msg.getHeader(EmailHeader.HEADER_RECEIVED.getName());
		if (receivedHeaders == null) {
			return null;
		}

		final String header = getLastPublicAddressReceivedHeader(receivedHeaders);
		if( header == null ) {
			return null;
		}

		ReceivedHeader receivedHeader = new ReceivedHeader();
		setReceivedHeaderDateReceived(emailMessage, receivedHeader, header);
		setReceivedHeaderSenderHost(receivedHeader, header);
		setReceivedHeaderFromAddress(receivedHeader, header);

		return receivedHeader;
	}

	@SuppressWarnings("boxing")
	private static String fixNonRoundTimezone( EA3EmailMessage emailMessage, String dateString ){
		final int dateStringLength = dateString.length();
		String postTimeZone = "";

		// Let's get offset.
		int signIndex = dateString.lastIndexOf(PLUS_CHAR);
		// A '+' anywhere in the string takes precedence over a '-'. With neither sign, the string
		// is returned untouched.
		if( signIndex == -1 ) {
			signIndex = dateString.lastIndexOf(MINUS_CHAR);
			if( signIndex == -1 ) {
				return dateString; // can't find sign, just bail
			}
		}

		if( ( signIndex + 5 ) < dateStringLength ) {
			postTimeZone = dateString.substring( signIndex + 5, dateStringLength);
		}

		char sign = dateString.charAt(signIndex);

		// The offset is always read from the last five characters of the string. For example,
		// "-0330" is not a multiple of 100, so it is rounded to 300 and the '-' is put back in
		// front.
		String offsetText = dateString.substring(dateStringLength - 5, dateStringLength);
		float offset = FloatHelper.getFloat(offsetText);

		if( offset % 100 == 0 ){
			return dateString; // round already; bail
		}

		// Round the offset to whole hours and drop its sign; the sign character is kept separately.
		offset = Math.abs( Math.round( offset / 100 ) * 100 );

		// Written as four whole digits, so "+0015" becomes "+0000", not "+00.0".
		String hoursString;
		if( offset > 900 || offset < -900 ) {
			hoursString = sign + "" + (int) offset;			
		} else {
			hoursString = sign + String.format("%04d", (int) offset);
		}

		dateString = dateString.substring(0, dateStringLength - 5) + hoursString + postTimeZone;
		emailMessage.addModification(EA3EmailMessage.Modification.JAVA_TIMEZONE_ROUND);
		
		return dateString;
	}
	
	/**
	 * Tries strict RFC 822 first, then each DATE_FORMAT leniently in order, and returns null if
	 * none parses. A parse with a ParsePosition accepts a leading match, so trailing text such as
	 * " (PST)" does not block a match.
	 */
	private static Date parseDate(EA3EmailMessage emailMessage, String dateString, boolean requireRFC822) {
		if( dateString == null ) {
			return null;
		}
		
		dateString = dateString.trim();
		
		dateString = fixNonRoundTimezone( emailMessage, dateString );
		
		// Try the RFC 822 format first, e.g. Mon, 22 Jan 2007 11:58:40 -0800
		ParsePosition parsePosition = new ParsePosition(0);

		SimpleDateFormat sdf;

		sdf = new SimpleDateFormat(DateHelper.RFC_822_FORMAT);
		sdf.setLenient(false);

		parsePosition.setIndex(0);
		Date date = sdf.parse(dateString, parsePosition);
		
		if (date != null) {
			return date;
		}
		else{
			if( requireRFC822 ){
				emailMessage.addModification(EA3EmailMessage.Modification.RFC_822_5_1_DATE_FORMAT);
			}
		}

		// Fall back to the lenient formats.
		for (String dateFormat : DATE_FORMAT) {
			sdf = new SimpleDateFormat(dateFormat);
			sdf.setLenient(true);

			// The same ParsePosition is reused, so its index is reset before each attempt.
			parsePosition.setIndex(0);
			date = sdf.parse(dateString, parsePosition);
			if (date != null) {
				return date;
			}
		}

		return date;
	}

	private static String unSendmailBracketFixFromHeader(String header){
		if( header == null ){
			return null;
		}

		header = header.replaceAll(COLON, COMMA);

		StringBuffer mergedPartsBeforeAt = new StringBuffer(header.length());
		// Split on the recipients and keep the part before each @, except for the last one.
		String lines[] = StringHelper.split(header, SENDMAIL_COMMA_FIX_SPLIT_PATTERN);

		for( int x = 0; x < ( lines.length - 1 ); x++ ) {
			String line = lines[x];
			if( line == null ) {
				continue;
			}

			int pos = line.lastIndexOf(AT);
			if( pos == -1 ) {
				continue; // bad data
			}

			mergedPartsBeforeAt.append(line.substring(0, pos));
			mergedPartsBeforeAt.append(' ');
		}

		return mergedPartsBeforeAt.toString() + lines[lines.length - 1];
	}

	private static String unSendmailCommaFixFromHeader( String header ){
		if( header == null ){
			return null;
		}

		StringBuffer mergedPartsBeforeAt = new StringBuffer(header.length());
		// Split on the recipients and keep the part before each @, except for the last one.
		String lines[] = StringHelper.split( header, SENDMAIL_COMMA_FIX_SPLIT_PATTERN );

		for( int x = 0; x < ( lines.length - 1 ); x++ ){
			String line = lines[x];
			if( line == null ) { continue; }
			
			int pos = line.lastIndexOf( AT );
			mergedPartsBeforeAt.append( line.substring( 0, pos ) );
			mergedPartsBeforeAt.append( COMMA );
		}

		return mergedPartsBeforeAt.toString() + lines[lines.length - 1];
	}


	private static String unSendmailQuoteFixFromHeader( String header ){
		if( header == null ){
			return null;
		}
		int pos = header.lastIndexOf( DOUBLE_QUOTE_CHAR );
		header = header.substring( 0, pos );
		pos = header.lastIndexOf( DOUBLE_QUOTE_CHAR );
		header = header.substring(0, pos) + header.substring(pos+1, header.length());
		return header;
	}

	/**
	 * Applies at most one repair, checked in this order: leading '>', comma split, trailing quote,
	 * multiple addresses.
	 */
	private static EA3EmailAddress repairFromHeader( EA3EmailMessage emailMessage)
			throws MessagingException, UnsupportedEncodingException {
		MimeMessage mimeMessage = emailMessage.getMimeMessage();
		
		String fromHeader = mimeMessage.getHeader(EmailHeader.HEADER_FROM.getName(), null);

		if( fromHeader == null ){
			return null;
		}
		
		// Repair sendmail bug.
		if( fromHeader.startsWith(GT) ){
			// Colons become commas. Then every ", "-separated piece except the last is cut at its
			// last '@', and the pieces are joined with spaces. Pieces without '@' are left out.
			fromHeader = unSendmailBracketFixFromHeader(fromHeader);
			emailMessage.addModification(EA3EmailMessage.Modification.SENDMAIL_FROM_ADDRESS_BRACKET);
		}
		else if( SENDMAIL_COMMA_FIX_PATTERN.matcher( fromHeader ).matches() ) {
			fromHeader = unSendmailCommaFixFromHeader( fromHeader );
			emailMessage.addModification(EA3EmailMessage.Modification.SENDMAIL_FROM_ADDRESS_COMMA_SPLIT);
		}
		else if( SENDMAIL_QUOTE_FIX_PATTERN.matcher( fromHeader ).find() ) {
			fromHeader = unSendmailQuoteFixFromHeader( fromHeader );
			emailMessage.addModification(EA3EmailMessage.Modification.SENDMAIL_FROM_ADDRESS_TRAILING_QUOTE);
		}
		else if( MULTIPLE_ADDRESS_PATTERN.matcher( fromHeader ).matches() ) {
			// Modify the fromHeader to only pull out the first one.
			fromHeader = fromHeader.substring( 0, fromHeader.indexOf(ADDRESS_END) + 1 );
			emailMessage.addModification(EA3EmailMessage.Modification.RFC_2822_3_6_2_ORIGINATOR_MULTIPLE);
		}
		
		EA3EmailAddress fromAddress = toEA3EmailAddress(emailMessage, fromHeader);

		// Remove any " surrounding the sender name.
		String originalPersonalPart = fromAddress.getTitle();
		if( originalPersonalPart != null ){
			// Every double quote in the title is removed before decoding, not only the surrounding
			// ones.
			originalPersonalPart = originalPersonalPart.replace( "\"", "" );
			fromAddress.setTitle( decodeWord( dequote( originalPersonalPart ), emailMessage ) );
		}
		
		return fromAddress;
	}

	private static void convertUnbracketedEmailAddress(EA3EmailMessage emailMessage, EA3EmailAddress address,
			String fromHeader, int at) throws UnsupportedEncodingException, ParseException {
		
		// If there is a space, the user starts after the last space before the @
		// (or before a quoted user). If there are no spaces, we use the whole thing.
		int spaceBeforeUser = fromHeader.lastIndexOf(SPACE, at);
		if( spaceBeforeUser == -1 ) {
			spaceBeforeUser = 0;
		} else {
			int precedingDoubleQuote = -1;
			int doubleQuoteBeforeAt = fromHeader.lastIndexOf(DOUBLE_QUOTE, at);

			if( doubleQuoteBeforeAt != -1 && doubleQuoteBeforeAt == ( at - 1 ) ) {
				precedingDoubleQuote = fromHeader.lastIndexOf(DOUBLE_QUOTE, doubleQuoteBeforeAt - 1);
			}

			if( precedingDoubleQuote != -1 ) {
				spaceBeforeUser = fromHeader.lastIndexOf(SPACE, precedingDoubleQuote);
			} else if( doubleQuoteBeforeAt != -1 ) {
				// TODO Is this condition possible?
				spaceBeforeUser = doubleQuoteBeforeAt + 1;
			}
						
			if( spaceBeforeUser == -1 ) {
				spaceBeforeUser = 0;
			}
		}

		String personal = StringHelper.substring(fromHeader, 0, spaceBeforeUser);
		address.setTitle(decodeWord(dequote(personal.trim()), emailMessage));

		// Blank out unmatched bracket-like characters around the address.
		fromHeader = removeFalseBrackets(fromHeader, personal);

		int userLength = at - spaceBeforeUser;
		String user = StringHelper.substring(fromHeader, spaceBeforeUser, userLength);
		address.setUser(user.trim());

		// The host runs from the @ to the next space or the end.
		int spaceAfterHost = fromHeader.indexOf(SPACE, at);
		if( spaceAfterHost == -1 ) {
			spaceAfterHost = fromHeader.length();
		}
		int hostLength = spaceAfterHost - at;
		String host = StringHelper.substring(fromHeader, at + 1, hostLength);
		address.setHost(host.trim());
	}

	/**
	 * Replaces a trailing non-letter character after the personal part (and, if the text
	 * after the personal part starts with the same character, its first occurrence there)
	 * with a space.
	 */
	private static String removeFalseBrackets( String fromHeader, String personal ) {
		if( fromHeader == null ) {
			return null;
		}
		
		// Let's get everything after the "personal" string.
		String fixed = fromHeader.replace( personal, "" ).toLowerCase().trim();
		
		
		boolean hasAtBeginning = false;
		
		// Let's get the last character.
		if( fixed.length() <= 0 ) {
			return fromHeader;
		}
		
		char lastChar = fixed.charAt(fixed.length() - 1);
		
		// If it ends in a letter (a-z), assume it is valid.
		if( lastChar >= LOWER_A_CHAR && lastChar <= LOWER_Z_CHAR ) {
			return fromHeader;
		}
		
		// The same character also opens the text.
		if( lastChar == fixed.charAt(0) ) {
			hasAtBeginning = true;
		}
		
		// Blank out the last occurrence.
		char[] chars = fromHeader.toCharArray();
		for( int x = chars.length - 1; x > 0; x-- ) {
			if( chars[x] == lastChar) {
				chars[x] = SPACE_CHAR;
				break; // only keep first one
			}
		}
		
		if( !hasAtBeginning ) {
			return new String(chars);
		}
		
		// Blank out the first occurrence after the personal part.
		for( int x = personal.length(); x < chars.length; x++ ) {
			if( chars[x] == lastChar) {
				chars[x] = SPACE_CHAR;
				break; // only keep first one
			}
		}
		
		return new String(chars);
	}

	private static void convertBracketedEmailAddress(EA3EmailMessage emailMessage, EA3EmailAddress address,
			String fromHeader, int at, int angleOpen, int angleClose) throws UnsupportedEncodingException,
			ParseException {
		// Everything before the angle bracket is the personal part.
		String personal = StringHelper.substring(fromHeader, 0, angleOpen);
		address.setTitle( decodeWord(dequote(personal.trim()), emailMessage));

		// Blank out unmatched bracket-like characters around the address.
		fromHeader = removeFalseBrackets(fromHeader, personal);
		
		// The user starts after the angle bracket and ends at the @.
		int userLength = at - angleOpen - 1;
		String user = StringHelper.substring(fromHeader, angleOpen + 1, userLength);
		address.setUser(user.trim());
		
		int spaceAfterHost = fromHeader.indexOf(SPACE, at);
		if( ( spaceAfterHost != -1 ) && ( spaceAfterHost < angleClose ) ) {
			angleClose = spaceAfterHost;
		}

		// The host ends at the closing angle bracket or an earlier space.
		int hostLength = angleClose - at - 1;
		String host = StringHelper.substring(fromHeader, at + 1,hostLength);
		address.setHost(host.trim());
	}
	
	public static EA3EmailAddress toEA3EmailAddress( String emailAddress ) throws UnsupportedEncodingException, ParseException {
		return toEA3EmailAddress(null, emailAddress);
	}
	
	private static EA3EmailAddress toEA3EmailAddress(EA3EmailMessage emailMessage, String emailAddress)
			throws UnsupportedEncodingException, ParseException {
		if( emailAddress == null ) {
			return null;
		}

		int at = emailAddress.lastIndexOf(AT);
		int angleOpen = emailAddress.lastIndexOf(LT);
		int angleClose = emailAddress.lastIndexOf(GT);
		
		EA3EmailAddress address = new EA3EmailAddress();

		if( angleOpen == -1 || angleClose == -1 || angleOpen > angleClose ) {
			convertUnbracketedEmailAddress(emailMessage, address, emailAddress, at);
		}

		if( angleOpen != -1 && angleClose != -1 && angleOpen < angleClose ) {
			convertBracketedEmailAddress(emailMessage, address, emailAddress, at, angleOpen, angleClose);
		}

		return address;
	}

	/**
	 * Tells whether a raw line starts a new header. That is either an mbox "From " line, or a name
	 * of printable US-ASCII bytes (33 to 126) followed by a colon. "X-Tag:1" is a header; "
	 * folded" and "Subject : x" are not, because a space (32) comes before the colon. Bytes above
	 * 127 are negative as Java bytes and also fail.
	 */
	private static boolean isHeader(byte[] data) {
		if( data == null || data.length < 3 ) {
			return false;
		}

		// An mbox-style "From " line counts as a header.
		if( ( data.length >= 5 ) && ( ( data[0] == UPPER_F_CHAR )
				&& ( data[1] == LOWER_R_CHAR ) && ( data[2] == LOWER_O_CHAR )
				&& ( data[3] == LOWER_M_CHAR ) && ( data[4] == SPACE_CHAR ) )
		) {
			return true;
		}

		// Header names are US-ASCII (33 - 126), except for colon.
		// Ref: RFC 2822.
		if( !( data[0] >= 33 && data[0] <= 126 ) || data[0] == COLON_CHAR ) {
			return false;
		}

		for( byte dataByte : data ) {
			// Header data doesn't matter, just that we have a colon.
			if( dataByte == COLON_CHAR ) {
				return true;
			}

			if( !( dataByte >= 33 && dataByte <= 126 ) ) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Inserts a missing space after the first colon of each header line; for example, "Subject:Hi"
	 * becomes "Subject: Hi". The line grows by one byte, and setLine keeps the total length in
	 * step. Processing stops at the first empty or blank line, or at a line with no colon.
	 */
	private static void spaceHeaders( EA3EmailMessage emailMessage, EmailData data) throws IOException, MessagingException {
		String thisString;
		byte[] thisLine;

		int len = data.getLines().size();
		for( int i = 0; i < len; i++ ) {
			thisLine = data.getLine(i);
			if( thisLine == null || thisLine.length < 1 ) {
				// End of the headers.
				return;
			}

			// TODO use UTF-8?
			thisString = new String( thisLine , "ISO-8859-1");

			if( !StringHelper.isBlank(thisString) ) {
				
				// Lines starting with "from " are left as they are.
				if( thisString.toLowerCase().startsWith( ReceivedField.RECEIVED_FROM.getName() ) ) {
					// Nothing to do.
				}else{
					// If there is no colon, we can't make any assumptions about
					// modifying the line, so we stop.
					int index = thisString.indexOf(COLON_CHAR);
					if( index < 0 ) {
						return;
					}
					
					// Only fix header names without a space before the colon.
					if( !thisString.substring(0, index).contains(SPACE) ) {
						// Insert a space after the colon if it is missing.
						if( index + 1 < thisString.length() && ( thisString.charAt(index + 1) != SPACE_CHAR ) ) {
							thisString = thisString.substring(0, index) + COLON + SPACE + thisString.substring(index + 1 );
							data.setLine( i, thisString.getBytes( "ISO-8859-1" ) );
							emailMessage.addModification(EA3EmailMessage.Modification.JAVA_HEADER_SPACE);
						}
					}
				}
			}else {			
				// We are out of the headers.
				return;
			}
		}
	}

	// Collects the Subject header (including continuation lines) and decodes it.
	// The parts are appended as they are decoded.
	private static String getDecodedSubjectFromHeaders(EmailData data) throws IOException, MessagingException {
		byte[] thisLine;
		StringBuilder subject = new StringBuilder();

		boolean inSubject = false;
		boolean firstLine = true;
		boolean previousEndsEncoded = false;

		UniversalDetector detector = new UniversalDetector(null);

		for( int index = 0; index < data.getLines().size(); index++ ) {
			thisLine = data.getLine( index );
			if( thisLine == null || thisLine.length == 0 ) {
				// End of headers.
				break;
			}

			// Without a charset argument this uses the platform default charset. The result is
			// used for the header-name checks and as the fallback value when detection finds
			// nothing.
			String thisString = new String( thisLine );

			if( isHeader(thisLine) ) {
				if( thisString.toLowerCase().startsWith("subject:") ) {
					inSubject = true;

					byte[] original = thisLine;

					// thisLine keeps only the value bytes after "subject:".
					int newLength = original.length - "subject:".length();
					thisLine = new byte[newLength];

					System.arraycopy(original, "subject:".length(), thisLine, 0, newLength);

					thisString = thisString.substring( "subject:".length() );
				} else if( inSubject ) {
					// Stop processing once the subject ends (i.e. handle
					// multiple subjects).
					inSubject = false;
					break;
				}
			}

			if( inSubject ) {
				// Detect the charset of the raw bytes.
				String subjectPart = null;

				// Detection runs per line, and the detector is reset after each line so one line's
				// guess does not carry into the next.
				detector.handleData(thisLine, 0, thisLine.length);
				detector.dataEnd();

				String charset = detector.getDetectedCharset();
				if (charset != null) {
					subjectPart = new String(thisLine, charset);
				} else {
					subjectPart = thisString;
				}

				// Reset detector.
				detector.reset();

				subjectPart = subjectPart.trim();

				// Tests if part of subject is encoded.
				boolean startsEncoded = false;

				if( subjectPart.length() > 2 )
				{
					// Only a part that starts with "=?" is normalised. For example,
					// "=?UTF--8?Q?x?=" and "=?utf-8*en?Q?x?=" both become "=?utf-8?Q?x?=". The
					// pattern needs at least one dash after "utf" and drops anything before the
					// next '?'.
					if( subjectPart.substring(0, 2).equals(RFC2047_START) ) {
						startsEncoded = true;

						// Normalize the UTF-8 charset name.
						subjectPart = ALTERNATE_UTF8.matcher( subjectPart )
								.replaceAll("=?utf-8?");
					}
				}

				if( firstLine ) {
					firstLine = false;
				} else {
					// Only parts that join an encoded word to an encoded word are not separated.
					if( !startsEncoded || !previousEndsEncoded ) {
						subject.append(SPACE);
					}
				}

				// No message is passed, so decoding failures in the subject are not recorded as
				// modifications.
				subject.append( decodeString(subjectPart, null) );
				previousEndsEncoded = subjectPart.endsWith(RFC2047_END);
			}
		}

		// Trim subject.
		return subject.toString().trim();
	}

	/**
	 * Joins each continuation line onto the line before it, so every header ends up on one line. A
	 * line is a continuation when isHeader rejects it, which includes every whitespace-led line.
	 * For example, "Subject: a" followed by " b" becomes "Subject: a b". The first line is never
	 * merged, and the scan ends at the first line shorter than two bytes.
	 */
	static void singleUpHeaders(EA3EmailMessage emailMessage, EmailData data)
			throws IOException, MessagingException {
		byte[] thisLine;
		byte[] prevLine;
		int origSize = data.length();

		for( int index = 0; index < data.getLines().size(); index++ ) {
			thisLine = data.getLine( index );
			if( thisLine == null || thisLine.length < 2 ) {
				// End of the headers.
				break;
			}

			if( index == 0 ) {
				// Skip first line.
				continue;
			} else if( !isHeader(thisLine) ) {
				// Need to combine with previous line.
				prevLine = data.getLine( index - 1 );

				byte[] newLine = new byte[thisLine.length + prevLine.length];
				System.arraycopy(prevLine, 0, newLine, 0, prevLine.length);
				System.arraycopy(thisLine, 0, newLine, prevLine.length, thisLine.length);

				data.setLine( index - 1, newLine );
				data.removeLine(index);

				// Steps back so the merged line is tested again against the line that now follows
				// it.
				index--;
			}
		}

		// Joining only drops line breaks, so the total byte count must not change. Any difference
		// aborts the load.
		if( origSize != data.length() ) {  
			throw new MessagingException( "The message modification failed." );  
		}
	}

	/**
	 * This is the primary method for fixing multipart boundaries.
	 * 
	 * @param emailMessage
	 * @param emailData
	 * @throws java.io.UnsupportedEncodingException
	 * @throws MessagingException
	 */
	private static void fixMultipartBoundaries(EA3EmailMessage emailMessage, EmailData emailData) throws java.io.UnsupportedEncodingException, MessagingException {
		int length = emailData.getLines().size();
		byte[] line;

		Stack<String> boundaries = new Stack<String>();
		// The rewrite of each enclosing boundary, or null where it was left as it is.
		Stack<byte[]> modifiedBoundaries = new Stack<byte[]>();

		byte[] modifiedBoundary = null;
		byte[] currentBoundary = null;
		byte[] currentBoundaryEnd = null;

		boolean modifyBoundary = false;

		for( int lineIndex = 0; lineIndex < length; lineIndex++ ) {
			line = emailData.getLine(lineIndex);

			if( matchesText(line, 0, CONTENT_TYPE_MULTIPART_BYTE, true) ) {
				byte[] newBoundary = null;
				boolean isFirstLine = true;
				int newBoundaryStart = 0;

				// The enclosing boundary is saved so it can be restored when the nested multipart
				// closes.
				if( currentBoundary != null ) {
					boundaries.push(new String(currentBoundary, "ISO-8859-1"));
					modifiedBoundaries.push(modifyBoundary ? modifiedBoundary : null);
				}

				while( line != null && line.length > 0 ) {
					if( isFirstLine ) {
						isFirstLine = false;
					} else {
						// If it is a space, it is a continuation.
						if( !Character.isWhitespace(line[0]) ) {
							// It's not a continuation at all: bail.
							break;
						}
					}

					int pos = 0;
					while( pos < line.length ) {
						if( !matchesText(line, pos, BOUNDARY, true) ) {
							pos = pos + 1;
							continue;
						}

						newBoundaryStart = pos + BOUNDARY.length();

						// This line might span into another line.
						line = checkForLineContinuationAndAppend(emailData, line, lineIndex);

						if( newBoundaryStart < line.length ) {
							if( line[newBoundaryStart] == DOUBLE_QUOTE_CHAR ) {
								// newBoundaryStart moves past the leading DOUBLE_QUOTE_CHAR, so a
								// rewrite below lands on the value inside the quotes.
								newBoundary = extractBoundary(line, ++newBoundaryStart, true);
							} else {
								newBoundary = extractBoundary(line, newBoundaryStart, false);
							}
						}
						break;
					}

					// Moves over whitespace-led continuation lines of the header until a boundary
					// is found. lineIndex is left on the last line read, so the outer loop does
					// not scan those lines again.
					if( newBoundary == null ) {
						lineIndex = lineIndex + 1;
						if( lineIndex < emailData.getLines().size() ) {
							line = emailData.getLine(lineIndex);
						} else {
							break;
						}
					} else {
						break;
					}
				}

				// A multipart Content-Type with no "boundary=" in the header or its continuation
				// lines aborts the whole load.
				if( newBoundary == null ) {
					throw new MessagingException("RFC 2046 requires a multipart to have a boundary.");
				}

				currentBoundary = new byte[newBoundary.length];
				System.arraycopy( newBoundary, 0, currentBoundary, 0, newBoundary.length );

				// The end marker is the boundary followed by "--".
				currentBoundaryEnd = new byte[currentBoundary.length + BOUNDARY_END.length];
				// For example, boundary "abc" gives the end marker "abc--".
				System.arraycopy(currentBoundary, 0, currentBoundaryEnd, 0, currentBoundary.length);
				System.arraycopy(BOUNDARY_END, 0, currentBoundaryEnd, currentBoundary.length, BOUNDARY_END.length);

				boolean hasInvalidChars = false;
				boolean containsBoundary = false;

				// Replace characters outside the accepted set with '_'.
				modifiedBoundary = null;
				for( int i = 0; i < newBoundary.length; i++ ) {
					int b = newBoundary[i];
					// Accepted boundary bytes are '*' through 'Z' (digits and punctuation such as
					// '-', '.', '=', '?'), 'a' through 'z', '_', '(' and ')'. Anything else, such
					// as a space or any byte above 127 (negative as a Java byte), becomes '_'. The
					// length stays the same so the boundary can be overwritten in place.
					if( !( b >= (byte) '*' && b <= (byte) 'Z' ) && !( b == (byte) '_' )
							&& !( b >= (byte) 'a' && b <= (byte) 'z' ) && !( b == (byte) '(' )
							&& !( b == (byte) ')' ) ) {
						if( modifiedBoundary == null ) {
							modifiedBoundary = new byte[newBoundary.length];
							System.arraycopy(newBoundary, 0, modifiedBoundary, 0, modifiedBoundary.length);
						}

						// Keep the length of the boundary the same.
						modifiedBoundary[i] = '_';

						// Record the modification only once.
						if( !hasInvalidChars ) {
							hasInvalidChars = true;
							emailMessage.addModification(EA3EmailMessage.Modification.JAVA_BOUNDARY_CHARACTERS);
						}
					}
				}

				if( modifiedBoundary == null ) {
					modifiedBoundary = newBoundary;
				}

				// A boundary equal to one of the enclosing boundaries on the stack is handled the
				// same way as one with bad characters.
				containsBoundary = boundaries.contains(new String(modifiedBoundary, "ISO-8859-1"));

				if( !hasInvalidChars && !containsBoundary ) {
					// Looks okay - just go.
				} else {
					modifyBoundary = true;

					// A duplicate boundary gets its last character replaced with a letter that makes it unique.
					if( containsBoundary ) {
						// Only the last byte is varied, from 'A' to 'Z'. If all 26 variants
						// already name an enclosing boundary, the whole load fails.
						int y = modifiedBoundary.length - 1;
						boolean boundaryFixed = false;

						for( int x = UPPER_A_CHAR; x <= UPPER_Z_CHAR; x++ )
						{
							modifiedBoundary[y] = (byte) x;
							if( !boundaries.contains(new String(modifiedBoundary, "ISO-8859-1")) ) {
								boundaryFixed = true;
								break;
							}
						}

						if( boundaryFixed ) {
							emailMessage.addModification(EA3EmailMessage.Modification.RFC_2046_5_1_1_BOUNDARY_DUPLICATE);
						} else {
							throw new MessagingException("The duplicate boundaries could not be fixed.");
						}
					}

					// Put modifiedBoundary back into line, by overwriting the previous data.
					System.arraycopy( modifiedBoundary, 0, line, newBoundaryStart, modifiedBoundary.length );

					// The line is changed in place and keeps its byte count, because
					// modifiedBoundary is as long as the boundary it replaces.
					emailData.setLine(lineIndex, line);
				}
			} else if( modifyBoundary && ( currentBoundary != null ) ) {
				// Body lines of the form "--" plus the original boundary get the same rewrite, so
				// the delimiters keep matching the rewritten header. The match is a prefix match,
				// so a closing "--boundary--" is rewritten too, after it is recognised here.
				boolean isEnd = matchesText(line, BOUNDARY_START.length, currentBoundaryEnd, false);
				if( matchesText(line, BOUNDARY_START.length, currentBoundary, false) ) {
					// Overwrite the boundary in the delimiter line.
					System.arraycopy( modifiedBoundary, 0, line, BOUNDARY_START.length, modifiedBoundary.length );

					emailData.setLine(lineIndex, line);
				}

				// Revert back to previous (or no boundary) when we hit the end boundary marker.
				if( isEnd ) {
					modifyBoundary = false;
					modifiedBoundary = null;

					if( boundaries.size() > 0 ) {
						currentBoundary = boundaries.pop().getBytes("ISO-8859-1");
						currentBoundaryEnd = (new String(currentBoundary, "ISO-8859-1") + "--").getBytes("ISO-8859-1");
						modifiedBoundary = modifiedBoundaries.pop();
						modifyBoundary = modifiedBoundary != null;
					} else {
						currentBoundary = null;
					}
				}
			}
		}
	}

	/**
	 * For example, 'boundary="ab;cd"; x' gives "ab;cd", because a quoted value ends at the closing
	 * quote. 'boundary=abc; x' gives "abc". An unquoted value ends only at ';' or the end of the
	 * line, so trailing spaces stay. A quoted value with no closing quote runs to the first ';' or
	 * the end of the line.
	 */
	static byte[] extractBoundary( byte[] buffer, int index, boolean hasQuotes ) throws java.io.UnsupportedEncodingException {
		int end;
		String boundary = new String( buffer, "ISO-8859-1" );

		// The boundary ends at the next semicolon or the end of the line.
		int possibleEnd = boundary.indexOf(SEMICOLON, index);
		if( possibleEnd < 0 ) {
			end = boundary.length();
		} else {
			end = possibleEnd;
		}

		if( hasQuotes ) {
			// A quoted boundary ends at the closing quote.
			possibleEnd = boundary.indexOf(DOUBLE_QUOTE_CHAR, index);
			if( possibleEnd < 0 ) {
				// Do nothing, and just take the whole thing...
			} else {
				end = possibleEnd;
			}

			return boundary.substring(index, end).getBytes( "ISO-8859-1" );
		}

		boundary = boundary.substring(index, end);

		return boundary.getBytes( "ISO-8859-1" );
	}

	/**
	 * Appends the following tab-indented continuation lines (without the tab) to the line.
	 * 
	 * @param emailData
	 * @param line
	 * @param lineIndex
	 * @return
	 */
	private static byte[] checkForLineContinuationAndAppend(EmailData emailData, byte[] line, int lineIndex) {
		byte[] result = line;

		byte[] earlyFollowingLine;
		if( lineIndex + 1 < emailData.getLines().size() ) {
			lineIndex = lineIndex + 1;
			earlyFollowingLine = emailData.getLine( lineIndex );
		} else {
			earlyFollowingLine = null;
		}

		// Keep going while the next line is a continuation of the previous line.
		byte[] followingLine = earlyFollowingLine;
		// Only tab-led lines count as continuations; space-led lines are not joined. The joined
		// lines also stay in emailData. Nothing separates the joined text, so "...mixed;" plus
		// "\tboundary=x" gives "...mixed;boundary=x".
		while( followingLine != null && followingLine.length > 0 && '\t' == followingLine[0] ) {
			followingLine = Arrays.copyOfRange(followingLine, 1, followingLine.length);

			result = ArrayUtils.addAll(result, followingLine);

			if( lineIndex + 1 < emailData.getLines().size() ) {
				lineIndex = lineIndex + 1;
				followingLine = emailData.getLine( lineIndex );
			} else {
				followingLine = null;
			}

		}

		return result;
	}

	private static boolean matchesText(byte[] line, int startPos, String text, boolean caseInsensitive)
			throws UnsupportedEncodingException {
		if( text == null ) {
			return matchesText(line, startPos, new byte[0], caseInsensitive);
		}

		return matchesText(line, startPos, text.getBytes("ISO-8859-1"), caseInsensitive);
	}

	/**
	 * This is a helper method that is used to determine that if the data in a buffer starting at the startPos matches a
	 * given text string.
	 * 
	 * @param line
	 * @param startPos
	 * @param text
	 * @param caseInsensitive
	 * @return
	 */
	private static boolean matchesText(byte[] line, int startPos, byte[] text, boolean caseInsensitive) {
		// A null text matches only a null or empty line.
		if( text == null ) {
			if( line == null || line.length == 0 ) {
				return true;
			} else {
				return false;
			}
		} else if( line.length - startPos < text.length ) {
			// If the text will not fit into the data, there can be no match.
			return false;
		}

		for( int x = 0; x < text.length; x++ ) {
			int lineValue = line[startPos + x];
			int textValue = text[x];

			// Case folding covers ASCII A to Z only.
			if( caseInsensitive ) {
				if( lineValue >= UPPER_A_CHAR && lineValue <= UPPER_Z_CHAR ) {
					lineValue = lineValue + 32;
				}
				if( textValue >= UPPER_A_CHAR && textValue <= UPPER_Z_CHAR ) {
					textValue = textValue + 32;
				}
			}

			if( lineValue != textValue ) {
				return false;
			}
		}

		return true;
	}

	// Strips surrounding double quotes; returns null when nothing is left.
	private static String dequote(String str) {
		if( str == null ) {
			return null;
		}

		int start = 0, end = str.length();

		if( end < 1 ) { return null; }
		// For example, "\"Jane\"" gives Jane and "\"\"" gives null. A single '"', or any other
		// two-character string, is returned unchanged.
		if( end <= 2 ) { return ( str.equals("\"\"") ) ? null : str; }

		if( str.charAt(0) == DOUBLE_QUOTE_CHAR ) { start = 1; }
		if( str.charAt(end - 1) == DOUBLE_QUOTE_CHAR ) { end -= 1; }

		if( ( end - start ) < 1 ) { return null; }
		return str.substring(start, end);
	}
	
	/**
	 * Takes the MTA name from a parenthesised group. That is the last group between " by " and "
	 * with ", or, when there is no " with ", the first group after " by ". For example, "from a by
	 * mx.example.com (smtpd-1) with ESMTP" gives "smtpd-1". A '<' or '>' met first gives nothing.
	 * So does a one-character result, an IPv4 or IPv6 literal (braces and square brackets
	 * ignored), or an exact time-zone ID such as "UTC".
	 */
	public static Optional<String> parseMtaFromReceivedHeader(String headerValue) { 
		Optional<String> mta = Optional.absent();
		
		Matcher cleanUpWhitespace = WHITESPACE_AND_TAB.matcher(headerValue);
		// Tabs and Unicode space characters become plain spaces so that " with " and " by " can be
		// found.
		headerValue = cleanUpWhitespace.replaceAll( " " );

        int indexOfWith = headerValue.indexOf( " with ");
        int indexOfBy = headerValue.indexOf( " by ");

        if( indexOfWith != -1 ) {
            int stop = Math.max(indexOfBy, 0);
            
            boolean foundParentheses = false;
            int insideParentheses = 0;            
            StringBuilder textInsideParentheses = new StringBuilder();

            // Walk backwards from indexOfWith to indexOfBy.
            for( int i = indexOfWith; i > stop && (!foundParentheses || insideParentheses > 0); i-- ) { 
                char current = headerValue.charAt( i );

                if( '<' == current || '>' == current ) {
                    // A '<' or '>' exists before finding a matching sequence of parenthesis.
                    // Parenthesis used for emailing purposes break things, so ignore it all.
                    textInsideParentheses.setLength( 0 );
                    foundParentheses = false;
                    break;
                }
                
                if( '(' == current ) {
                    --insideParentheses;
                }                

                if( insideParentheses > 0 ) {
                    textInsideParentheses.append( current );
                }                

                if( ')' == current ) {
                    foundParentheses = true;
                    ++insideParentheses;
                }
            }

            if( textInsideParentheses.length() > 1 ) {
                mta = Optional.of( textInsideParentheses.reverse().toString() );
            }
        }else if( indexOfBy != -1 ){
            int stop = headerValue.length();
            
            boolean foundParentheses = false;
            int insideParentheses = 0;            
            StringBuilder textInsideParentheses = new StringBuilder();

            // Walk forwards from indexOfBy to the end of the line.  
            for( int i = indexOfBy; i < stop && (!foundParentheses || insideParentheses > 0); i++ ) { 
                char current = headerValue.charAt( i );
                if( '<' == current || '>' == current ) {
                    // A '<' or '>' exists before finding a matching sequence of parenthesis.
                    // Parenthesis used for emailing purposes break things, so ignore it all.
                    textInsideParentheses.setLength( 0 );
                    foundParentheses = false;
                    break;
                }
                
                if( ')' == current ) {
                    --insideParentheses;
                }                

                if( insideParentheses > 0 ) {
                    textInsideParentheses.append( current );
                }                

                if( '(' == current ) {
                    foundParentheses = true;
                    ++insideParentheses;
                }
            }

            if( textInsideParentheses.length() > 1 ) {
                mta = Optional.of( textInsideParentheses.toString() );
            }
        }        
            
        if( mta.isPresent() ) {
            // Cannot have an IP address as the parsed MTA name. This
            // will also strip out reverse IP lookups.
            final String couldBeAnIpAddress = mta.get().replace("{", "").replace("}", "").replace("[", "").replace("]", "");
            if( InetAddresses.isInetAddress( couldBeAnIpAddress ) )
			{
                 mta = Optional.absent();
            } else {
			
	            // Cannot have time zone information as part of the MTA name. This
				// filters that out.
				for( String id : TimeZone.getAvailableIDs() ) {
				    if( id.equals( mta.get() ) ) {
						mta = Optional.absent();
				        break;
				    }
				}
			}
        }
                
		return mta;
	}

	public static Optional<String> parseMtaFromRawEmail( byte[] raw ) throws IOException, MessagingException {
		EA3EmailMessage message = load( null, raw );
		
		// Use the last (oldest) Received header.
		String[] values = message.getMimeMessage().getHeader(EmailHeader.HEADER_RECEIVED.getName());
		if (values != null && values.length > 0) {
			return parseMtaFromReceivedHeader( values[values.length-1] );
		}
				
		return Optional.absent();
	}
	
	/**
	 * Returns null unless parseReceivedHeaderSenderHost accepts the header.
	 */
	public static String getHostFromReceivedHeaderValue( String receivedHeaderValue ) {
        ReceivedHeader receivedHeader = new ReceivedHeader();
        setReceivedHeaderSenderHost( receivedHeader, receivedHeaderValue );
        return receivedHeader.getFromDomain();
    }

	/**
	 * Holds the message as byte lines so the repair steps can edit, join or drop lines. length is
	 * the sum of the stored line bytes and is kept in step by setLine, addLine and removeLine.
	 * toByteArray adds two bytes per line, so lines of 10, 0 and 5 bytes give a 21-byte array.
	 */
	private static class EmailData {
		private final List<byte[]> lines;
		private int length;

		public EmailData( byte[] data ) throws IOException {
			if( data == null || data.length < 1 ) {
				throw new IOException( "The email data must be defined." );
			}

			// The capacity is an estimate from AVG_LINE_LENGTH; for example, 8000 bytes gives 100
			// lines. Under 80 bytes it starts at 0, which ArrayList accepts.
			lines = new ArrayList<byte[]>( data.length / AVG_LINE_LENGTH );
			byte[] buffer;

			ByteStreamReader reader = null;
			length = 0;
			
			try {
				reader = new ByteStreamReader(new ByteArrayInputStream(data));

				while( ( buffer = reader.readLine() ) != null ) {
					addLine(buffer);
				}

			} finally {
				if( reader != null ) {
					reader.close();
				}
			}
		}

		/**
		 * Returns the live list. Callers re-read its size because lines are removed while they
		 * scan.
		 */
		public List<byte[]> getLines() {
			return lines;
		}

		public byte[] toByteArray() {
			int s = lines.size();
			// With no lines or no bytes at all, null is returned instead of an array.
			if( s < 1 || length < 1 ) { 
				return null; 
			}

			// Each line gets a CRLF appended.
			byte[] data = new byte[length + (s * 2)];
			int pos = 0;
			for( int i = 0; i < s; i++ ) {
				byte[] line = lines.get(i);
				System.arraycopy(line, 0, data, pos, line.length);

				pos += line.length;

				data[pos++] = CR_CHAR;
				data[pos++] = LF_CHAR;
			}
			
			return data;
		}

		/**
		 * Returns the stored array itself, so edits to it change the message even before setLine
		 * is called.
		 */
		public byte[] getLine( int index ) {
			return lines.get(index);
		}

		public void setLine( int index, byte[] line ) {
			int oldLength = lines.get(index).length;
			lines.set(index, line);
			length = length + line.length - oldLength;
		}

		public void addLine(byte[] line) {
			lines.add(line);
			length = length + line.length;
		}

		public void removeLine( int index ) {
			byte[] line = lines.remove(index);
			length = length - line.length;
		}

		public int length() {
			return length;
		}
	}

	/**
	 * Values parsed from one Received header; any of them may stay null.
	 */
	private static class ReceivedHeader {
		private String fromDomain;
		private String fromIpAddress;
		private String forEA3EmailAddress;
		private Date receivedDateTime;

		public ReceivedHeader() {
		}

		public String getFromDomain() {
			return fromDomain;
		}

		public void setFromDomain(String fromDomain) {
			this.fromDomain = fromDomain;
		}

		public String getFromIpAddress() {
			return fromIpAddress;
		}

		public void setFromIpAddress(String fromIpAddress) {
			this.fromIpAddress = fromIpAddress;
		}

		public String getForEA3EmailAddress() {
			return forEA3EmailAddress;
		}

		public void setForEA3EmailAddress(String forEA3EmailAddress) {
			this.forEA3EmailAddress = forEA3EmailAddress;
		}

		public Date getReceivedDateTime() {
			return receivedDateTime;
		}

		public void setReceivedDateTime(Date receivedDateTime) {
			this.receivedDateTime = receivedDateTime;
		}
	}

	// From RFC 2045, section 6.1.
	private enum TransferEncoding {
		/**
		 * Names are compared ignoring case.
		 */
		SEVEN_BIT("7bit"), EIGHT_BIT("8bit"), BASE64( "base64" ), BINARY("binary" ), QUOTED_PRINTABLE( "quoted-printable" );
		private final String encoding;

		TransferEncoding(String encoding) {
			this.encoding = encoding;
		}

		public String getName() {
			return encoding;
		}
	}
	
}
