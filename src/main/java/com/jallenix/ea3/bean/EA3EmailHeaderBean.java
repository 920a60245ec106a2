/*
 * Extends the base bean with parsed header values. These are the sender, reply-to and recipient
 * addresses, sent and arrival dates, the message id, content and MIME headers, mailer and X-
 * fields, a spam flag, and Twitter and Facebook detail objects. Apart from the X-header accessors,
 * all members are plain getters and setters. Arbitrary X-headers live in one map whose keys are
 * lowercased on both write and read, which makes lookups by name case-insensitive.
 */
package com.jallenix.ea3.bean;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EA3EmailHeaderBean extends EA3EmailBean {
	private static final long serialVersionUID = 685716549558L;
	private EA3EmailAddress senderAddress;
	private EA3EmailAddress replyToAddress;
	private EA3EmailAddress[] toAddresses;
	private Date eaDateArrived;
	private Date dateSent;
	/**
	 * Typed as an address, so it carries title, user and host parts instead of a single string.
	 */
	private EA3EmailAddress messageId;
	private String contentType;
	private String contentLanguage;
	private String mimeVersion;
	private String xMailerVersion;
	private String xMailer;
	private EA3EmailAddress xSender;
	private String xCampaign;
	private String xSpamScore;
	/**
	 * Keys are lowercase when entered through addXHeader.
	 */
	private Map<String,String> xheaders = new HashMap<String, String>();
	private String threadIndex;
	private boolean spam;
	/**
	 * Both detail objects exist from construction, so their getters return non-null until a setter
	 * replaces them.
	 */
	private TwitterInfo twitterInfo = new TwitterInfo();
	private FacebookInfo facebookInfo = new FacebookInfo();

	
	public EA3EmailHeaderBean() {
	}
	
	public boolean isSpam() {
		return spam;
	}

	public void setSpam(boolean spam) {
		this.spam = spam;
	}

	public void setSenderAddress(EA3EmailAddress senderAddress) {
		this.senderAddress = senderAddress;
	}
	
	public EA3EmailAddress getSenderAddress() {
		return senderAddress;
	}

	public void setReplyToAddress(EA3EmailAddress replyToAddress) {
		this.replyToAddress = replyToAddress;
	}
	
	public EA3EmailAddress getReplyToAddress() {
		return replyToAddress;
	}

	public void setToAddresses(EA3EmailAddress[] ea3EmailAddresses) {
		this.toAddresses = ea3EmailAddresses;
	}
	
	public EA3EmailAddress[] getToAddresses() {
		return toAddresses;
	}

	public void setEADateArrived(Date date) {
		this.eaDateArrived = date;
	}
	
	public Date getEADateArrived() {
		return eaDateArrived;
	}

	public void setDateSent(Date dateSent) {
		this.dateSent = dateSent;
	}
	
	public Date getDateSent() {
		return dateSent;
	}

	public void setXMailerVersion(String xMailerVersion) {
		this.xMailerVersion = xMailerVersion;
	}
	
	public String getXMailerVersion() {
		return xMailerVersion;
	}

	public void setXMailer(String xMailer) {
		this.xMailer = xMailer;
	}
	
	public String getXMailer() {
		return xMailer;
	}

	public void setXSender(EA3EmailAddress xSender) {
		this.xSender = xSender;
	}
	
	public EA3EmailAddress getXSender() {
		return xSender;
	}

	public void setThreadIndex(String threadIndex) {
		this.threadIndex = threadIndex;
	}
	
	public String getThreadIndex() {
		return threadIndex;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setContentLanguage(String contentLanguage) {
		this.contentLanguage = contentLanguage;
	}
	
	public String getContentLanguage() {
		return contentLanguage;
	}

	public void setMessageId(EA3EmailAddress messageId) {
		this.messageId = messageId;
	}
	
	public EA3EmailAddress getMessageId() {
		return messageId;
	}

	public void setMimeVersion(String mimeVersion) {
		this.mimeVersion = mimeVersion;
	}
	
	public String getMimeVersion() {
		return mimeVersion;
	}

	public void setTwitterInfo(TwitterInfo twitterInfo) {
		this.twitterInfo = twitterInfo;
	}
	
	public TwitterInfo getTwitterInfo() {
		return twitterInfo;
	}
	
	public void setFacebookInfo(FacebookInfo facebookInfo) {
		this.facebookInfo = facebookInfo;
	}

	public FacebookInfo getFacebookInfo() {
		return facebookInfo;
	}	
	
	public String getXCampaign() {
		return xCampaign;
	}

	public void setXCampaign(String xCampaign) {
		this.xCampaign = xCampaign;
	}

	public String getXSpamScore() {
		return xSpamScore;
	}

	public void setXSpamScore(String xSpamScore) {
		this.xSpamScore = xSpamScore;
	}

	/**
	 * Returns the live map: entries put into it directly skip the lowercasing that getXHeader
	 * relies on.
	 */
	public Map<String,String> getXHeaders() {
		return xheaders;
	}

	/**
	 * Example: after addXHeader("X-Foo", "1"), both getXHeader("x-foo") and getXHeader("X-FOO")
	 * return "1". A null name throws NullPointerException.
	 */
	public String getXHeader(String name){
		return xheaders.get(name.toLowerCase());
	}
	
	/**
	 * A later call with the same name, in any letter case, replaces the earlier value.
	 */
	public void addXHeader(String name, String value){
		this.xheaders.put(name.toLowerCase(), value);
	}
}
