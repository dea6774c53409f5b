/*
 * Runs the app's launcher activity under Robolectric with native graphics, so views really draw.
 * The launch intent comes from the manifest through the package manager, and the activity is
 * created, started and resumed. The paused main looper is then advanced in steps, and the laid-out
 * decor view is drawn into a bitmap that is saved as a PNG.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a launcher would, outside the default test run (see README): the activity
 * that the manifest's MAIN/LAUNCHER intent names, past its splash time, and writes a screenshot
 * of its window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest has no MAIN/LAUNCHER activity, and the next line then fails.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Each of the ten passes sleeps 100 ms of real time, so other threads can run, and
		// advances the main looper's clock by 1 s. Together they run work posted there with delays
		// up to about 10 s.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		View window = activity.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so the window must have been laid out by
		// now.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The relative path resolves against the JVM's working directory, and the target folder
		// must already exist.
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + launcher.getSimpleName() + ", screenshot: " + file.getAbsolutePath());
	}
}
