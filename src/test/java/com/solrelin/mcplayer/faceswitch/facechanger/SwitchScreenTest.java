/*
 * Tests the face-switch editor. open() fills FirstActivity's static face guide and two
 * CoordinatesView sides before building SwapScreenActivity, which lays side 2's face over the
 * guide box on side 1. stroke() drags the selected brush across the view in screen coordinates,
 * and every check samples getFinalImage in picture coordinates, so red means side 1 and blue means
 * side 2. Done hands the result on through the static SwapScreenActivity.swapBitmap.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchScreenTest {

	private static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Side 1 (red, 300x400) and side 2 as given, with the default face guide. */
	private static SwapScreenActivity open(Bitmap right) {
		// The guide box spans (90,100) to (210,300) in side 1's picture, so its centre is
		// (150,200).
		FirstActivity.left_top = new Point(90, 100);
		FirstActivity.right_bottom = new Point(210, 300);
		FirstActivity.leftCoordinates = new CoordinatesView(RuntimeEnvironment.getApplication(), solid(Color.RED, 300, 400));
		FirstActivity.rightCoordinates = new CoordinatesView(RuntimeEnvironment.getApplication(), right);
		return Robolectric.buildActivity(SwapScreenActivity.class).setup().get();
	}

	/** Strokes across the whole view through the face centre (picture y 200). */
	private static void stroke(SwapScreenActivity activity, int button) {
		activity.findViewById(button).performClick();
		SwitchView view = activity.switchView;
		// Maps picture y 200 to a view y, assuming the view fits the whole 300x400 picture and
		// centres it. For a 600x1000 view, scale = min(2, 2.5) = 2 and y = (1000 - 800) / 2 + 400
		// = 500.
		float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 400f);
		float y = (view.getHeight() - 400 * scale) / 2 + 200 * scale;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// DOWN at x 0, then MOVE and UP at the full width, all at the same y, give one
			// horizontal line through the face centre.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], i == 0 ? 0 : view.getWidth(), y, 0));
		}
	}

	private static int centre(SwapScreenActivity activity) {
		return activity.switchView.getFinalImage().getPixel(150, 200);
	}

	@Test
	public void laysTheOtherFaceBrushesSwitchesAndHandsOn() {
		SwapScreenActivity activity = open(solid(Color.BLUE, 300, 400));
		Bitmap image = activity.switchView.getFinalImage();
		assertEquals(Color.BLUE, image.getPixel(150, 200));
		assertEquals(Color.RED, image.getPixel(150, 350));
		// (95,105) lies inside the box near its corner and stays red, so the laid face does not
		// fill the whole box.
		assertEquals(Color.RED, image.getPixel(95, 105));

		activity.findViewById(R.id.brush).performClick();
		stroke(activity, R.id.remove);
		image = activity.switchView.getFinalImage();
		assertEquals(Color.RED, image.getPixel(150, 200));
		// The stroke removes the face along its line, but 50 picture pixels above the line the
		// face is still there.
		assertEquals(Color.BLUE, image.getPixel(150, 150));
		stroke(activity, R.id.repair);
		assertEquals(Color.BLUE, centre(activity));
		// Undo reverts only the last stroke, the repair, while reset brings back the whole face.
		activity.findViewById(R.id.undo).performClick();
		assertEquals(Color.RED, centre(activity));
		activity.findViewById(R.id.reset).performClick();
		assertEquals(Color.BLUE, centre(activity));
		stroke(activity, R.id.remove);

		activity.findViewById(R.id.switch_button).performClick();
		activity.findViewById(R.id.done).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditScreenActivity.class.getName(), intent.getComponent().getClassName());
		// After switch and done, the result is side 1's red face laid over side 2's blue picture.
		assertEquals(Color.RED, SwapScreenActivity.swapBitmap.getPixel(150, 200));
		assertEquals(Color.BLUE, SwapScreenActivity.swapBitmap.getPixel(150, 350));
	}

	@Test
	public void scalesAnOtherSizedFaceAndReportsAFailedResult() {
		Bitmap small = solid(Color.BLUE, 150, 200);
		SwapScreenActivity activity = open(small);
		// Side 2 is half the size, yet its blue face still covers (160,230) inside the box.
		assertEquals(Color.BLUE, activity.switchView.getFinalImage().getPixel(160, 230));

		activity.findViewById(R.id.switch_button).performClick();
		// After a switch, the final image takes side 2's size.
		assertEquals(150, activity.switchView.getFinalImage().getWidth());

		// Recycling side 2's bitmap, which the view still uses, makes done fail: swapBitmap is
		// null, nothing starts, and the error toast is shown.
		small.recycle();
		activity.findViewById(R.id.done).performClick();
		assertNull(SwapScreenActivity.swapBitmap);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("An error occured ,Try Again!!!", ShadowToast.getTextOfLatestToast());
	}
}
