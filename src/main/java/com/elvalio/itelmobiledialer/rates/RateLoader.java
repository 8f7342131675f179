/*
 * Runs one HTTP GET for a country's rates on a new thread. It posts the trimmed-of-newlines body,
 * or an empty string on failure, through the activity's handler so that RateActivity.displayRates
 * runs on the handler's thread. start reads params[0] as the username and params[1] as the country
 * name, so it needs at least two entries.
 */
package com.elvalio.itelmobiledialer.rates;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the rates of one country off the main thread and hands the reply to displayRates.
 * Parameters: username, country name. On any error the reply is empty, which shows "no service".
 */
class RateLoader {
	private final RateActivity activity;

	RateLoader(RateActivity activity) {
		this.activity = activity;
	}

	void start(final String[] params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call stays on the worker thread; only the display step is posted to
				// the handler.
				final String response = load(params[0], params[1]);
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						RateActivity.displayRates(activity, response);
					}
				});
			}
		}).start();
	}

	private static String load(String username, String countryName) {
		HttpURLConnection connection = null;
		try {
			// Both values are URL-encoded as UTF-8. For example, a country name "South Africa" is
			// sent as South+Africa.
			URL url = new URL(RateActivity.RATE_URL + "?username=" + URLEncoder.encode(username, "UTF-8")
					+ "&country=" + URLEncoder.encode(countryName, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line reply arrives joined into one string.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} catch (Exception e) {
			Log.e("RateLoader", "rate request failed", e);
			return "";
		} finally {
			// Disconnect runs on success and on failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
