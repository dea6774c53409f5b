/*
 * Decodes an image file in two passes, first only its bounds and then its pixels at a sample size
 * chosen from the target size, and shows the result in the view, or a drawable resource when
 * decoding yields no bitmap.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows saved photos in image views, decoded at about the size they are shown at.
 */
final class PhotoSession {

	/**
	 * Shown where a file can't be decoded.
	 */
	static int placeholder = R.drawable.load_frame_back;

	/**
	 * Shows the file at path in the view, sampled down by a power of two while it stays at least
	 * width x height; a 2000x3000 file for 500x700 is decoded at a quarter, 500x750. A file that
	 * can't be decoded shows the placeholder resource.
	 */
	final void loadImage(String path, ImageView imageView, Context context, int width, int height, int placeholder) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight without allocating pixels, and decodeFile
		// returns null here.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = BitmapLoader.sampleSize(options, width, height);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(placeholder);
		}
	}
}
