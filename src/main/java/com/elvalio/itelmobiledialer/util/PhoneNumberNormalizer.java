package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Small number and screen helpers.
 */
public class PhoneNumberNormalizer {

	public static String join(String separator, String[] parts) {
		return TextUtils.join(separator, parts);
	}

	/** The screen size class (Configuration.SCREENLAYOUT_SIZE_*). */
	public static int getScreenLayout(Context context) {
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static int getPickerMode(Context context) {
		return getScreenLayout(context);
	}

	/**
	 * The country calling code of a number, as digits: read from the number when it is written
	 * internationally ("+" or "00"), else the code of the phone's own country. Throws for null or
	 * an unreadable number.
	 */
	public static String getCountryCode(String number) throws NumberParseException {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		String trimmed = number.trim();
		if (trimmed.startsWith("00")) {
			trimmed = "+" + trimmed.substring(2);
		}
		if (trimmed.startsWith("+")) {
			return String.valueOf(util.parse(trimmed, null).getCountryCode());
		}
		return String.valueOf(util.getCountryCodeForRegion(Locale.getDefault().getCountry()));
	}

	/**
	 * The country calling code of the user's own number, which sign-in takes in international
	 * digits ("447700900123"); "" when it can't be read.
	 */
	public static String getOwnCountryCode(String number) {
		try {
			return getCountryCode(number.matches("[1-9].*") ? "+" + number : number);
		} catch (NumberParseException e) {
			return "";
		}
	}
}
