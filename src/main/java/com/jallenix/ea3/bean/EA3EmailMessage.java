/*
 * Wraps one parsed MimeMessage together with its id, sender, md5 string, decoded subject and the
 * set of Modification flags recorded against it. Flags accumulate through addModification or
 * arrive as a whole set through setModifications. The other members are plain accessors.
 */
package com.jallenix.ea3.bean;

import com.jallenix.java.util.UUID;

import java.io.Serializable;
import java.util.EnumSet;

import javax.mail.internet.MimeMessage;

public class EA3EmailMessage implements Serializable {
	private static final long serialVersionUID = 9816219517220L;
	/**
	 * Each constant labels a change recorded for the message, named after the standard section or
	 * software it relates to; the enum itself only labels them.
	 */
	public enum Modification {
		RFC_2046_5_1_1_BOUNDARY_DUPLICATE,
		RFC_2045_6_1_TRANSFER_ENCODING_INVALID,
		RFC_2045_5_1_CONTENT_TYPE_INVALID,
		RFC_2047_2_ENCODING,
		RFC_2822_3_6_2_ORIGINATOR_MULTIPLE,
		RFC_822_5_1_DATE_FORMAT, 
		JAVA_TIMEZONE_ROUND,
		JAVA_DASHES_IN_PREAMBLE,
		JAVA_BOUNDARY_CHARACTERS,
		JAVA_HEADER_SPACE,
		SENDMAIL_FROM_ADDRESS_BRACKET,
		SENDMAIL_FROM_ADDRESS_COMMA_SPLIT,
		SENDMAIL_FROM_ADDRESS_TRAILING_QUOTE,		
		EDS_CONTENT_TYPE_HTML_CONTENT,
		EDS_CONTENT_TYPE_CLEAN
	}
	
	/** Not serializable, so it is left out when the bean is stored. */
	private transient MimeMessage mimeMessage;
	private UUID uuid;
	private EA3EmailAddress senderAddress;
	private String md5;
	/**
	 * Stays null until a flag is added or a set is supplied, so getModifications may return null.
	 */
	private EnumSet<Modification> modifications;
	private String decodedSubject;
	
	public EA3EmailMessage() {
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	
	public UUID getUuid() {
		return uuid;
	}

	public void setMimeMessage(MimeMessage mimeMessage) {
		this.mimeMessage = mimeMessage;
	}
	
	public MimeMessage getMimeMessage() {
		return mimeMessage;
	}

	public void setSenderAddress(EA3EmailAddress sender) {
		this.senderAddress = sender;
	}

	public EA3EmailAddress getSenderAddress() {
		return this.senderAddress;
	}
	
	public void setModifications(EnumSet<Modification> modifications) {
		this.modifications = modifications;
	}
	
	/**
	 * Creates the set on first use. Adding a flag already present leaves the set unchanged, and a
	 * set given to setModifications is changed in place.
	 */
	public void addModification(Modification modification) {
		if (modifications == null) {
			modifications = EnumSet.of(modification);
		} else {
			modifications.add(modification);
		}
	}
	
	public EnumSet<Modification> getModifications() {
		return modifications;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDecodedSubject() {
		return decodedSubject;
	}

	public void setDecodedSubject(String decodedSubject) {
		this.decodedSubject = decodedSubject;
	}
}
