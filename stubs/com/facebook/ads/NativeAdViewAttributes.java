// Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes: the colours
// NativeAdView.render uses.
package com.facebook.ads;

/**
 * These setters only store each colour and return void, while the SDK's setters return the
 * attributes object.
 */
public class NativeAdViewAttributes {

	int backgroundColor;
	int titleTextColor;
	int descriptionTextColor;
	int buttonBorderColor;
	int buttonTextColor;
	int buttonColor;

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setTitleTextColor(int color) {
		titleTextColor = color;
	}

	public void setDescriptionTextColor(int color) {
		descriptionTextColor = color;
	}

	public void setButtonBorderColor(int color) {
		buttonBorderColor = color;
	}

	public void setButtonTextColor(int color) {
		buttonTextColor = color;
	}

	public void setButtonColor(int color) {
		buttonColor = color;
	}
}
