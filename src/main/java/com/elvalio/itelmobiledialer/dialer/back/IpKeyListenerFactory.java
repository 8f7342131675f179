package com.elvalio.itelmobiledialer.dialer.back;

import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

/**
 * Digits and dots only, for the switch IP.
 */
class IpKeyListenerFactory {
	static KeyListener getInstance() {
		return DigitsKeyListener.getInstance("0123456789.");
	}
}
