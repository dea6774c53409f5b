/*
 * A single static field lets separate activities reach the same bitmap without passing it through
 * an intent.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.graphics.Bitmap;

/**
 * Hands the edited photo from the editor to FinalScreen and ShareScreen. The editor puts a copy
 * of the photo as saved here; FinalScreen recycles it, and clears this, when it finishes.
 */
final class SharedBitmapHolder {

	static Bitmap resultBitmap;
}
