/*
 * Screen where the user edits the face switch in a SwitchView sized to the display and placed with
 * FirstActivity.left_top and right_bottom. On entry it may show an interstitial and adds a banner,
 * using the ad fields and helpers of AdScreen. The bottom panels (main and brush) swap with slide
 * animations, and back returns to the main panel before leaving. Done stores the SwitchView's
 * final image in the static swapBitmap and opens EditScreenActivity.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class SwapScreenActivity extends AdScreen {
	
	RelativeLayout editorContainer;
	
	SwitchView switchView;
	/**
	 * Static, so it passes a bitmap between screens. PrevWorkActivity.loadSwapBitmap and the Done
	 * button both write it.
	 */
	static Bitmap swapBitmap;
	
	
	// Optioms
	LinearLayout brushOptions,mainOptions,currentOptions;
	
	Animation slideInAnimation,slideOutAnimation;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swap_layout);
		
		// Shows the Facebook interstitial if one is loaded, otherwise the AdMob one. Then it
		// reloads that type and sets admobLoaded false and adsLoading true, so a later onCreate
		// shows nothing unless those flags are reset elsewhere.
		if (admobLoaded || !adsLoading) {
			if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
				fbInterstitial.show();
				loadFbInterstitial();
				admobLoaded = false;
				adsLoading = true;
			} else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
				admobInterstitial.show();
				loadAdmobInterstitial();
				admobLoaded = false;
				adsLoading = true;
			}
		}
		final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);

		fbBannerView = addFbBanner(adContainer);

		// The Facebook banner is tried first. If it fails, an AdMob smart banner goes into the
		// same container.
		fbBannerView.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				addPublisherBanner(adContainer,
						ADMOB_BANNER_ID,
						AdSize.SMART_BANNER);
			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});

		showIconAd();
		
		editorContainer = (RelativeLayout)findViewById(R.id.rel_editor_view);
		slideInAnimation = AnimationUtils.loadAnimation(SwapScreenActivity.this, R.anim.push_left_in);
		slideOutAnimation = AnimationUtils.loadAnimation(SwapScreenActivity.this, R.anim.push_left_out);
		/* Selecting correct device size */
        Display display = getWindowManager().getDefaultDisplay();
        int width = 0;
        int height = 0;
        // Below API 13 the older getWidth and getHeight are used. getSize is the newer call that
        // the NewApi suppression covers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        } else {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }

        Log.i("tag", "SwitchScreen toopcooor " + FirstActivity.left_top
				+ " MainActivity.bottomCoor " + FirstActivity.right_bottom);
        // The view gets the full display size and the two face points, and is added to the editor
        // container.
        switchView = new SwitchView(this, width, height, FirstActivity.left_top, FirstActivity.right_bottom);
        editorContainer.addView(switchView);
        
        
        ImageView remove,repair;
        remove = (ImageView) findViewById(R.id.remove);
        repair = (ImageView) findViewById(R.id.repair);
        
        remove.setOnClickListener(clickListener);
        repair.setOnClickListener(clickListener);
        
        mainOptions = (LinearLayout) findViewById(R.id.main_options);
    	brushOptions = (LinearLayout) findViewById(R.id.brushOptions);

    	// Tracks the panel now visible, so showOptions knows which one to slide out.
    	currentOptions = mainOptions;
    	
		findViewById(R.id.brush).setOnClickListener(clickListener);
		findViewById(R.id.switch_button).setOnClickListener(clickListener);
		findViewById(R.id.reset).setOnClickListener(clickListener);
		findViewById(R.id.undo).setOnClickListener(clickListener);
		findViewById(R.id.done).setOnClickListener(clickListener);
		
		SeekBar brushSeek = (SeekBar) findViewById(R.id.brush_seek);
		// The seek bar starts at the view's brush size, and every change writes the progress
		// straight back.
		brushSeek.setProgress(switchView.brushSize);
		brushSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				switchView.brushSize = progress;
			}
		});
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.undo:
				switchView.undo();
				break;
			case R.id.reset:
				switchView.reset();
				break;
			case R.id.brush:
				showOptions(brushOptions);
				break;
			case R.id.switch_button:
				switchView.switchImages();
				break;
			case R.id.done:
				// getFinalImage may return null. The screen finishes either way, with a toast on
				// failure.
				swapBitmap = switchView.getFinalImage();
				
				if (swapBitmap != null) {
					Intent editIntent = new Intent(SwapScreenActivity.this,EditScreenActivity.class);
					startActivity(editIntent);
				} else {
					Toast.makeText(SwapScreenActivity.this, "An error occured ,Try Again!!!", Toast.LENGTH_LONG).show();
				}
				
				finish();
				break;
			case R.id.remove:
				// Remove and repair switch the view's brush mode between true and false.
				switchView.setRemove(true);
				break;
			case R.id.repair:
				switchView.setRemove(false);
				break;
			}
		}
	};
	
	/**
	 * This function is used for animation of options
	 * 
	 * @param options
	 */
	final void showOptions(LinearLayout options) {

		// Slides the current panel out and hides it, then shows and slides in the new one. If both
		// are the same panel, it is hidden and shown again.
		currentOptions.startAnimation(slideOutAnimation);
		currentOptions.setVisibility(View.GONE);
		options.setVisibility(View.VISIBLE);
		options.startAnimation(slideInAnimation);
		currentOptions = options;
	}
	
	@Override
    public void onBackPressed() {
		
		// Back first returns to the main panel. Only from the main panel does it leave the screen.
		if (mainOptions.getVisibility() != View.VISIBLE) {
        	showOptions(mainOptions);
        }else {
            super.onBackPressed();
        }
		
        
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Frees the view's bitmap unless it is already recycled. It must not be drawn after this.
		if (!switchView.bitmap.isRecycled()) {
			switchView.bitmap.recycle();
		}
		
	}
	
}
