// Stand-in for the Facebook Audience Network SDK's InterstitialAd: it is loaded a moment after
// loadAd (on the main thread), and show() shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private boolean loaded;

	/**
	 * Ignores both arguments; the SDK requests an ad for the placement.
	 */
	public InterstitialAd(Context context, String placementId) {
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
	}
}
