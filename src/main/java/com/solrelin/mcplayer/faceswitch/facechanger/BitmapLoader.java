/*
 * Loads a content URI into a bitmap of an exact size in two passes: a bounds-only decode gives the
 * picture's size, sampleSize picks a power-of-two reduction from it, and a second decode on a
 * fresh stream reads the pixels before the final scaling.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture from a URI at a given size.
 */
final class BitmapLoader {

	/**
	 * Decodes the picture behind uri, halved while it stays at least width x height, then scales
	 * it to exactly width x height. For example, 4000x3000 asked at 1080x810 decodes at 2000x1500.
	 * Returns null when the size is not positive or the picture can't be read.
	 */
	static Bitmap loadBitmap(Context context, Uri uri, int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only outWidth and outHeight are filled in this pass; no pixels are allocated.
			options.inJustDecodeBounds = true;
			decode(context, uri, options);

			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			Bitmap decoded = decode(context, uri, options);
			if (decoded == null) {
				return null;
			}
			// The returned bitmap may be the same object when the decode already has the asked
			// size, so only a distinct one frees the decoded copy.
			Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
			if (scaled != decoded) {
				decoded.recycle();
			}
			return scaled;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The largest power of two that, dividing the decoded bounds, keeps them at least width x
	 * height.
	 */
	static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
		int sampleSize = 1;
		// Integer division; for example 1000x1000 asked at 300x300 stops at 2, because 1000/4 =
		// 250 falls below 300.
		while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Opens a new stream for each decode, as a decode consumes it.
	 */
	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options)
			throws IOException {
		InputStream stream = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
}
