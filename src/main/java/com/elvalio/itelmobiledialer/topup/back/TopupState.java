package com.elvalio.itelmobiledialer.topup.back;

/**
 * Whether top-up can be offered; the More page shows it only when the switch's TOPUP flag is on as
 * well.
 */
public class TopupState {
	// the dialer has no top-up screen
	public static boolean available = false;
}
