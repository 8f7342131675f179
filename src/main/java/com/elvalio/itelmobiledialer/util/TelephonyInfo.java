/*
 * Lists the distinct phone numbers the device reports for its SIM cards, or an empty list when
 * none can be read. getInstance builds a new object around the application context on each call.
 * getPhoneNumbers first checks READ_PHONE_STATE, then reads the number of each active
 * subscription, and falls back to the single line number from TelephonyManager only when no
 * subscription gave one.
 */
package com.elvalio.itelmobiledialer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers of the SIM cards (one per active subscription on dual-SIM phones). Empty when
 * the numbers are unknown or the phone state may not be read.
 */
public class TelephonyInfo {
	private final Context context;

	public static TelephonyInfo getInstance(Context context) {
		return new TelephonyInfo(context.getApplicationContext());
	}

	private TelephonyInfo(Context context) {
		this.context = context;
	}

	@SuppressWarnings("MissingPermission")
	public ArrayList<String> getPhoneNumbers() {
		ArrayList<String> numbers = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return numbers;
		}
		try {
			SubscriptionManager subscriptions = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			List<SubscriptionInfo> active = subscriptions == null ? null : subscriptions.getActiveSubscriptionInfoList();
			if (active != null) {
				for (SubscriptionInfo info : active) {
					// Null, empty and already listed numbers are skipped, so two SIMs that report
					// the same number give one entry.
					if (info.getNumber() != null && info.getNumber().length() > 0 && !numbers.contains(info.getNumber())) {
						numbers.add(info.getNumber());
					}
				}
			}
			if (numbers.isEmpty()) {
				String line = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
				if (line != null && line.length() > 0) {
					numbers.add(line);
				}
			}
		} catch (SecurityException e) {
			// READ_PHONE_NUMBERS is missing on newer systems
		}
		return numbers;
	}
}
