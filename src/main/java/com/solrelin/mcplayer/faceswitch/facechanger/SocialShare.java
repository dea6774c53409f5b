/*
 * Sends a content-pick intent limited to image MIME types, so any app offering pictures can answer
 * and the result returns to the caller's onActivityResult.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.app.Activity;
import android.content.Intent;

/**
 * The chooser's social option: picks a picture from any app that offers one.
 */
final class SocialShare {

	/**
	 * Starts the pick for result with request code FirstActivity.SOCIAL_PICK; the result's data
	 * holds the picture's URI.
	 */
	static void launch(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, FirstActivity.SOCIAL_PICK);
	}
}
