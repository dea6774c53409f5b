// Stand-in for the Google Mobile Ads SDK's AdSize: a banner size in dp (the stand-in banners
// take the size of their layout).
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	/**
	 * The width and height are ignored here, unlike the SDK's AdSize, which keeps them.
	 */
	public AdSize(int width, int height) {
	}
}
