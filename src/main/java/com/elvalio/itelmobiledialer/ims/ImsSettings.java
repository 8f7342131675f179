package com.elvalio.itelmobiledialer.ims;

/**
 * IM/SMS settings: SMS from the silent sender (the operator's service number, stored without
 * "+") are kept without a notification.
 */
public class ImsSettings {
	public static boolean silentSenderEnabled = false;
	public static String silentSenderNumber = "";
}
