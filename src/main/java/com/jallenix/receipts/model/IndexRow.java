/*
 * Holds one index record for a processed email: its source and addresses, the parser used, and the
 * processing status with any exception class and message. Most accessors are plain. The free-text
 * setters cut their input to at most 256 characters, and getHeaderValue hides the header value
 * when the matched header is the subject.
 */
package com.jallenix.receipts.model;

import java.util.Date;

/**
 * Represents an index record for a receipt.
 */
public class IndexRow {

    private long id;

    private long receiptId;

    private String rowKey;

    private String filename;

    private String fromAddress;

    private String fromDomain;

    private Date sentAt;

    private int status;

    private String exceptionClass;

    private String statusMessage;

    private String subject;

    private String headerKey;

    private String headerValue;

    private String originalLocation;

    private String emlId;

    private String acctId;

    private String parser;

    private Date inserted;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(long receiptId) {
        this.receiptId = receiptId;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * No length limit is applied here, unlike the status message, subject and header fields.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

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

    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) { this.sentAt = sentAt; }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExceptionClass() {
        return exceptionClass;
    }

    public void setExceptionClass(String exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        // A 300-character message keeps only its first 256 characters; null and shorter strings
        // pass through unchanged.
        if(statusMessage != null && statusMessage.length() > 256) {
            statusMessage = statusMessage.substring(0,256);
        }
        this.statusMessage = statusMessage;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Cut to 256 characters after assignment, the same limit as the status message.
     */
    public void setSubject(String subject) {
        this.subject = subject;
        if(this.subject != null && this.subject.length() > 256) {
            this.subject = this.subject.substring(0,256);
        }
    }

    public String getHeaderKey() {
        return headerKey;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
        if(this.headerKey != null && this.headerKey.length() > 256) {
            this.headerKey = this.headerKey.substring(0,256);
        }
    }

    public String getHeaderValue() {
        // When the key is Subject in any case, the value is cleared and null returned. The field
        // stays null afterwards, so changing headerKey later does not bring the old value back.
        // Calling setHeaderValue after setHeaderKey("Subject") still yields null here.
        if(headerKey != null && headerKey.equalsIgnoreCase("Subject")) {
            headerValue = null;
        }
        return headerValue;
    }

    /**
     * Truncated to 256 characters like the header key.
     */
    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
        if(this.headerValue != null && this.headerValue.length() > 256) {
            this.headerValue = this.headerValue.substring(0,256);
        }
    }

    public String getOriginalLocation() {
        return originalLocation;
    }

    public void setOriginalLocation(String originalLocation) {
        this.originalLocation = originalLocation;
    }

    public String getEmlId() { return emlId; }

    public void setEmlId(String emlId) { this.emlId = emlId; }

    public String getAcctId() { return acctId; }

    public void setAcctId(String acctId) { this.acctId = acctId; }

    public String getParser() { return parser; }

    public void setParser(String parser) { this.parser = parser; }

    public Date getInserted() { return inserted; }

    public void setInserted(Date inserted) { this.inserted = inserted; }
}
