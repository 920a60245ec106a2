/*
 * Subscription receipt for video rental that reports group name "vod" and accepts only the
 * VideoCategories constants as categories.
 */
package com.jallenix.receipts.model.subscription;

public class VideoRentalSubscription extends AbstractSubscriptionReceipt {
	
	private final static String VIDEO_ON_DEMAND = "vod";

	public VideoRentalSubscription() {
		super();
	}

	public static enum VideoCategories implements SubscriptionCategory {
		FreeTrial,
		FreeTrialRecoup,
		ProblemWithDisk,
		ProblemWithTransaction,
		AccountUpdate,
		PlanUpdate,
		InstantWatchRental,
		InstantWatchReminder,
		DvdRental,
		NewAccount,
		WelcomeBack,
		TechnicalIssues,
		Advertisement,
		Cancellation,
		Welcome,
		Apology,
		Support;
		
		@Override
		public String getCategoryName() {
			return name();
		}
	}
	
	/**
	 * The constant is found by exact, case-sensitive name, for example "DvdRental"; unknown text
	 * throws IllegalArgumentException and null throws NullPointerException.
	 */
	public void setCategory(String category) {
		super.setCategory(VideoCategories.valueOf(category));
	}

	@Override
	public String getGroupName() {
		return VIDEO_ON_DEMAND;
	}
	
}
