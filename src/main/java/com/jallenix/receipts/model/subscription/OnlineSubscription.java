/*
 * Subscription receipt for online accounts, with group name "onsub" and categories limited to the
 * six EmailCategories constants.
 */
package com.jallenix.receipts.model.subscription;

public class OnlineSubscription extends AbstractSubscriptionReceipt {
	
	private final static String GROUP_NAME = "onsub";
	
	public OnlineSubscription() {
		super();
	}
	
	public static enum EmailCategories implements SubscriptionCategory {
		NewAccount, NewPaidAccount, Refund, Cancellation, AccountUpdate, AccountRenewal;
		
		@Override
		public String getCategoryName() {
			return name();
		}
	}
	
	/**
	 * The text must match a constant exactly: "Refund" works, while "refund" throws
	 * IllegalArgumentException.
	 */
	public void setCategory(String category) {
		super.setCategory(EmailCategories.valueOf(category));
	}

	@Override
	public String getGroupName() {
		return GROUP_NAME;
	}
	
}
