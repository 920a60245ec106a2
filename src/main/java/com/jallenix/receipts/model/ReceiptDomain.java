/*
 * Holds per-domain receipt statistics: receipt counts overall and for the last seven and thirty
 * days, total spend, and two averages. Nothing here computes these figures; they are set from
 * outside, and toString prints every field on one line.
 */
package com.jallenix.receipts.model;

/**
 * Represents a receipt domain.
 */
public class ReceiptDomain {

    /**
     * Domain name.
     */
    private String domain;

    /**
     * Number of receipts.
     */
    private Integer receiptCount = 0;

    /**
     * Number of receipts in last seven days.
     */
    private Integer receiptCountLastSeven = 0;

    /**
     * Number of receipts in last thirty days.
     */
    private Integer receiptCountLastThirty = 0;

    /**
     * Total amount spent on this domain.
     */
    private Double totalSpend = 0.00;

    /**
     * Average items purchased.
     */
    private Double averageItemsPurchased = 0.00;

    /**
     * Average purchase price.
     */
    private Double averagePurchasePrice = 0.00;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Integer getReceiptCount() {
        return receiptCount;
    }

    /**
     * Counts and amounts start at zero, so a new object reports 0, not null; the setters still
     * accept null, which then reaches callers and toString.
     */
    public void setReceiptCount(Integer receiptCount) {
        this.receiptCount = receiptCount;
    }

    public Integer getReceiptCountLastSeven() {
        return receiptCountLastSeven;
    }

    public void setReceiptCountLastSeven(Integer receiptCountLastSeven) {
        this.receiptCountLastSeven = receiptCountLastSeven;
    }

    public Integer getReceiptCountLastThirty() {
        return receiptCountLastThirty;
    }

    public void setReceiptCountLastThirty(Integer receiptCountLastThirty) {
        this.receiptCountLastThirty = receiptCountLastThirty;
    }

    public Double getTotalSpend() {
        return totalSpend;
    }

    /**
     * Nothing ties totalSpend to the averages or counts; each figure is stored exactly as given.
     */
    public void setTotalSpend(Double totalSpend) {
        this.totalSpend = totalSpend;
    }

    public Double getAverageItemsPurchased() {
        return averageItemsPurchased;
    }

    public void setAverageItemsPurchased(Double averageItemsPurchased) {
        this.averageItemsPurchased = averageItemsPurchased;
    }

    public Double getAveragePurchasePrice() {
        return averagePurchasePrice;
    }

    public void setAveragePurchasePrice(Double averagePurchasePrice) {
        this.averagePurchasePrice = averagePurchasePrice;
    }

    /**
     * Output looks like ReceiptDomain{domain='example.com', receiptCount=3, ...}; a null domain
     * prints as 'null' inside the quotes, and null numbers print as null.
     */
    @Override
    public String toString() {
        return new StringBuilder("ReceiptDomain{")
                .append("domain='").append(domain).append('\'')
                .append(", receiptCount=").append(receiptCount)
                .append(", receiptCountLastSeven=").append(receiptCountLastSeven)
                .append(", receiptCountLastThirty=").append(receiptCountLastThirty)
                .append(", totalSpend=").append(totalSpend)
                .append(", averageItemsPurchased=").append(averageItemsPurchased)
                .append(", averagePurchasePrice=").append(averagePurchasePrice)
                .append('}').toString();
    }
}
