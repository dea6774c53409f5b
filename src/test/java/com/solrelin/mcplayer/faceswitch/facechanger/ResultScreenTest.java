/*
 * Tests the result screens with Robolectric. A bitmap put in the static SharedBitmapHolder opens
 * FinalScreen, whose buttons save it as a PNG in a folder named after the app on external storage,
 * share it, or open the saved-photo grid (PhotoActivity) and the pager (PrevWorkActivity). The
 * tests check the real files in that folder, the toasts, and the intents each screen starts. Each
 * test sets the storage state first and expects the folder to start empty.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreenTest {

	/**
	 * The save folder is the external storage root plus the app_name string, and the tests read it
	 * directly from disk.
	 */
	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}

	/**
	 * The holder is filled before building, so the screen created during setup has a blank width x
	 * height result to show.
	 */
	static FinalScreen finalScreen(int width, int height) {
		SharedBitmapHolder.resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return Robolectric.buildActivity(FinalScreen.class).setup().get();
	}

	/**
	 * Writes a fully transparent PNG of the given size, replacing any content the file already
	 * has, so the app has a decodable image.
	 */
	static void png(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Unwraps a chooser: the inner EXTRA_INTENT must be an ACTION_SEND, and its EXTRA_STREAM Uri
	 * is returned for comparison with Uri.fromFile of the expected file.
	 */
	static Uri stream(Intent chooser) {
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void saveWritesPngAndGridListsNewestFirst() throws Exception {
		// Storage starts removed, so both save and the gallery button must refuse with a toast and
		// start nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// the app's start loads the native ad that FinalScreen then shows, and opens Help
		shadowOf(Robolectric.buildActivity(FirstActivity.class).setup().get()).clearNextStartedActivities();
		// Runs what the start posted to the main looper, such as the stub native ad's load
		// callback, before FinalScreen is built.
		shadowOf(Looper.getMainLooper()).idle();
		FinalScreen a = finalScreen(40, 30);
		int photo = a.findViewById(R.id.imageView).getHeight();
		// The photo must be laid out with a nonzero height that is not smaller than the ad
		// container above or below it.
		assertTrue(photo + " under an ad of " + a.adContainer.getHeight(), photo > 0 && photo >= a.adContainer.getHeight());
		a.findViewById(R.id.saveImgView).performClick();
		assertEquals("Please insert SD Card", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.prev).performClick();
		assertEquals("Photos Not Available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// With no storage, the grid still opens but lists nothing.
		GridView none = (GridView) Robolectric.buildActivity(PhotoActivity.class).setup().get().findViewById(R.id.gridView1);
		assertEquals(0, none.getAdapter().getCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.saveImgView).performClick();
		// Mounting storage lets the same click write exactly one file.
		File[] saved = folder().listFiles();
		assertEquals(1, saved.length);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is decoded, which fills the MIME type and size without allocating
		// pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), o);
		assertEquals("image/png", o.outMimeType);
		assertEquals(40, o.outWidth);
		assertEquals(30, o.outHeight);
		assertEquals("Image Saved to SD Card in " + a.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());

		// Two more PNGs bring the folder to three entries.
		png(new File(folder(), "b.png"), 5, 5);
		png(new File(folder(), "c.png"), 5, 5);
		a.findViewById(R.id.prev).performClick();
		Intent grid = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), grid.getComponent().getClassName());
		ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class, grid).setup();
		PhotoActivity p = c.get();
		GridView gridView = (GridView) p.findViewById(R.id.gridView1);
		File[] listed = folder().listFiles();
		// Cell i shows listed[2 - i], because the grid reverses the order listFiles gives: cell 0
		// shows the last listed file.
		assertEquals(3, gridView.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View cell = gridView.getAdapter().getView(i, null, gridView);
			assertEquals(listed[2 - i].getName(), ((TextView) cell.findViewById(R.id.image_name_text)).getText().toString());
		}
		// Position 1 is clicked because the page extra is read with a default of 0, so page 0
		// could not be told apart from a missing extra.
		gridView.performItemClick(null, 1, 0);
		Intent page = shadowOf(p).getNextStartedActivity();
		assertEquals(PrevWorkActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra(PhotoActivity.EXTRA_CURRENT_PAGE, 0));

		// With every file deleted, pausing and resuming shows that the grid reloads its list on
		// resume and switches to the not-available layout.
		for (File f : listed) {
			f.delete();
		}
		c.pause().resume();
		assertEquals(View.VISIBLE, p.findViewById(R.id.not_avail_rel).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.avail_rel).getVisibility());
	}

	@Test
	public void shareButtonsAndShareScreenCarryTheSavedFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FinalScreen a = finalScreen(60, 20);
		// WhatsApp is not installed, so only a toast appears, yet the click still saves the
		// result, as the next lines read it back.
		a.findViewById(R.id.whatsapp).performClick();
		assertEquals("App not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		File saved = folder().listFiles()[0];

		// Installing a package with that name is enough for the button to accept it; the chooser's
		// inner intent then targets that package and streams the saved file.
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(a.getPackageManager()).installPackage(whatsapp);
		a.findViewById(R.id.whatsapp).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		assertEquals(Uri.fromFile(saved), stream(chooser));

		a.findViewById(R.id.share_linear).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareScreen.class.getName(), share.getComponent().getClassName());
		assertEquals(saved, new File(share.getStringExtra("LOCAL_PATH"), share.getStringExtra("FILE_NAME")));
		// The count stays at 1: opening the share screen reuses the file saved earlier instead of
		// writing another.
		assertEquals(1, folder().listFiles().length);

		ShareScreen s = Robolectric.buildActivity(ShareScreen.class, share).setup().get();
		ImageView shown = (ImageView) s.findViewById(R.id.image_view);
		// assertSame shows that the share screen displays the holder's bitmap itself, not a bitmap
		// decoded from the file.
		assertSame(SharedBitmapHolder.resultBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		s.findViewById(R.id.whatsapp).performClick();
		assertEquals(Uri.fromFile(saved), stream(shadowOf(s).getNextStartedActivity()));
		// Twitter is registered as a handler of an image SEND intent rather than installed as a
		// package, since that is what this button is tested against.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.twitter.android";
		app.activityInfo.name = "Send";
		shadowOf(s.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
		s.findViewById(R.id.twitter).performClick();
		assertEquals(Uri.fromFile(saved), stream(shadowOf(s).getNextStartedActivity()));

		// Recreated, the result screen still shows the photo; finished, it clears the holder, and
		// the share screen then closes.
		ActivityController<FinalScreen> c = Robolectric.buildActivity(FinalScreen.class).setup().recreate();
		// After recreation the screen still shows the 60-pixel-wide result.
		assertEquals(60, ((BitmapDrawable) c.get().imageView.getDrawable()).getBitmap().getWidth());
		c.get().finish();
		c.destroy();
		// Only a finish followed by destroy clears the holder; the recreate above destroyed the
		// screen without finishing it and left the holder in place.
		assertNull(SharedBitmapHolder.resultBitmap);
		// With the holder now empty, a new share screen finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(ShareScreen.class, share).setup().get().isFinishing());
	}

	@Test
	public void pagerSharesEditsAndDeletesTheShownPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = folder();
		dir.mkdirs();
		// Both files start empty, and their order is whatever listFiles returns.
		new File(dir, "a.png").createNewFile();
		new File(dir, "b.png").createNewFile();
		File[] listed = dir.listFiles();
		// Page 0 shows the last listed file: a photo; page 1 an empty file, which can't be decoded.
		png(listed[1], 700, 800);
		// With no page extra, the pager opens at page 0.
		PrevWorkActivity a = Robolectric.buildActivity(PrevWorkActivity.class).setup().get();
		assertEquals(1, photos(a));
		a.findViewById(R.id.share).performClick();
		assertEquals(Uri.fromFile(listed[1]), stream(shadowOf(a).getNextStartedActivity()));
		// Edit decodes the shown file at full size into SwapScreenActivity.swapBitmap, unlike the
		// half-size preview, and opens the editor.
		a.findViewById(R.id.edit).performClick();
		assertEquals(EditScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(700, SwapScreenActivity.swapBitmap.getWidth());
		assertEquals(800, SwapScreenActivity.swapBitmap.getHeight());

		// Opened at page 1 and recreated, as on rotation: the restored pages show their files, and
		// share sends page 1's file.
		ActivityController<PrevWorkActivity> c = Robolectric.buildActivity(PrevWorkActivity.class,
				new Intent().putExtra(PhotoActivity.EXTRA_CURRENT_PAGE, 1)).setup().recreate();
		assertEquals(1, photos(c.get()));
		c.get().findViewById(R.id.share).performClick();
		assertEquals(Uri.fromFile(listed[0]), stream(shadowOf(c.get()).getNextStartedActivity()));

		// A fresh pager shows listed[1] again on page 0. Deleting it keeps the activity open while
		// a file remains, and listed[0] becomes the shown page that share sends.
		a = Robolectric.buildActivity(PrevWorkActivity.class).setup().get();
		a.findViewById(R.id.delete).performClick();
		assertFalse(listed[1].exists());
		assertTrue(listed[0].exists());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.share).performClick();
		assertEquals(Uri.fromFile(listed[0]), stream(shadowOf(a).getNextStartedActivity()));
		// Deleting the last file finishes the activity with a toast.
		a.findViewById(R.id.delete).performClick();
		assertFalse(listed[0].exists());
		assertTrue(a.isFinishing());
		assertEquals("No work Available", ShadowToast.getTextOfLatestToast());
	}

	/** Counts the pages that show the 700x800 photo, at half size, and checks the others show the placeholder. */
	static int photos(PrevWorkActivity a) {
		int photos = 0, placeholders = 0;
		for (int i = 0; i < a.pager.getChildCount(); i++) {
			ImageView img = (ImageView) a.pager.getChildAt(i).findViewById(R.id.current_image);
			// A width of 350 marks the photo, which is shown at half of its 700 pixels.
			if (img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 350) {
				assertEquals(400, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());
				photos++;
			} else if (shadowOf(img.getDrawable()).getCreatedFromResId() == PhotoSession.placeholder) {
				placeholders++;
			}
		}
		// Every child page must be either the photo or the placeholder; a page showing anything
		// else makes the counts differ.
		assertEquals(a.pager.getChildCount(), photos + placeholders);
		return photos;
	}
}
