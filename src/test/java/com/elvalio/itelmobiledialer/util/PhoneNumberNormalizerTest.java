/*
 * Checks the static number helpers the dialer relies on. It reads country codes from international
 * numbers in both plus and double-zero form, looks countries up in the country table by ISO code
 * and by calling code, and joins values with a separator.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The number helpers the call interception and the sign-up rest on.
 */
@RunWith(RobolectricTestRunner.class)
// the dialer part does not use the Zipt application class
@Config(application = android.app.Application.class)
public class PhoneNumberNormalizerTest {

	@Test
	public void countryCodeIsReadFromInternationalNumbers() throws Exception {
		assertEquals("44", PhoneNumberNormalizer.getCountryCode("+44 20 7946 0000"));
		// The leading 00 is read as the international prefix, so the digits after it give the
		// three-digit code 880, where the previous number gave the two-digit 44.
		assertEquals("880", PhoneNumberNormalizer.getCountryCode("008801712345678"));
	}

	@Test(expected = NullPointerException.class)
	public void noNumberThrows() throws Exception {
		// A null number is not treated as empty; the call itself throws.
		PhoneNumberNormalizer.getCountryCode(null);
	}

	@Test
	public void countryTableFindsIsoAndCallingCodes() {
		int uk = CountryData.indexOfIsoCode("gb");
		assertTrue(uk >= 0);
		assertEquals("United Kingdom", CountryData.countryNames[uk]);
		assertEquals("44", CountryData.countryCodes[uk]);
		assertEquals("880", CountryData.countryCodes[CountryData.indexOfCountryCode("+880")]);
		// An ISO code that is not in the table gives -1 rather than an exception.
		assertEquals(-1, CountryData.indexOfIsoCode("zz"));
	}

	@Test
	public void membersAreJoined() {
		assertEquals("1;2;3", PhoneNumberNormalizer.join(";", new String[] { "1", "2", "3" }));
	}
}
