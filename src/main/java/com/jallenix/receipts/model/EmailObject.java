/*
 * Carries one email's metadata, bodies and attachments, the data that receipts are built from.
 * Most members are plain holders; the exceptions normalize input on the way in: one leading dot is
 * dropped from file names and email ids, bodies are trimmed, and header names are compared without
 * regard to case. getToAddressHash derives a recipient hash from whichever of the plain address or
 * the stored hash is present.
 */
package com.jallenix.receipts.model;

import com.jallenix.ea3.bean.EA3EmailContentBean;
import com.jallenix.java.helper.MessageDigestHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * Represents an email object.
 */
public final class EmailObject {

    /**
     * Stores all the email headers, making the key case insensitive.
     */
    private Map<String, String> headers = new CaseInsensitiveMap();

    /**
     * filename, emailId and userId start as empty strings, not null.
     */
    private String filename = "";

    private String emailId = "";

    private String userId = "";

    private String toAddress;

    // User Friendly Name
    private String fromTitle;

    private String fromAddress;

    private String fromDomain;

    // First Name Last Name
    private String fromName;

    /**
     * Holds the moment this object was created until setSentAt replaces it.
     */
    private Date sentAt = new Date();

    private String subject;

    private String htmlBody;

    private String textBody;

    private String headerMatchKey;

    private String headerMatchValue;

    private ArrayList<EA3EmailContentBean.EA3EmailAttachment> attachments;

    private String emailMessageId;

    private String unrollMeAddressHash;

    /**
     * Because the map ignores case, "Subject" and "SUBJECT" share one entry and the later call
     * wins.
     */
    public void addHeader(String key, String value){
        headers.put(key,value);
    }

    /**
     * Returns the live map, so changes the caller makes show up in this object.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Only one leading dot is removed: ".a.eml" becomes "a.eml" and "..a" becomes ".a"; null is
     * stored as null.
     */
    public void setFilename(String filename) {
        if (filename != null && filename.startsWith(".")) {
            filename = filename.substring(1);
        }
        this.filename = filename;
    }

    public String getEmailMessageId() { return emailMessageId; }

    public void setEmailMessageId(String emailMessageId) { this.emailMessageId = emailMessageId; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    public String getHtmlBody() {
        return htmlBody;
    }

    /**
     * A null body is ignored and leaves the previous value in place, so it cannot clear the field;
     * the same holds for setTextBody.
     */
    public void setHtmlBody(final String htmlBody) {
        if (htmlBody != null) this.htmlBody = htmlBody.trim();
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(final String textBody) {
        if (textBody != null) this.textBody = textBody.trim();
    }

    public String getEmailId() {
        return emailId;
    }

    /**
     * Same single-dot stripping as setFilename but with no null check, so a null id throws
     * NullPointerException.
     */
    public void setEmailId(String emailId) {
        if (emailId.startsWith(".")) {
            emailId = emailId.substring(1);
        }
        this.emailId = emailId;
    }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getUnrollMeAddressHash() { return unrollMeAddressHash; }

    public void setUnrollMeAddressHash(String unrollMeAddressHash) { this.unrollMeAddressHash = unrollMeAddressHash; }

    /**
     * The MD5 of the plain address wins when one is set; otherwise the stored hash is returned as
     * is, and with neither the result is an empty string, never null.
     */
    public String getToAddressHash() {
        if(getToAddress() != null) {
            return MessageDigestHelper.md5(getToAddress());
        } else if(unrollMeAddressHash != null) {
            return unrollMeAddressHash;
        } else {
            return "";
        }
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getFromTitle() { return fromTitle; }

    public void setFromTitle(String fromTitle) { this.fromTitle = fromTitle; }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromDomain() {
        return fromDomain;
    }

    public void setFromDomain(String fromDomain) {
        this.fromDomain = fromDomain;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    public String getHeaderMatchKey() {
        return headerMatchKey;
    }

    public void setHeaderMatchKey(String header) {
        this.headerMatchKey = header;
    }

    public String getHeaderMatchValue() {
        return headerMatchValue;
    }

    public void setHeaderMatchValue(String headerValue) {
        this.headerMatchValue = headerValue;
    }

    public ArrayList<EA3EmailContentBean.EA3EmailAttachment> getAttachments() { return attachments; }

    public void setAttachments(ArrayList<EA3EmailContentBean.EA3EmailAttachment> attachments) { this.attachments = attachments; }
}
