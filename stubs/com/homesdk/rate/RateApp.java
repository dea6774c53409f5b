// Replacement for the home SDK's RateApp: keeps whether the user rated the app and opens the
// app's store page.
package com.homesdk.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateApp {

	private static final String PREFS = "rate_app";
	private static final String KEY_RATED = "rated";

	public static boolean isRated(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
	}

	public static void rated(Context context, boolean rated) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, rated).apply();
	}

	/**
	 * Opens the app's page in the store app.
	 */
	public static void redirectToApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
