// Stand-in for the Facebook Audience Network SDK's NativeAdView: renders a native ad as a plain
// view of the type's height showing the ad's title.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAdView {

	public enum Type {
		HEIGHT_100(100), HEIGHT_120(120), HEIGHT_300(300), HEIGHT_400(400);

		final int height;

		Type(int height) {
			this.height = height;
		}
	}

	public static View render(Context context, NativeAd nativeAd, Type type,
			NativeAdViewAttributes attributes) {
		// Only the title is shown, while the SDK's template also shows a description, an image and
		// a button.
		TextView view = new TextView(context);
		view.setText(nativeAd.getAdTitle());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(attributes.titleTextColor);
		view.setBackgroundColor(attributes.backgroundColor);
		int height = (int) (type.height * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return view;
	}
}
