package com.elvalio.itelmobiledialer.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The country table of the sign-up screen, sorted by name: English names, ISO codes, calling
 * codes (digits) and flag icons. Built from libphonenumber's regions; the app has no flag images,
 * so every country shows the same map icon.
 */
public class CountryData {
	public static final String[] countryNames;
	private static final String[] isoCodes;
	public static final String[] countryCodes;
	public static final int[] flagIcons;

	static {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		ArrayList<String[]> rows = new ArrayList<>();
		for (String region : util.getSupportedRegions()) {
			rows.add(new String[] { new Locale("", region).getDisplayCountry(Locale.ENGLISH), region,
					String.valueOf(util.getCountryCodeForRegion(region)) });
		}
		Collections.sort(rows, new java.util.Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return a[0].compareTo(b[0]);
			}
		});
		countryNames = new String[rows.size()];
		isoCodes = new String[rows.size()];
		countryCodes = new String[rows.size()];
		flagIcons = new int[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			countryNames[i] = rows.get(i)[0];
			isoCodes[i] = rows.get(i)[1];
			countryCodes[i] = rows.get(i)[2];
			flagIcons[i] = android.R.drawable.ic_dialog_map;
		}
	}

	/** The index of an ISO code such as "gb" (any case), or -1. */
	public static int indexOfIsoCode(String iso) {
		for (int i = 0; i < isoCodes.length; i++) {
			if (isoCodes[i].equalsIgnoreCase(iso)) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the first country with this calling code ("44" or "+44"), or -1. */
	public static int indexOfCountryCode(String code) {
		String digits = code == null ? "" : code.replaceAll("\\D", "");
		for (int i = 0; i < countryCodes.length; i++) {
			if (countryCodes[i].equals(digits)) {
				return i;
			}
		}
		return -1;
	}
}
