/*
 * Runs a moving highlight across five buttons. Every 500 ms a timer task makes one button 40x40
 * white and the other four 20x20 black, moving to the next button each tick. After 15 ticks the
 * task keeps firing but changes nothing, until onDestroy cancels the timer. The timer runs on a
 * background thread, so each change is posted to the UI thread through updateButton.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {

	Timer timer;
	TimerTask timerTask;

	Button firstButton, secondButton, thirdButton, fourthButton, fifthButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.start_layout);

		firstButton = (Button) findViewById(R.id.btn1);
		secondButton = (Button) findViewById(R.id.btn2);
		thirdButton = (Button) findViewById(R.id.btn3);
		fourthButton = (Button) findViewById(R.id.btn4);
		fifthButton = (Button) findViewById(R.id.btn5);

		// Fields start null, so a new instance always gets a new Timer here.
		if (timer == null) {
			timer = new Timer();
		}

		timerTask = new TimerTask() {

			// Ticks left to animate. 15 ticks at 500 ms give 7.5 seconds of movement.
			int timeLeft = 15;

			int index = 0;

			@Override
			public void run() {
				if (timeLeft > 0) {

					// index advances before use, so the first tick selects case 1 (firstButton).
					// The order is first, second, third, fourth, then fifth (case 0). Tick 15
					// gives 15 % 5 = 0, so the fifth button stays highlighted.
					index++;
					index %= 5;

					switch (index) {

					case 0:
						updateButton(StartActivity.this, fifthButton, "#ffffff",
								40, 40);
						updateButton(StartActivity.this, firstButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, thirdButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, fourthButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, secondButton,
								"#000000", 20, 20);

						break;

					case 1:
						updateButton(StartActivity.this, firstButton, "#ffffff",
								40, 40);
						updateButton(StartActivity.this, secondButton,
								"#000000", 20, 20);
						updateButton(StartActivity.this, thirdButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, fourthButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, fifthButton, "#000000",
								20, 20);

						break;

					case 2:
						updateButton(StartActivity.this, secondButton, "#ffffff",
								40, 40);
						updateButton(StartActivity.this, firstButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, thirdButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, fourthButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, fifthButton, "#000000",
								20, 20);

						break;

					case 3:
						updateButton(StartActivity.this, thirdButton, "#ffffff",
								40, 40);
						updateButton(StartActivity.this, firstButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, secondButton,
								"#000000", 20, 20);
						updateButton(StartActivity.this, fourthButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, fifthButton, "#000000",
								20, 20);

						break;

					case 4:
						updateButton(StartActivity.this, fourthButton, "#ffffff",
								40, 40);
						updateButton(StartActivity.this, firstButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, thirdButton, "#000000",
								20, 20);
						updateButton(StartActivity.this, secondButton,
								"#000000", 20, 20);
						updateButton(StartActivity.this, fifthButton, "#000000",
								20, 20);

						break;
					}

					timeLeft--;
				}
			}
		};

		try {
			// No delay and a 500 ms period. run executes on the timer's own thread.
			timer.schedule(timerTask, 0, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Stops further ticks, so no UI update is posted after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Posts the resize and recolor to the UI thread, because the caller runs on the timer thread.
	 * Sizes are raw pixels, and the color is a hex string read by Color.parseColor.
	 */
	private void updateButton(Activity activity, final Button button,
			final String color, final int height, final int width) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				button.setWidth(width);
				button.setHeight(height);

				// Writes the sizes straight into the layout params as well, since setWidth and
				// setHeight alone may not override the size the layout gives the button.
				button.getLayoutParams().width = width;
				button.getLayoutParams().height = height;

				button.setBackgroundColor(Color.parseColor(color));
				button.invalidate();

			}
		});

	}
}
