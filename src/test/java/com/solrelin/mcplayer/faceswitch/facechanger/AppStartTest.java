/*
 * Robolectric tests of the app's opening screens: FirstActivity's splash, hints and first-run
 * tutorial, the Help pager and its reopening, StartActivity's timer-driven button animation and
 * its cancellation on destroy, and the native ad FinalScreen shows with a fallback to a banner on
 * error. Shared preferences persist across activities within a test, so a Got it click is seen by
 * the next FirstActivity.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launchShowsSplashHelpAndHintsUntilDismissed() {
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
		FirstActivity home = controller.get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.splash).getVisibility());
		// At first run FirstActivity opens the tutorial by itself.
		assertEquals(Help.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, home.findViewById(R.id.backtext).getVisibility());

		// The splash hides after more than 7 and at most 8 seconds of main-looper time.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, home.findViewById(R.id.splash).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, home.findViewById(R.id.splash).getVisibility());

		// A slot tap hides the hints for good; Got it stops the tutorial from opening again.
		home.findViewById(R.id.top_image).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.fronttext).getVisibility());
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		help.findViewById(R.id.gotit).performClick();
		assertTrue(help.isFinishing());

		// A fresh instance reads the stored choice, so no tutorial starts and the hints are
		// already hidden.
		FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(View.GONE, again.findViewById(R.id.backtext).getVisibility());
	}

	@Test
	public void helpShowsOnePagePerTutorialImageAndHelpButtonReopensIt() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		// The page count comes from the preview_array resource rather than a fixed number.
		int pages = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.preview_array).length();
		assertEquals(pages, pager.getAdapter().getCount());
		ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.imageView);
		assertNotNull(page.getDrawable());

		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// Consumes the tutorial started at launch, so the next intent is the one the help button
		// starts.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.help).performClick();
		assertEquals(Help.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startScreenEnlargesOneButtonAtATime() throws Exception {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = controller.get();
		Button first = (Button) start.findViewById(R.id.btn1);
		Button second = (Button) start.findViewById(R.id.btn2);
		waitUntilLarge(second);
		// The enlarged button turns white while the other stays 20 wide and black.
		assertEquals(0xffffffff, ((ColorDrawable) second.getBackground()).getColor());
		assertEquals(20, first.getLayoutParams().width);
		assertEquals(0xff000000, ((ColorDrawable) first.getBackground()).getColor());
		controller.destroy();
		// Destroying the activity must cancel its timer.
		assertCancelled(start.timer);
	}

	/** A cancelled timer takes no more tasks. */
	static void assertCancelled(Timer timer) {
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
			// fail means it still runs.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	private static void waitUntilLarge(Button button) throws InterruptedException {
		// The timer runs on its own thread, so this waits in real time, up to 100 polls of 50 ms,
		// idling the main looper so UI updates posted from the timer take effect.
		for (int i = 0; i < 100 && button.getLayoutParams().width != 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(40, button.getLayoutParams().width);
	}

	@Test
	public void nativeAdIsBoundAndAnErrorFallsBackToTheBanner() throws Exception {
		Robolectric.buildActivity(FirstActivity.class).setup();
		// Runs pending main-looper work so the native ad load reported there completes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AdScreen.fbNativeAd.isAdLoaded());

		// FinalScreen reads its picture from SharedBitmapHolder, so one must be in place before it
		// starts.
		SharedBitmapHolder.resultBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FinalScreen result = Robolectric.buildActivity(FinalScreen.class).setup().get();
		assertEquals(View.VISIBLE, result.nativeAdLayout.getVisibility());
		assertEquals(AdScreen.fbNativeAd.getAdTitle(),
				((TextView) result.findViewById(R.id.native_ad_title)).getText().toString());
		// While the native ad is shown no banner view exists.
		assertNull(result.findViewById(R.id.adViewbanner));

		// An error delivered through the ad's own listener swaps the native layout for a banner.
		listenerOf(AdScreen.fbNativeAd).onError(AdScreen.fbNativeAd, null);
		assertNotNull(result.findViewById(R.id.adViewbanner));
		assertFalse(result.adContainer.indexOfChild(result.nativeAdLayout) >= 0);
	}

	private static AdListener listenerOf(Ad ad) throws Exception {
		// Takes the first declared field whose type is AdListener or a subtype; inherited fields
		// are not searched, and an ad class without such a field fails with AssertionError.
		for (Field field : ad.getClass().getDeclaredFields()) {
			if (AdListener.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				return (AdListener) field.get(ad);
			}
		}
		throw new AssertionError("no listener");
	}
}
