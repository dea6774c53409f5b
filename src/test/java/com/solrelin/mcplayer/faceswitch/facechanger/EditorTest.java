/*
 * Robolectric tests of EditScreenActivity with native graphics, so real pixels can be read back.
 * open puts a generated photo in SwapScreenActivity.swapBitmap, sets the back-press preference and
 * starts the editor. Tool buttons are then clicked and strokes dragged in picture coordinates, and
 * each apply is checked through the bitmap it leaves in SharedBitmapHolder. The tests cover
 * orientation, adjustments, brushes, splash, frames, stickers, text, crop and the hand-off to
 * FinalScreen.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	private ActivityController<EditScreenActivity> controller;
	private EditScreenActivity act;

	/** 200x100: left half red with a green top-left quarter, right half blue. */
	private static Bitmap photo() {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				bitmap.setPixel(x, y, y < 50 ? Color.GREEN : Color.RED);
			}
		}
		return bitmap;
	}

	private void open(Bitmap photo, boolean skipDialog) {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
				.putBoolean(EditScreenActivity.SHOW_BACKPRESS_DIAOG, skipDialog).commit();
		SwapScreenActivity.swapBitmap = photo;
		controller = Robolectric.buildActivity(EditScreenActivity.class).setup();
		act = controller.get();
		// Stops the editor's timer so only idle calls drive the main looper.
		act.timer.cancel();
		idle();
		// The middle page keeps all three pages of tools alive.
		act.viewPager.setCurrentItem(1, false);
		idle();
	}

	private void idle() {
		// Advances the main looper's clock by 100 ms, running the tasks due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void click(int... ids) {
		for (int id : ids) {
			act.findViewById(id).performClick();
		}
		idle();
	}

	/** Drags over view from picture point (x0, y0) to (x1, y1), the picture fitted in its middle. */
	private static void drag(View view, Bitmap picture, float x0, float y0, float x1, float y1) {
		// Example: a 200x100 picture in a 400x400 view gives s = 2, left 0 and top 100, so picture
		// point (50, 80) lands at view (100, 260).
		float s = Math.min(view.getWidth() / (float) picture.getWidth(), view.getHeight() / (float) picture.getHeight());
		float left = (view.getWidth() - picture.getWidth() * s) / 2, top = (view.getHeight() - picture.getHeight() * s) / 2;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// DOWN at the start point, then MOVE and UP both at the end point.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], left + (i == 0 ? x0 : x1) * s, top + (i == 0 ? y0 : y1) * s, 0));
		}
	}

	private void stroke(float x0, float y0, float x1, float y1) {
		drag(act.editorView, act.editorView.image.bitmap, x0, y0, x1, y1);
	}

	private void seek(int tool, int bar, int progress) {
		click(tool);
		SeekBar seekBar = (SeekBar) act.findViewById(bar);
		seekBar.setProgress(progress);
		// setProgress does not call onStopTrackingTouch, so it is called directly, as a finished
		// drag would.
		act.seekBarListener.onStopTrackingTouch(seekBar);
		click(R.id.apply);
	}

	private static int saved(int x, int y) {
		return SharedBitmapHolder.resultBitmap.getPixel(x, y);
	}

	private static boolean gray(int color) {
		return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
	}

	@Test
	public void recreatedEditorKeepsItsToolPagesAndTheOldTimerStops() {
		SwapScreenActivity.swapBitmap = photo();
		controller = Robolectric.buildActivity(EditScreenActivity.class).setup();
		EditScreenActivity first = controller.get();
		controller.recreate();
		AppStartTest.assertCancelled(first.timer);
		act = controller.get();
		act.timer.cancel();
		idle();
		click(R.id.orientation);
		assertEquals(View.VISIBLE, act.orientationOptionsLayout.getVisibility());
	}

	@Test
	public void orientationTurnsAsSeenApplyKeepsBackDiscards() {
		open(photo(), true);
		Bitmap before = SharedBitmapHolder.resultBitmap;
		click(R.id.orientation, R.id.flip_vert, R.id.rotate_anticlock);
		act.onBackPressed();
		assertSame(before, SharedBitmapHolder.resultBitmap);
		// Back discarded the turn and flip: the saved bitmap is the same object and the picture is
		// unturned.
		assertEquals(0, act.editorView.image.angle);
		assertEquals(Color.GREEN, act.editorView.image.bitmap.getPixel(10, 10));

		// Turned right, the green quarter is top right; flipped as seen, it is top left.
		click(R.id.orientation, R.id.rotate_clock, R.id.flip_horiz, R.id.apply);
		// Turning the 200x100 photo right makes it 100x200, with green at x 50-99 and red at x
		// 0-49 on the top half and blue below; flipping swaps the two top colours.
		assertEquals(100, SharedBitmapHolder.resultBitmap.getWidth());
		assertEquals(200, SharedBitmapHolder.resultBitmap.getHeight());
		assertEquals(Color.GREEN, saved(25, 50));
		assertEquals(Color.RED, saved(75, 50));
		assertEquals(Color.BLUE, saved(50, 150));
		// Applying gives a new result bitmap without recycling the previous one.
		assertFalse(before.isRecycled());

		act.getSharedPreferences("setting", 0).edit().putBoolean(EditScreenActivity.SHOW_BACKPRESS_DIAOG, false).commit();
		click(R.id.orientation, R.id.flip_vert);
		act.onBackPressed();
		// With the preference false, back asks first; ok discards the vertical flip and returns to
		// the main options.
		assertTrue(act.confirmDialog.isShowing());
		act.confirmDialog.findViewById(R.id.ok).performClick();
		assertEquals(Color.GREEN, act.editorView.image.bitmap.getPixel(25, 50));
		assertEquals(View.VISIBLE, act.mainOptionsLayout.getVisibility());
	}

	@Test
	public void adjustmentsLightAndWhitenChangeThePhotoTheirWay() {
		Bitmap grays = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		grays.eraseColor(Color.rgb(80, 80, 80));
		for (int x = 100; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				grays.setPixel(x, y, Color.rgb(160, 160, 160));
			}
		}
		open(grays, true);
		seek(R.id.sharpness, R.id.sharpen_seek, 100);
		// Sharpening leaves flat areas alone but overshoots at the border: the dark side drops
		// below 40 and the light side rises above 200.
		assertEquals(80, Color.red(saved(20, 50)));
		assertTrue(Color.red(saved(99, 50)) < 40);
		assertTrue(Color.red(saved(100, 50)) > 200);

		seek(R.id.contrast, R.id.contrast_seek, 100);
		int dark = Color.red(saved(20, 50)), light = Color.red(saved(150, 50));
		// Contrast spreads the two grays apart, and brightness then lifts both by more than 40.
		assertTrue(dark < 70 && light > 170);
		seek(R.id.brightness, R.id.brightness_seek, 75);
		assertTrue(Color.red(saved(20, 50)) > dark + 40 && Color.red(saved(150, 50)) > light + 40);

		dark = Color.red(saved(20, 50));
		click(R.id.light, R.id.apply);
		assertTrue(Color.red(saved(20, 50)) > dark);

		dark = Color.red(saved(20, 50));
		int top = saved(20, 5);
		click(R.id.whiten);
		// Whiten acts only under the stroke: the point at y 50 brightens while the point at y 5
		// stays.
		stroke(5, 50, 40, 50);
		click(R.id.apply);
		assertTrue(Color.red(saved(20, 50)) > dark);
		assertEquals(top, saved(20, 5));
	}

	@Test
	public void brushesPaintPickEraseAndSplash() {
		open(photo(), true);
		click(R.id.draw, R.id.getcolor);
		AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first assertion expects item 3 to paint green on the blue half.
		shadowOf(colors).clickOnItem(3);
		stroke(120, 80, 180, 80);
		// The picker takes the colour under the tap, red at (50, 80), and the next stroke paints
		// with it.
		click(R.id.piccolor);
		stroke(50, 80, 50, 80);
		stroke(120, 20, 180, 20);
		click(R.id.eraser);
		// The eraser brings back the photo's blue under its stroke at x 185.
		stroke(172, 80, 190, 80);
		click(R.id.apply);
		assertEquals(Color.GREEN, saved(150, 80));
		assertEquals(Color.RED, saved(150, 20));
		assertEquals(Color.BLUE, saved(185, 80));
		assertEquals(Color.BLUE, saved(150, 50));

		// After splash only the clear_splash stroke shows colour again; the draw_splash stroke and
		// unstroked points stay gray.
		click(R.id.splash, R.id.draw_splash);
		stroke(120, 50, 180, 50);
		click(R.id.clear_splash);
		stroke(20, 80, 60, 80);
		click(R.id.apply);
		assertEquals(Color.RED, saved(40, 80));
		assertTrue(gray(saved(150, 50)));
		assertTrue(gray(saved(40, 20)));
		assertTrue(gray(saved(150, 80)));
	}

	@Test
	public void frameStickerAndTextLieOnThePhoto() {
		open(photo(), true);
		click(R.id.frame);
		ViewGroup frames = (ViewGroup) act.findViewById(R.id.frameLinear);
		frames.getChildAt(1).performClick();
		// Choosing frame 0 after frame 1 leaves the edge blue, so the last choice is the one
		// applied.
		frames.getChildAt(0).performClick();
		click(R.id.apply);
		assertEquals(Color.BLUE, saved(199, 50));
		click(R.id.frame);
		frames.getChildAt(1).performClick();
		click(R.id.apply);
		// Frame 1 changes the edge pixel but not the centre of the blue half.
		assertNotEquals(Color.BLUE, saved(199, 50));
		assertEquals(Color.BLUE, saved(150, 50));

		click(R.id.sticker);
		((ViewGroup) act.findViewById(R.id.stickerLinear)).getChildAt(0).performClick();
		// The sticker follows the drag to (150, 50), leaving its start point blue.
		stroke(100, 50, 150, 50);
		click(R.id.apply);
		assertTrue(Color.red(saved(150, 50)) > 150 && Color.blue(saved(150, 50)) < 100);
		assertEquals(Color.BLUE, saved(110, 50));

		click(R.id.text);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("WWW");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog hands the click on through the main looper.
		idle();
		click(R.id.apply);
		// Counts dark pixels along the middle row instead of checking exact glyph pixels.
		int darkPixels = 0;
		for (int x = 60; x < 140; x++) {
			darkPixels += Color.blue(saved(x, 50)) < 60 && Color.red(saved(x, 50)) < 60 ? 1 : 0;
		}
		assertTrue(darkPixels > 3);
	}

	@Test
	public void cropCutsTheBoxResetUndoesAndSaveShowsTheResult() {
		open(photo(), true);
		click(R.id.crop);
		assertSame(act.cropView, act.editorContainer.getChildAt(0));
		// Crop then reset leaves the full width, and apply brings the editor view back.
		click(R.id.crop_image, R.id.reset_image, R.id.apply);
		assertSame(act.editorView, act.editorContainer.getChildAt(0));
		assertEquals(200, SharedBitmapHolder.resultBitmap.getWidth());

		// The box (20,10)-(180,90) moved 20 left, then its right-bottom corner to (170,100).
		click(R.id.crop);
		Bitmap photo = act.editorView.image.bitmap;
		drag(act.cropView, photo, 100, 50, 80, 50);
		drag(act.cropView, photo, 160, 90, 170, 100);
		click(R.id.crop_image, R.id.apply);
		// (0,10)-(160,90) after the move becomes (0,10)-(170,100) after the corner drag, so
		// 170x90, and saved (5,5) is photo (5,15).
		assertEquals(170, SharedBitmapHolder.resultBitmap.getWidth());
		assertEquals(90, SharedBitmapHolder.resultBitmap.getHeight());
		assertEquals(Color.GREEN, saved(5, 5));
		assertEquals(Color.RED, saved(5, 85));
		assertEquals(Color.BLUE, saved(165, 45));

		click(R.id.save);
		Intent intent = shadowOf(act).getNextStartedActivity();
		// Destroying the editor must leave the handed-over result unrecycled for FinalScreen.
		controller.destroy();
		assertFalse(SharedBitmapHolder.resultBitmap.isRecycled());
		FinalScreen screen = Robolectric.buildActivity(FinalScreen.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap();
		assertEquals(170, shown.getWidth());
		assertEquals(90, shown.getHeight());
	}
}
