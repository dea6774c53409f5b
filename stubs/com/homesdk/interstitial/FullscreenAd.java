// Stand-in for the home SDK's FullscreenAd: the fullscreen ad service is not rebuilt; it shows nothing.
package com.homesdk.interstitial;

import android.content.Context;

public class FullscreenAd {

	public static final int ADTYPE_MOREAPP = 1;

	public FullscreenAd(Context context, String adId, int adType) {
	}
}
