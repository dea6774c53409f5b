// Stand-in for the home SDK's IconAd: the icon ad service is not rebuilt, so the ImageView is left as it is.
package com.homesdk.iconad;

import android.content.Context;
import android.widget.ImageView;

public class IconAd {

	public IconAd(Context context, String publisherId, ImageView imageView) {
	}
}
