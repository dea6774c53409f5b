/*
 * Handles the install-referrer broadcast: onReceive splits the referrer query string, keeps only
 * the values named in PARAMETER_NAMES in a private preferences file, and then always starts
 * ReferrelService. getReferralParams reads the same file back, so the receiver and its readers
 * share state only through those preferences, keyed by the parameter names.
 */
package com.garberio.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * ReferralReceiver receives the install referrer the store sends after the
 * install, stores its campaign parameters and starts ReferrelService, which
 * sends them to the ad server.
 * 
 */
public class ReferralReceiver extends BroadcastReceiver {

	/**
	 * The referrer parameters that are stored and sent to the server.
	 */
	public static final String[] PARAMETER_NAMES = { "utm_source",
			"utm_medium", "utm_term", "utm_content", "utm_campaign" };

	private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	private static final String PREFS_NAME = "referral_params";

	/**
	 * Reads the stored referral parameters.
	 * 
	 * @return the stored values by parameter name; names with no stored value
	 *         are left out
	 */
	public static HashMap<String, String> getReferralParams(Context context) {
		// Same file and mode as onReceive writes, so the keys found here are exactly those it
		// stored.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<String, String>();
		for (String name : PARAMETER_NAMES) {
			String value = prefs.getString(name, null);
			// Parameters the referrer never carried stay absent, so an install with no referrer
			// yields an empty map, not null values.
			if (value != null)
				params.put(name, value);
		}
		return params;
	}

	/**
	 * Stores the known parameters of the referrer extra, a query string such as
	 * utm_source=news&utm_medium=mail&utm_campaign=spring%20sale, and starts
	 * ReferrelService. Values are stored decoded; ReferrelService encodes them
	 * again for its URL.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_INSTALL_REFERRER.equals(intent.getAction()))
			return;
		String referrer = intent.getStringExtra("referrer");
		Log.i("advertiserSDK", "referrer " + referrer);
		// A missing extra stores nothing, yet the service below is still started.
		if (referrer != null) {
			// The store may pass the whole query percent-encoded once more
			// (utm_source%3Dnews%26...): then it holds no '=' yet.
			if (referrer.indexOf('=') < 0)
				referrer = decode(referrer);
			SharedPreferences.Editor editor = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE).edit();
			// For example utm_source=news&foo=bar&utm_campaign=spring%20sale stores utm_source as
			// news and utm_campaign as spring sale; foo is dropped, and a repeated name keeps its
			// last value.
			for (String pair : referrer.split("&")) {
				int split = pair.indexOf('=');
				if (split < 0)
					continue;
				String name = decode(pair.substring(0, split));
				for (String known : PARAMETER_NAMES) {
					if (known.equals(name))
						editor.putString(name, decode(pair.substring(split + 1)));
				}
			}
			// apply writes to disk later but updates the in-memory preferences at once, so the
			// service started next already reads the new values.
			editor.apply();
		}
		context.startService(new Intent(context, ReferrelService.class));
	}

	/**
	 * Decodes a URL-encoded text; a text that does not decode (a stray '%')
	 * is kept as it is.
	 */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
