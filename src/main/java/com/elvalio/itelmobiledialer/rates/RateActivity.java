/*
 * Shows the lowest mobile, landline, SMS and other call rates for one country. onCreate takes the
 * country from the launching intent and the username from the "MobileDialer" preferences. It hands
 * both to a RateLoader and keeps the rate section hidden until displayRates fills it. displayRates
 * turns the response text into one lowest rate per type. It shows only the types that have a rate,
 * or the no-service text when none does.
 */
package com.elvalio.itelmobiledialer.rates;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.draronia.zipt.R;

import java.util.Formatter;

public class RateActivity extends AppCompatActivity {

	TextView mobileRate, landlineRate, smsRate, otherRate, noServiceText;
	LinearLayout rateSection;

	RelativeLayout mobileRateSection, landRateSection, smsRateSection, othersRateSection;

	Handler handler;

	private String countryName = null;
	/**
	 * The rate endpoint path is appended to the dialer service's base URL.
	 */
	static final String RATE_URL = DialerService.baseUrl + "/zipt/api/checkRate.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		TextView countryNameView = (TextView) findViewById(R.id.country_name);
		TextView countryCodeView = (TextView) findViewById(R.id.country_code);
		handler= new Handler();

		mobileRate = (TextView) findViewById(R.id.mobile_rate);
		landlineRate = (TextView) findViewById(R.id.landline_rate);
		smsRate = (TextView) findViewById(R.id.sms_rate);
		otherRate = (TextView) findViewById(R.id.other_rate);
		noServiceText = (TextView) findViewById(R.id.no_service_text);
		rateSection = (LinearLayout) findViewById(R.id.rate_section);
		// Stays hidden until displayRates decides what to show.
		rateSection.setVisibility(View.GONE);


		mobileRateSection = (RelativeLayout) findViewById(R.id.mobile_rate_section);
		landRateSection = (RelativeLayout) findViewById(R.id.land_rate_section);
		smsRateSection = (RelativeLayout) findViewById(R.id.sms_rate_section);
		othersRateSection = (RelativeLayout) findViewById(R.id.others_rate_section);



		// Mode 0 is private mode; a missing username is sent as "".
		SharedPreferences pref = getSharedPreferences("MobileDialer", 0);
		String username = pref.getString("username", "");

		Intent intent = getIntent();
		countryName = intent.getStringExtra("country_name");
		// Without a country name the activity closes and no rates are requested.
		if (countryName == null) {
			finish();
		} else {
			countryNameView.setText(countryName);
			RateLoader rateLoader = new RateLoader(this);
            rateLoader.start(new String[]{username, countryName});
			String countryCode = intent.getStringExtra("country_code");
			if (countryCode == null) {
				countryCodeView.setVisibility(View.GONE);
			} else {
				// Wraps the code in parentheses, e.g. "44" is shown as "(44)".
				countryCodeView.setText(new Formatter().format("(%s)", countryCode).toString());
			}

			setTitle(getString(R.string.country));
		}
	}

	// Parses the rate response (lines separated by "</br>", rate in the third comma-separated field)
	// and shows the lowest rate found for each type.
	static void displayRates(RateActivity activity, String response) {
		try {
			String[] lines = response.split("</br>");
			// 1E08 is a sentinel for "no rate seen"; any parsed rate below it replaces it, so a
			// value still at 1E08 means that type had no line.
			double mobile = 1E08;
			double fixed = 1E08;
			double sms = 1E08;
			double other = 1E08;
			for (String line : lines) {
				if (line.equals("")) {
					continue;
				}
				String[] parts = line.split(",");
				// Only lines with exactly three fields count, e.g. "X,Mobile,0.05" gives type
				// "Mobile" and rate 0.05.
				if (parts.length != 3) {
					continue;
				}
				try {
					double rate = Double.parseDouble(parts[2]);
					// Type matching is case-insensitive and checked in order, so a type containing
					// both "mobile" and "sms" counts as mobile, and any unmatched type counts as
					// other.
					if (parts[1].toLowerCase().contains("mobile")) {
						if (rate < mobile) {
							mobile = rate;
						}
					} else if (parts[1].toLowerCase().contains("fixed")) {
						if (rate < fixed) {
							fixed = rate;
						}
					} else if (parts[1].toLowerCase().contains("sms")) {
						if (rate < sms) {
							sms = rate;
						}
					} else {
						if (rate < other) {
							other = rate;
						}
					}
				} catch (Exception e) {
					// A bad rate number skips only that line; the other lines are still read.
					e.printStackTrace();
				}
			}
			activity.rateSection.setVisibility(View.VISIBLE);
			if (mobile != 1E08) {
				activity.mobileRateSection.setVisibility(View.VISIBLE);
				// Rates below 1.0 are shown in cents, e.g. 0.05 becomes "5.00 cents", while 1.5
				// shows as "1.50 dollar".
				boolean inDollars = mobile >= 1.0;
				if (!inDollars) {
					mobile *= 100.0;
				}
				activity.mobileRate.setText(new Formatter().format("%.2f ", Double.valueOf(mobile)).toString()
						+ (inDollars ? "dollar" : "cents"));
			} else {
				activity.mobileRateSection.setVisibility(View.GONE);
			}
			if (fixed != 1E08) {
				activity.landRateSection.setVisibility(View.VISIBLE);
				boolean inDollars = fixed >= 1.0;
				if (!inDollars) {
					fixed *= 100.0;
				}
				activity.landlineRate.setText(new Formatter().format("%.2f ", Double.valueOf(fixed)).toString()
						+ (inDollars ? "dollar" : "cents"));
			} else {
				activity.landRateSection.setVisibility(View.GONE);
			}
			if (sms != 1E08) {
				activity.smsRateSection.setVisibility(View.VISIBLE);
				boolean inDollars = sms >= 1.0;
				if (!inDollars) {
					sms *= 100.0;
				}
				activity.smsRate.setText(new Formatter().format("%.2f ", Double.valueOf(sms)).toString()
						+ (inDollars ? "dollar" : "cents"));
			} else {
				activity.smsRateSection.setVisibility(View.GONE);
			}
			if (other != 1E08) {
				activity.othersRateSection.setVisibility(View.VISIBLE);
				boolean inDollars = other >= 1.0;
				if (!inDollars) {
					other *= 100.0;
				}
				activity.otherRate.setText(new Formatter().format("%.2f ", Double.valueOf(other)).toString()
						+ (inDollars ? "dollar" : "cents"));
			} else {
				activity.othersRateSection.setVisibility(View.GONE);
			}
			// The sentinel is never scaled, so this finds the case where no type had a rate and
			// shows the no-service text instead.
			if (mobile == 1E08 && fixed == 1E08 && sms == 1E08 && other == 1E08) {
				activity.rateSection.setVisibility(View.GONE);
				activity.noServiceText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, such as a null response, also falls back to the no-service text.
			activity.rateSection.setVisibility(View.GONE);
			activity.noServiceText.setVisibility(View.VISIBLE);
		}
	}

}
