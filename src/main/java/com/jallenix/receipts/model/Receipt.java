package com.jallenix.receipts.model;

/**
 * Represents a receipt.
 */
public abstract class Receipt {

    public enum ReceiptType {
        Ecommerce, Subscription, Reservation, Travel, Debug
    }

    /**
     * Id of the receipt.
     */
    private long id;

    /**
     * Keeps track of what type of receipt it is.
     */
    private String receiptType;

    /**
     * Keeps track of what subtype of receipt it is, if any.
     */
    private String receiptSubType;

    /**
     * Represents where the receipt was collected from.
     */
    private String source = "eds";

    /**
     * Represents the original location of where the receipt came from.
     */
    private String originalLocation = null;

    /**
     * Keeps track of the duplicateHash for the duplication index
     */
    private String duplicateHash;

    /**
     * Name of the parser that parsed this receipt
     */
    private String parserName;

    /**
     * The email object which contains information copied from the email object (From, Subject, etc).
     */
    private EmailObject email;

    /**
     * Contains whether or not this receipt is valid.
     */
    private boolean isValid = true;

    /**
     * Returns a string representation of this object.
     */
    public abstract String getStringRepresentation();

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    /**
     * Stores the constant's name, e.g. ReceiptType.Travel becomes "Travel", so both setters fill
     * the same string field. A null type throws NullPointerException.
     */
    public void setReceiptType(ReceiptType receiptType) { this.receiptType = receiptType.name(); }

    public String getReceiptSubType() { return receiptSubType; }

    public void setReceiptSubType(String type) { this.receiptSubType = type; }

    /**
     * A receipt counts as valid unless setValid(false) is called.
     */
    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * Creates an empty email object on first access, so this never returns null. After
     * setEmailObject(null), the next call creates a new empty one.
     */
    public EmailObject getEmail() {
        if (email == null) email = new EmailObject();
        return email;
    }

    public void setEmailObject(EmailObject emailObject) {
        this.email = emailObject;
    }

    /**
     * Goes through getEmail(), so it works even when no email object has been set yet.
     */
    public void setToAddress(String email) {
        getEmail().setToAddress(email);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public String getOriginalLocation() { return originalLocation; }

    public void setOriginalLocation(String originalLocation) { this.originalLocation = originalLocation; }

    public String getDuplicateHash() { return duplicateHash; }

    public void setDuplicateHash(String duplicateHash) { this.duplicateHash = duplicateHash; }

    public String getParserName() { return parserName; }

    public void setParserName(String parserName) { this.parserName = parserName; }
}
