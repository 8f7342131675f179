package com.elvalio.itelmobiledialer.rates;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.DialerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A country's rates come from the switch's checkRate.jsp; the lowest of each kind is shown. */
public class RateActivityTest extends DialerTestBase {

	private RateActivity open(String country, String code) throws Exception {
		Intent intent = new Intent(app, RateActivity.class).putExtra("country_name", country).putExtra("country_code", code);
		final RateActivity activity = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
		await(() -> activity.rateSection.getVisibility() == View.VISIBLE || activity.noServiceText.getVisibility() == View.VISIBLE);
		return activity;
	}

	private static String text(RateActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ratesOfACountryAreShownAndAnUnservedCountryHasNone() throws Exception {
		prefs().edit().putString("username", USER).commit();
		RateActivity uk = open("United Kingdom", "44");
		assertEquals("United Kingdom", text(uk, R.id.country_name));
		assertEquals("(44)", text(uk, R.id.country_code));
		assertEquals("3.50 cents", text(uk, R.id.mobile_rate));
		assertEquals("1.20 cents", text(uk, R.id.landline_rate));
		assertEquals("5.00 cents", text(uk, R.id.sms_rate));
		assertEquals(View.GONE, uk.othersRateSection.getVisibility());

		RateActivity antarctica = open("Antarctica", "672");
		assertEquals("1.20 dollar", text(antarctica, R.id.other_rate));
		assertEquals(View.GONE, antarctica.mobileRateSection.getVisibility());

		RateActivity nowhere = open("Atlantis", null);
		assertEquals(View.GONE, nowhere.rateSection.getVisibility());
		assertEquals(View.VISIBLE, nowhere.noServiceText.getVisibility());
		assertEquals(View.GONE, nowhere.findViewById(R.id.country_code).getVisibility());
	}
}
