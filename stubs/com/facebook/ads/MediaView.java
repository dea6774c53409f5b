// Stand-in for the Facebook Audience Network SDK's MediaView: shows a plain colour for the ad's cover.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored; the SDK's MediaView autoplays video with it.
	 */
	public void setAutoplay(boolean autoplay) {
	}

	public void setNativeAd(NativeAd nativeAd) {
		setBackgroundColor(Color.LTGRAY);
	}
}
