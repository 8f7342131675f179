package com.lorlato.android.data;

/**
 * Type of purchase options
 *
 */
public interface PCContentGroup$PurchaseOptions {
	/**
	 * Known string values for a content group's purchase_option field.
	 */
	public static final String APP_CURRENCY   = "app_currency";
	public static final String IN_APP_BILLING = "in_app_billing";
	public static final String PICO_CURRENCY  = "pico_currency";
}
