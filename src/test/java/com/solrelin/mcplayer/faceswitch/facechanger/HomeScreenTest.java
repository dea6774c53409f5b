/*
 * Robolectric tests of FirstActivity's picture slots: picking from gallery, camera or social
 * through the chooser dialog, opening the CoordinatesView editor for the side picked, moving and
 * pinch-scaling the picture there, filling the slot with Set, and swapping the sides. setUp marks
 * the tutorial as seen and waits for the slots built off the main thread. The helpers write red
 * PNGs into the cache dir, deliver activity results and dispatch single or multi-pointer touches.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	FirstActivity activity;
	ShadowActivity shadow;

	@Before
	public void setUp() throws Exception {
		// GOT_IT true keeps the tutorial from starting, so the only started intents are the ones
		// the tests cause.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
				.putBoolean("GOT_IT", true).commit();
		activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
		shadow = shadowOf(activity);
		// LoadSelectionTask builds the slots on a background thread.
		for (int i = 0; i < 500 && !activity.imagesReady; i++) {
			// Polls up to 500 times 10 ms apart, idling so posted results land.
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(activity.imagesReady);
	}

	@After
	public void restoreGuide() {
		// These static corners outlive each test and the editor moves them, so they are put back
		// for the next test.
		FirstActivity.left_top.set(90, 100);
		FirstActivity.right_bottom.set(210, 300);
	}

	/** Writes a red w x h PNG under the cache dir. */
	Uri png(String name, int w, int h) throws Exception {
		return png(new File(activity.getCacheDir(), name), w, h);
	}

	static Uri png(File file, int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect and the pixels read back exactly
		// red.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** The device's media store as far as a camera intent uses it: a scan answers the file's URI. */
	static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps a slot (R.id.bottom_image side 1, R.id.top_image side 2) and a chooser option. */
	ShadowActivity.IntentForResult pick(int slot, int option) {
		// The slot tap opens the chooser dialog, and the option then starts its pick for result.
		activity.findViewById(slot).performClick();
		activity.imageChooserDialog.findViewById(option).performClick();
		return shadow.getNextStartedActivityForResult();
	}

	/** Returns the editor shown in set_view, laid out. */
	CoordinatesView editor() {
		// Runs posted work so the editor is added and laid out before its state is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.coordinatesFrame.getVisibility());
		assertEquals(View.GONE, activity.topLayout.getVisibility());
		return (CoordinatesView) activity.coordinatesContainer.getChildAt(0);
	}

	static void touch(View view, int action, float... xy) {
		// Each coordinate pair becomes one pointer whose id equals its index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Multi-pointer events need this long obtain form; the trailing arguments give meta and
		// button state 0, precision 1, and zero device, edge flags, source and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void galleryPickOpensEditorMovesScalesAndSetFillsSlot() throws Exception {
		ShadowActivity.IntentForResult request = pick(R.id.bottom_image, R.id.gallery);
		assertEquals(FirstActivity.GALLERY_PICK, request.requestCode);
		Bitmap slot = activity.leftSelectionView.getImage();

		// A picture wider than the screen is scaled to the screen width.
		Uri uri = png("wide.png", 2 * activity.screenWidth, activity.screenWidth);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		CoordinatesView view = editor();
		assertSame(FirstActivity.leftCoordinates, view);
		// Example: twice as wide as tall, the picture comes out screenWidth by screenWidth / 2.
		assertEquals(activity.screenWidth, view.getBitmap().getWidth());
		assertEquals(activity.screenWidth / 2, view.getBitmap().getHeight());

		// Back closes the editor and leaves the slot.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.coordinatesFrame.getVisibility());
		assertEquals(View.VISIBLE, activity.topLayout.getVisibility());
		// Back leaves the slot's bitmap as the very same object.
		assertSame(slot, activity.leftSelectionView.getImage());

		shadow.receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(png("small.png", 200, 100)));
		view = editor();
		int w = view.getWidth(), h = view.getHeight();
		// The view must be tall enough for the fitted picture plus room above and below it.
		assertTrue(w > 0 && h > w / 2 + 40);
		// The face guide spans 30% to 70% of the width and 25% to 75% of the height.
		assertEquals(new Point((int) (w * 0.3f), (int) (h * 0.25f)), FirstActivity.left_top);
		assertEquals(new Point((int) (w * 0.7f), (int) (h * 0.75f)), FirstActivity.right_bottom);

		// Fitted: full width, half of it tall, centered.
		int top = (h - w / 2) / 2;
		Bitmap shown = view.getBitmapFromView();
		assertEquals(w, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(w / 2, top + 5));
		// Above the picture the view is transparent, which reads as 0.
		assertEquals(0, shown.getPixel(w / 2, top - 5));

		// A 20 px downward drag moves the picture down: top + 5 is now empty, and the bottom edge
		// reaches past top + w / 2 + 15.
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, MotionEvent.ACTION_MOVE, 50, 70);
		touch(view, MotionEvent.ACTION_UP, 50, 70);
		shown = view.getBitmapFromView();
		assertEquals(0, shown.getPixel(w / 2, top + 5));
		assertEquals(Color.RED, shown.getPixel(w / 2, top + w / 2 + 15));

		// Two fingers closing from 40 to 20 px apart halve the picture around their centre.
		float cx = w / 2f, cy = top + 20 + w / 4f;
		// cx, cy is the moved picture's centre; halved, it spans x from w/4 to 3w/4 and y from cy
		// - w/8 to cy + w/8, which the three pixel checks straddle.
		touch(view, MotionEvent.ACTION_DOWN, cx - 20, cy);
		// POINTER_DOWN carries the new pointer's index 1 in its index bits.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - 20, cy, cx + 20, cy);
		touch(view, MotionEvent.ACTION_MOVE, cx - 10, cy, cx + 10, cy);
		shown = view.getBitmapFromView();
		assertEquals(Color.RED, shown.getPixel(w / 4 + 3, (int) cy));
		assertEquals(0, shown.getPixel(w / 4 - 3, (int) cy));
		assertEquals(0, shown.getPixel(w / 2, (int) cy - w / 8 - 3));

		activity.findViewById(R.id.set).performClick();
		assertEquals(View.GONE, activity.coordinatesFrame.getVisibility());
		assertEquals(View.VISIBLE, activity.topLayout.getVisibility());
		// Set keeps the loaded picture at view width and fills the slot with a new bitmap.
		assertEquals(w, FirstActivity.leftCoordinates.getBitmap().getWidth());
		Bitmap filled = activity.leftSelectionView.getImage();
		assertNotSame(slot, filled);
		// The pinch centre's height, scaled from view height to slot height, is red in the slot.
		assertEquals(Color.RED, filled.getPixel(filled.getWidth() / 2, (int) cy * filled.getHeight() / h));
	}

	@Test
	public void unreadablePickOpensNothingCameraAndSocialOpenTheEditor() throws Exception {
		ShadowActivity.IntentForResult request = pick(R.id.bottom_image, R.id.gallery);
		// A missing file can't be decoded, so no editor opens.
		shadow.receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "none.png"))));
		assertNotEquals(View.VISIBLE, activity.coordinatesFrame.getVisibility());

		// The camera writes to its EXTRA_OUTPUT file and returns no data. Starting it scans the
		// file URI in the device's media store, which MediaScan stands in for.
		Robolectric.buildContentProvider(MediaScan.class).create("media");
		request = pick(R.id.top_image, R.id.camera);
		assertEquals(FirstActivity.CAMERA_PICK, request.requestCode);
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(output.getPath()), 60, 80);
		// With null data the activity reads the picture from the EXTRA_OUTPUT file it chose.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
		// A top-slot pick feeds the right-side editor.
		assertSame(FirstActivity.rightCoordinates, editor());
		assertEquals(60, FirstActivity.rightCoordinates.getBitmap().getWidth());
		// A camera may also return an intent without a URI.
		activity.onBackPressed();
		request = pick(R.id.top_image, R.id.camera);
		png(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 61, 80);
		// A 61 px wide file tells this picture apart from the previous 60 px one.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertEquals(61, editor().getBitmap().getWidth());

		activity.onBackPressed();
		request = pick(R.id.bottom_image, R.id.social);
		assertEquals(FirstActivity.SOCIAL_PICK, request.requestCode);
		// The social option's intent is the image content pick that SocialShare builds.
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		// A social result loads into the left editor like a gallery result.
		shadow.receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(png("social.png", 70, 50)));
		assertSame(FirstActivity.leftCoordinates, editor());
		assertEquals(70, FirstActivity.leftCoordinates.getBitmap().getWidth());
	}

	@Test
	public void swapExchangesTheSides() {
		ImageSelectionView left = activity.leftSelectionView, right = activity.rightSelectionView;
		CoordinatesView leftEditor = FirstActivity.leftCoordinates;
		CoordinatesView rightEditor = FirstActivity.rightCoordinates;
		// Swap exchanges both the slot views and the static editors, and moves each slot view into
		// the other container.
		activity.findViewById(R.id.swapbutton).performClick();
		assertSame(right, activity.leftSelectionView);
		assertSame(left, activity.rightSelectionView);
		assertSame(rightEditor, FirstActivity.leftCoordinates);
		assertSame(leftEditor, FirstActivity.rightCoordinates);
		assertSame(right, ((ViewGroup) activity.findViewById(R.id.bottom_image)).getChildAt(0));
		assertSame(left, ((ViewGroup) activity.findViewById(R.id.top_image)).getChildAt(0));

		// The left swap button exchanges them back.
		activity.findViewById(R.id.swapbuttonleft).performClick();
		assertSame(left, activity.leftSelectionView);
		assertSame(left, ((ViewGroup) activity.findViewById(R.id.bottom_image)).getChildAt(0));
	}
}
