/*
 * Shared base for subscription receipts: it stores a category object, free-text details, two data
 * strings and a group name, and renders them with receipt type and subtype into one bracketed
 * string. Subclasses supply the category enum, a setter that takes the category as text, and the
 * group name through getGroupName, which the rendering reads.
 */
package com.jallenix.receipts.model.subscription;

import com.jallenix.receipts.model.Receipt;

public abstract class AbstractSubscriptionReceipt extends Receipt {
	
	public interface SubscriptionCategory {
		public String getCategoryName();
	}
	
	private SubscriptionCategory category;
	private String details;
	private String data1;
	private String data2;
	private String groupName;

	/**
	 * This calls getCategory, so setCategory must have run first; with no category set it throws
	 * NullPointerException before any text is returned.
	 */
	@Override
	public String getStringRepresentation() {
		StringBuilder builder = new StringBuilder();
		builder.append("AbstractSubscriptionReceipt [")
				.append("receiptType=")
				.append(getReceiptType())
				.append(",receiptSubType=")
				.append(getReceiptSubType())
				.append(",category=")
				.append(getCategory())
				.append(",details=")
				.append(getDetails())
				.append(",data1=")
				.append(getData1())
				.append(",data2=")
				.append(getData2())
				.append(",groupName=")
				.append(getGroupName())
				.append("]");
		return builder.toString();
	}

	public void setCategory(SubscriptionCategory category) {
		this.category = category;
	}

	public abstract String getGroupName();
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Returns the category constant's name rather than the stored object, so callers get plain
	 * strings such as "Refund".
	 */
	public String getCategory() {
		return category.getCategoryName();
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}
	
}
