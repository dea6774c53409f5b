/*
 * Runs the photo editing screen: a full-screen EditorView wraps the swapped bitmap, and a
 * three-page ViewPager of tool buttons sits below it. Each tool button goes to the shared
 * clickListener, which sets editorView.mode, swaps Apply in for Save and slides that tool's
 * options panel in through showOptions. Apply keeps the edits; Back or the confirmation dialog's
 * OK discards them and returns to the main panel. A Timer walks the pager from its end back to
 * page 0 at start-up, and onDestroy cancels it and frees the editor's bitmaps.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class EditScreenActivity extends AdScreen{

	/**
	 * Fifty sticker drawables; loadStickers tags each thumbnail with its index here, and that
	 * index is what editorView.addSticker receives.
	 */
	int[] stickerResIds = new int[] {R.drawable.st1,R.drawable.st2,R.drawable.st3,R.drawable.st4,R.drawable.st5,
			R.drawable.st6,R.drawable.st7,R.drawable.st8,R.drawable.st9,R.drawable.st10,
			R.drawable.st11,R.drawable.st12,R.drawable.st13,R.drawable.st14,R.drawable.st15,
			R.drawable.st16,R.drawable.st17,R.drawable.st18,R.drawable.st19,R.drawable.st20,
			R.drawable.st21,R.drawable.st22,R.drawable.st23,R.drawable.st24,R.drawable.st25,
			R.drawable.st26,R.drawable.st27,R.drawable.st28,R.drawable.st29,R.drawable.st30,
			R.drawable.st31,R.drawable.st32,R.drawable.st33,R.drawable.st34,R.drawable.st35,
			R.drawable.st36,R.drawable.st37,R.drawable.st38,R.drawable.st39,R.drawable.st40,
			R.drawable.st41,R.drawable.st42,R.drawable.st43,R.drawable.st44,R.drawable.st45,
			R.drawable.st46,R.drawable.st47,R.drawable.st48,R.drawable.st49,R.drawable.st50
			};
	
	/**
	 * Twenty-seven frame thumbnails; index 0 is the noframe drawable, and the index, not the
	 * resource id, is passed to editorView.setFrame.
	 */
	int [] frameResIds=new int[]{R.drawable.noframe,R.drawable.framethumb1,R.drawable.framethumb2,R.drawable.framethumb3,R.drawable.framethumb4,R.drawable.framethumb5,
			R.drawable.framethumb6,R.drawable.framethumb7,R.drawable.framethumb8,R.drawable.framethumb9,R.drawable.framethumb10,
			R.drawable.framethumb11,R.drawable.framethumb12,R.drawable.framethumb13,R.drawable.framethumb14,R.drawable.framethumb15,
			R.drawable.framethumb16,R.drawable.framethumb17,R.drawable.framethumb18,R.drawable.framethumb19,R.drawable.framethumb20,
			R.drawable.framethumb21,R.drawable.framethumb22,R.drawable.framethumb23,R.drawable.framethumb24,R.drawable.framethumb25,
			R.drawable.framethumb26
			};
	/**
	 * The push-left pair is used by showOptions when panels swap; the top pair is loaded in
	 * onCreate, and no other method here uses it.
	 */
	Animation pushLeftInAnimation,pushLeftOutAnimation,topInAnimation,topUpAnimation;
	ImageView cropImageView,resetImageView;
	CropView cropView;
	/**
	 * Set in onCreate from the default display, then used to size thumbnails and the CropView.
	 */
	int screenHeight,screenWidth;
	/**
	 * SharedPreferences key; once it is stored as true, Back leaves a tool without asking.
	 */
	public static final String SHOW_BACKPRESS_DIAOG="show_backPressed_dialog";
	Button applyButton,saveButton;
	/**
	 * currentOptionsLayout always points at the panel now shown, so showOptions knows which one to
	 * animate out; it starts as mainOptionsLayout.
	 */
	LinearLayout sharpOptionsLayout,whiteOptionsLayout,brightOptionsLayout,contrastOptionsLayout,splashOptionsLayout,drawOptionsLayout,textOptionsLayout,orientationOptionsLayout,cropOptionsLayout,stickerOptionsLayout,frameOptionsLayout,mainOptionsLayout,lightOptionsLayout,currentOptionsLayout;
	ViewPager viewPager;
	RelativeLayout editorContainer;
	EditorView editorView;
	CirclePageIndicator pageIndicator;
	SeekBar sharpenSeek,contrastSeek,brightnessSeek,brushSizeSeek;
	SharedPreferences settings;
	/**
	 * One editor kept for the activity's life and reused by the checkbox listener on every write.
	 */
	SharedPreferences.Editor settingsEditor;
	Dialog confirmDialog;
	CheckBox alertCheckBox;
	/**
	 * The timer and its task drive the start-up pager walk; onDestroy cancels the timer.
	 */
	Timer timer;
	TimerTask pageTask;
	int sdkVersion;
	
	/**
	 * Switches the pager to the given page on the UI thread
	 * @param activity activity whose UI thread runs the change
	 * @param pageIndex Index to scroll to
	 */
	public void showPage(Activity activity,final int pageIndex){
		// TimerTask.run executes on the Timer's own thread, so the pager change is posted to the
		// UI thread rather than made directly.
		activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	viewPager.setCurrentItem(pageIndex);
		    }
		});
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// requestFeature must come before setContentView, or the framework throws; both window
		// calls are placed ahead of the layout for that reason.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		sdkVersion=Build.VERSION.SDK_INT;
 
		// The metrics values are overwritten just below by the Display size, so these act only as
		// a first reading.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
      
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from HONEYCOMB_MR2 on; older devices fall back to the deprecated
		// getWidth and getHeight, which the SuppressWarnings and SuppressLint annotations cover.
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		
		setContentView(R.layout.editor_layout);
		showIconAd();
		// The editor takes the bitmap held in SwapScreenActivity's static swapBitmap field, so
		// that field must be set before this screen starts.
		editorView=new EditorView(EditScreenActivity.this,SwapScreenActivity.swapBitmap,screenWidth);
		
		pushLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		pushLeftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		topInAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
		topUpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_up);
		
		editorContainer= (RelativeLayout)findViewById(R.id.rel_editor_view);
		editorContainer.addView(editorView);
		sharpOptionsLayout = (LinearLayout) findViewById(R.id.sharpOptions);
		whiteOptionsLayout = (LinearLayout) findViewById(R.id.whiteOptions);
		brightOptionsLayout = (LinearLayout) findViewById(R.id.brightOptions);
		contrastOptionsLayout = (LinearLayout) findViewById(R.id.contrastOptions);
		splashOptionsLayout = (LinearLayout) findViewById(R.id.splashOptions);
		drawOptionsLayout = (LinearLayout) findViewById(R.id.drawOptions);
		textOptionsLayout = (LinearLayout) findViewById(R.id.textOptions);
		orientationOptionsLayout = (LinearLayout) findViewById(R.id.orientationOptions);
		cropOptionsLayout = (LinearLayout) findViewById(R.id.cropOptions);
		stickerOptionsLayout = (LinearLayout) findViewById(R.id.stickerOptions);
		frameOptionsLayout = (LinearLayout) findViewById(R.id.frameOptions);
		mainOptionsLayout = (LinearLayout) findViewById(R.id.main_options);
		lightOptionsLayout = (LinearLayout) findViewById(R.id.lightOptions);
		// No panel has been swapped yet, so the main options count as current.
		currentOptionsLayout = mainOptionsLayout;
		viewPager= (ViewPager) findViewById(R.id.pager);
		// Each page fragment reads clickListener from this activity, so the listener field must
		// exist before the pager builds its pages; it is a field initializer, so it does.
		viewPager.setAdapter(new EditPagerAdapter(this.getSupportFragmentManager()));
		
		if (timer == null) {
			timer = new Timer();
		}
		// steps the pager from the last page back to the first one
		pageTask = new TimerTask() {
			// Starts at getCount(), which is 3, one past the last index 2; ViewPager clamps an
			// index past the end to the last page, so the first two ticks both show page 2.
			int pageIndex= viewPager.getAdapter().getCount();
          @Override
          public void run() {
	         // After index 0 is shown the counter reaches -1 and later ticks do nothing, yet the
	         // timer keeps firing until onDestroy cancels it.
	         if (pageIndex>=0) {
		          showPage(EditScreenActivity.this, pageIndex);
		          pageIndex--;
        	  } 
          }
		};
		try {
			// Zero delay and a 900 ms period, so the walk from 3 down to 0 takes four ticks, about
			// 2.7 seconds.
			timer.schedule(pageTask, 0, 900);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pageIndicator= (CirclePageIndicator) findViewById(R.id.pager_indicator);
		// The indicator is bound after the adapter is set, so it can read the three pages.
		pageIndicator.setViewPager(viewPager);
		
		sharpenSeek= (SeekBar) findViewById(R.id.sharpen_seek);
		sharpenSeek.setProgress(0);
		sharpenSeek.setOnSeekBarChangeListener(seekBarListener);
		
		contrastSeek= (SeekBar) findViewById(R.id.contrast_seek);
		contrastSeek.setOnSeekBarChangeListener(seekBarListener);
		
		brightnessSeek= (SeekBar) findViewById(R.id.brightness_seek);
		brightnessSeek.setOnSeekBarChangeListener(seekBarListener);
		
		findViewById(R.id.flip_horiz).setOnClickListener(clickListener);
		findViewById(R.id.flip_vert).setOnClickListener(clickListener);
		findViewById(R.id.rotate_clock).setOnClickListener(clickListener);
		findViewById(R.id.rotate_anticlock).setOnClickListener(clickListener);
		
		cropImageView = (ImageView)findViewById(R.id.crop_image);
		cropImageView.setOnClickListener(clickListener);		
		resetImageView = (ImageView)findViewById(R.id.reset_image);
		resetImageView.setOnClickListener(clickListener);
		findViewById(R.id.write_text).setOnClickListener(clickListener);
		applyButton = (Button) findViewById(R.id.apply);
		applyButton.setOnClickListener(clickListener);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(clickListener);
		
		saveButton.setVisibility(View.VISIBLE);
		findViewById(R.id.clear).setOnClickListener(clickListener);
		findViewById(R.id.eraser).setOnClickListener(clickListener);
		findViewById(R.id.drawbrush).setOnClickListener(clickListener);
		findViewById(R.id.getcolor).setOnClickListener(clickListener);
		findViewById(R.id.piccolor).setOnClickListener(clickListener);
		
		findViewById(R.id.light_option_buton).setOnClickListener(clickListener);
		findViewById(R.id.clear_splash).setOnClickListener(clickListener);
		findViewById(R.id.draw_splash).setOnClickListener(clickListener);
		
		findViewById(R.id.clear_whiten).setOnClickListener(clickListener);
		findViewById(R.id.draw_whiten).setOnClickListener(clickListener);
		
		brushSizeSeek = (SeekBar) findViewById(R.id.brush_size);
		// The slider starts at the editor's current brush size, so opening it does not change the
		// brush.
		brushSizeSeek.setProgress(editorView.brushSize);
		brushSizeSeek.setOnSeekBarChangeListener(seekBarListener);
		
		// The same editor is kept for the checkbox writes.
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		settingsEditor =settings.edit();
		/*
		 * create dialog for confirmation
		 */		
		confirmDialog = new Dialog(this);
		
		// As with the activity window, the no-title feature is requested before the dialog's
		// content is set.
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE );
		confirmDialog.setContentView(R.layout.confirmation_dialog);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int mDeviceWidth = dm.widthPixels;
		
		// The window is transparent, so only the dialog layout's own background shows.
		confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Size follows the device width only, for example 1080 px wide gives a dialog of 864 by
		// 756 px.
		confirmDialog.getWindow().setLayout((4 * mDeviceWidth) / 5,
				(int) (((3.5) * mDeviceWidth) / 5));
		
		// OK shares the main clickListener; its R.id.ok case discards edits and closes the dialog.
		confirmDialog.findViewById(R.id.ok).setOnClickListener(clickListener);
		alertCheckBox=(CheckBox)confirmDialog.findViewById(R.id.check_for_alert);
	
		alertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a check writes the key, so unchecking stores nothing and the dialog stays
				// off once it has been turned off.
				if(isChecked){
				settingsEditor.putBoolean(SHOW_BACKPRESS_DIAOG,isChecked );
				settingsEditor.commit();
				
				
			}}
		});
			
	}
	
	/**
	 * It replaces the current options layout with another one using animation
	 * @param layout layout to show
	 */
	void showOptions(LinearLayout layout){
		// The outgoing panel is set to GONE right after its animation starts, so the new panel
		// takes its space at once.
		currentOptionsLayout.startAnimation(pushLeftOutAnimation);
		currentOptionsLayout.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		layout.startAnimation(pushLeftInAnimation);
		// Back on the main panel Save returns and Apply hides; the tool cases did the reverse
		// before calling here.
		if(layout == mainOptionsLayout){
			switchButtons(saveButton, applyButton);
		}
		// Updated last, so the next call animates this panel out.
		currentOptionsLayout = layout;
	
	}
	/**
	 * Function to handle back press action
	 */
	@Override
	public void onBackPressed(){
		// Back leaves the activity only from the main panel; inside a tool it first leaves the
		// tool.
		if (mainOptionsLayout.getVisibility() != View.VISIBLE) {
			Log.i("tag", "sharedpreferenes value "+settings.getBoolean(SHOW_BACKPRESS_DIAOG, false));
			// With the key unset or false the dialog asks first, and its OK runs the same steps as
			// the else branch.
			if(!settings.getBoolean(SHOW_BACKPRESS_DIAOG, false)){
			confirmDialog.show();
			} else {
				showOptions(mainOptionsLayout);
				// The false flag matches the dialog's OK path, which discards the pending edit;
				// Apply passes true instead.
				editorView.applyChanges(false);
				// Mode 0 is set on every return to the main panel.
				editorView.mode=0;
			}
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Applies the value of a seek bar when its tracking stops
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Values are applied only when the finger lifts, so dragging does no work on the
			// image.
			switch(seekBar.getId()){
			case R.id.sharpen_seek:
				// Offset by 150: progress 0 sends 150 and progress 50 sends 200.
				editorView.setSharpness(seekBar.getProgress() + 150);
				break;
			case R.id.contrast_seek:
				editorView.setContrast(seekBar.getProgress());
				break;
			case R.id.brightness_seek:
				editorView.setBrightness(seekBar.getProgress());
				break;
			case R.id.brush_size:
				editorView.brushSize=seekBar.getProgress();
				// The brush slider hides after each use; the draw, splash and whiten buttons show
				// it again.
				seekBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
		}
	};
	/**
	 * Shows the first button and hides the second one
	 * @param shownButton button to show
	 * @param hiddenButton button to hide
	 */
	static void switchButtons(Button shownButton,Button hiddenButton){
		shownButton.setVisibility(View.VISIBLE);
		hiddenButton.setVisibility(View.GONE);
	}
	/**
	 * It is used to convert a bitmap's color to Grey scale
	 * @param bmpOriginal bitmap source
	 * @return Bitmap
	 */
	static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 removes all color, so each pixel keeps only its luminance.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        // The copy is mutable ARGB_8888, which a Canvas needs; the source bitmap is left as it
        // was.
        Bitmap resultBitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint();
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        // The copy is drawn back onto itself through the filter, so the result is the grayscale
        // version of the source.
        canvas.drawBitmap(resultBitmap, 0, 0, p);
        return resultBitmap;
    }
	
	/**
	 * Quick access button click handle; editorView.mode is set to the editing mode of each tool
	 */
	View.OnClickListener clickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tool case sets its own mode number (1 to 12) before or after showing its panel;
			// the other cases act within the current tool.
			switch(v.getId()){
			case R.id.flip_horiz:
				Log.i("flip", "angle "+Math.abs(editorView.image.angle));
				// At 0, ±180 or ±360 degrees the horizontal button flips on X; at other angles,
				// such as 90, it calls flipY instead, and flip_vert below mirrors this.
				if(editorView.image.angle==0 || Math.abs(editorView.image.angle)==180 || Math.abs(editorView.image.angle)==360){
					editorView.flipX();
					Log.i("flip", "flip horizontal x "+editorView.image.angle);
					}else{
						editorView.flipY();
						Log.i("flip", "flip horizontal y "+editorView.image.angle);
					}
				break;
			case R.id.flip_vert:
				if(editorView.image.angle==0 || Math.abs(editorView.image.angle)==180 || Math.abs(editorView.image.angle)==360){
					editorView.flipY();
					Log.i("flip", "flip vertical y "+editorView.image.angle);
					}else{
						editorView.flipX();
						Log.i("flip", "flip vertical x "+editorView.image.angle);
					}
				break;
			case R.id.rotate_clock:
				editorView.rotateClockwise();
				break;
			case R.id.rotate_anticlock:
				editorView.rotateAntiClockwise();
				break;
			case R.id.crop_image:
				// cropView is only created in the R.id.crop case, so the crop tool must be opened
				// before this button or the reset button is pressed.
				cropView.crop();
				resetImageView.setVisibility(View.VISIBLE);
				cropImageView.setVisibility(View.GONE);
				break;
			case R.id.reset_image:
			    // Reset just clears the cropped flag and swaps the two icons back; it doesn't
			    // rebuild the CropView.
			    cropView.cropped=false;
				cropImageView.setVisibility(View.VISIBLE);
				resetImageView.setVisibility(View.GONE);
				break;
			// The page-two text button enters mode 6 and adds a first text at once; write_text
			// below adds more without changing mode.
			case R.id.text:
				switchButtons(applyButton, saveButton);
				editorView.mode=6;
				showOptions(textOptionsLayout);
				editorView.addText();
				break;
			case R.id.write_text:
				editorView.addText();
				break;
			case R.id.light_option_buton:
				editorView.applyLight();
				break;
			case R.id.apply:
				// True keeps the pending edit, the opposite of the Back and OK paths.
				editorView.applyChanges(true);
				showOptions(mainOptionsLayout);
				break;
			case R.id.save:
				// Save is only visible on the main panel, so edits have been applied or discarded
				// before the next screen opens.
				startActivity(new Intent(EditScreenActivity.this,FinalScreen.class));
				finish();
				break;
			case R.id.light:
				switchButtons(applyButton, saveButton);
				editorView.applyLight();
				editorView.mode=1;
				showOptions(lightOptionsLayout);
				 // The panel was just made visible, so this branch always hides it and the next
				 // line shows it again; the panel ends up visible.
				 if (lightOptionsLayout.getVisibility()==View.VISIBLE) {
					 lightOptionsLayout.setVisibility(View.GONE);
				}
					lightOptionsLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.frame:
				switchButtons(applyButton, saveButton);
				editorView.mode=2;
				showOptions(frameOptionsLayout);
				 // The frame and sticker panels are separate, so the other one is hidden before
				 // this one shows; the sticker case does the same in reverse.
				 if (stickerOptionsLayout.getVisibility()==View.VISIBLE) {
					 stickerOptionsLayout.setVisibility(View.GONE);
				}
					frameOptionsLayout.setVisibility(View.VISIBLE);
				loadFrames();
				break;
			case R.id.sticker:
				switchButtons(applyButton, saveButton);
				showOptions(stickerOptionsLayout);
				editorView.mode=3;
				 if (frameOptionsLayout.getVisibility()==View.VISIBLE) {
					 frameOptionsLayout.setVisibility(View.GONE);
				}
				stickerOptionsLayout.setVisibility(View.VISIBLE);
				loadStickers();
				break;
			case R.id.crop:
				switchButtons(applyButton, saveButton);
				editorView.mode=4;
				showOptions(cropOptionsLayout);
				// The crop view is as wide as the screen and 0.8 of its height, for example 1080
				// by 1536 on a 1920 px tall screen, and it crops the editor's current bitmap.
				cropView=new CropView(EditScreenActivity.this, screenWidth,(int)( screenHeight*0.8f),editorView.image.bitmap);
				// The container's children are removed, so the editor view is taken off screen and
				// the crop view replaces it.
				editorContainer.removeAllViews();
				editorContainer.addView(cropView);
				break;
			case R.id.orientation:
				switchButtons(applyButton, saveButton);
				editorView.mode=5;
				showOptions(orientationOptionsLayout);
				break;
			case R.id.draw:
				switchButtons(applyButton, saveButton);
				editorView.mode=7;
				showOptions(drawOptionsLayout);
				break;
			case R.id.contrast:
				switchButtons(applyButton, saveButton);
				editorView.mode=9;
				showOptions(contrastOptionsLayout);
				break;
			case R.id.brightness:
				switchButtons(applyButton, saveButton);
				editorView.mode=10;
				showOptions(brightOptionsLayout);
				break;
			case R.id.sharpness:
				switchButtons(applyButton, saveButton);
				editorView.mode=11;
				showOptions(sharpOptionsLayout);
				break;
			case R.id.whiten:
				switchButtons(applyButton, saveButton);
				editorView.mode=12;
				showOptions(whiteOptionsLayout);
				break;
			case R.id.splash:
				switchButtons(applyButton, saveButton);
				editorView.mode=8;
				editorView.eraseMode=true;
				// Any earlier gray copy is recycled first, so repeated splash use does not keep
				// two full-size bitmaps alive.
				if (editorView.grayBitmap != null) {
					editorView.grayBitmap.recycle();
					editorView.grayBitmap = null;
					System.gc();
				}
				// The gray copy is made from sourceBitmap, not from the on-screen image bitmap.
				editorView.grayBitmap = toGrayscale(editorView.sourceBitmap);
				showOptions(splashOptionsLayout);
				break;
			case R.id.getcolor:
				editorView.eraseMode=false;
				editorView.getColor();
				break;
			case R.id.piccolor:
				editorView.eraseMode=false;
				editorView.pickColor();
				break;
			case R.id.clear:
				editorView.eraseMode=false;
				// Clear empties the path list and redraws, and also switches the brush back out of
				// eraser mode.
				editorView.paths.clear();
				editorView.invalidate();
				break;
			case R.id.eraser:
				editorView.eraseMode=true;
				break;
			case R.id.clear_splash:
				editorView.eraseMode=true;
				editorView.paths.clear();
				editorView.invalidate();
				break;
			case R.id.draw_splash:
				editorView.eraseMode=true;
				// The splash and whiten brushes differ only in eraseMode; both bring back the size
				// slider.
				brushSizeSeek.setVisibility(View.VISIBLE);
				break;
			case R.id.clear_whiten:
				editorView.eraseMode=false;
				editorView.paths.clear();
				editorView.invalidate();
				break;
			case R.id.draw_whiten:
				editorView.eraseMode=false;
				brushSizeSeek.setVisibility(View.VISIBLE);
				break;
			case R.id.drawbrush:
				editorView.eraseMode=false;
				brushSizeSeek.setVisibility(View.VISIBLE);
				break;
			// Same steps as Back with the preference set, plus closing the dialog.
			case R.id.ok:
				showOptions(mainOptionsLayout);
				editorView.applyChanges(false);
				confirmDialog.dismiss();
				editorView.mode=0;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * It creates the stickers panel in the UI automatically
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	void loadStickers(){
		LinearLayout.LayoutParams params;
		LinearLayout stickerlinear=(LinearLayout)findViewById(R.id.stickerLinear);
		// The thumbnails are built once; later visits to the sticker tool find children already
		// there and add nothing.
		if (stickerlinear.getChildCount()==0) {
			// Square thumbnails 0.16 of the screen width with 3 px margins, for example 172 px on
			// a 1080 px wide screen; one params object is shared by all of them.
			params = new LinearLayout.LayoutParams((int)(screenWidth*0.16f), (int)(screenWidth*0.16f));
			params.setMargins(3, 3, 3, 3);
		for (int i = 0; i < stickerResIds.length; i++) {
			LinearLayout view = new LinearLayout(this);
			view.setLayoutParams(params);
			Log.i("tag", "versiom "+sdkVersion);
			// setBackground exists from JELLY_BEAN on; older versions use the deprecated
			// setBackgroundDrawable.
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackgroundDrawable(getResources().getDrawable(
						stickerResIds[i]));
			} else {
				view.setBackground(getResources().getDrawable(stickerResIds[i]));
			}
		    stickerlinear.addView(view);
		    // The loop index is stored as the tag and read back as an Integer on click, so the
		    // order of stickerResIds decides which sticker is added.
		    view.setTag(i);
		    view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editorView.addSticker((Integer) v.getTag());
				}
			});
		}
	}
}
	/**
	 * It creates the frames panel in the UI automatically
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	void loadFrames(){
		LinearLayout.LayoutParams params;
		LinearLayout framelinear=(LinearLayout)findViewById(R.id.frameLinear);
		// Built once like the sticker strip; a tap passes the thumbnail's index, where 0 is the
		// noframe entry.
		if (framelinear.getChildCount()==0) {
			params = new LinearLayout.LayoutParams((int)(screenWidth*0.16f), (int)(screenWidth*0.16f));
			params.setMargins(3, 3, 3, 3);
		for (int i = 0; i < frameResIds.length; i++) {
			LinearLayout view = new LinearLayout(this);
			view.setLayoutParams(params);
			Log.i("tag", "versiom "+sdkVersion);
			 if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackgroundDrawable(getResources()
							.getDrawable(frameResIds[i]));
				} else {
					view.setBackground(getResources().getDrawable(frameResIds[i]));
				}
		    framelinear.addView(view);
		    view.setTag(i);
		    view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editorView.setFrame((Integer) v.getTag());
				}
			});
		}
	}
}
	/**
	 * Stops the pager timer and releases the editor bitmaps when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is created in onCreate, so it is non-null here, and cancelling it ends the
		// pager task.
		timer.cancel();
		// Each bitmap is recycled only if it is present and not yet recycled, then set to null so
		// no later code can draw a recycled bitmap.
		if (editorView.resultBitmap != null && !editorView.resultBitmap.isRecycled()) {
			editorView.resultBitmap.recycle();
			editorView.resultBitmap = null;
		}
		if (editorView.sourceBitmap != null && !editorView.sourceBitmap.isRecycled()) {
			editorView.sourceBitmap.recycle();
			editorView.sourceBitmap = null;
		}
		if (editorView.layerBitmap != null && !editorView.layerBitmap.isRecycled()) {
			editorView.layerBitmap.recycle();
			editorView.layerBitmap = null;
		}
		if (editorView.overlayBitmap != null && !editorView.overlayBitmap.isRecycled()) {
			editorView.overlayBitmap.recycle();
			editorView.overlayBitmap = null;
		}
		System.gc();
	}
	/**
	 * Adapter that provides the three option pages
	 *
	 */
	final class EditPagerAdapter extends FragmentPagerAdapter{
		/**
		 * The three fragments are made once per adapter and reused by getItem, holding page
		 * numbers 1 to 3 for positions 0 to 2.
		 */
		Fragment pageOne=new PageFragment(1);
		Fragment pageTwo=new PageFragment(2);
		Fragment pageThree=new PageFragment(3);
		public EditPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 return null, but getCount limits the pager to those three.
			Fragment fragment=null;
			switch(position){
			case 0:
				fragment=pageOne;
				break;
			case 1:
				fragment=pageTwo;
				break;
			case 2:
				fragment=pageThree;
				break;

			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
	/**
	 * Fragment that inflates one page of editing options
	 *
	 */
	public static final class PageFragment extends Fragment{
		/**
		 * Restored from the arguments in onCreateView, since a fragment rebuilt by the system
		 * comes through the empty constructor.
		 */
		int pageNumber;

		// The system recreates a restored fragment through this constructor; the page number
		// comes back from the arguments.
		public PageFragment() {
		}

		public PageFragment(int pageNumber) {
			this.pageNumber=pageNumber;
			Bundle args = new Bundle();
			args.putInt("pageNumber", pageNumber);
			setArguments(args);
		}
		@SuppressLint("NewApi")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=null;
			// The cast means these pages can only live in EditScreenActivity; all their buttons
			// share its clickListener.
			View.OnClickListener clickListener = ((EditScreenActivity) getActivity()).clickListener;
			// Read from the arguments each time the view is built, so the page number survives the
			// fragment being recreated.
			pageNumber = getArguments().getInt("pageNumber");
			switch(this.pageNumber){
			case 1:
				view=getActivity().getLayoutInflater().inflate(R.layout.page_1, container,false);
				view.findViewById(R.id.light).setOnClickListener(clickListener);
				view.findViewById(R.id.frame).setOnClickListener(clickListener);
				view.findViewById(R.id.sticker).setOnClickListener(clickListener);
				view.findViewById(R.id.crop).setOnClickListener(clickListener);
				break;
			case 2:
				view=getActivity().getLayoutInflater().inflate(R.layout.page_2, container,false);
				view.findViewById(R.id.orientation).setOnClickListener(clickListener);
				view.findViewById(R.id.text).setOnClickListener(clickListener);
				view.findViewById(R.id.draw).setOnClickListener(clickListener);
				view.findViewById(R.id.splash).setOnClickListener(clickListener);
				break;
			case 3:
				view=getActivity().getLayoutInflater().inflate(R.layout.page_3, container,false);
				view.findViewById(R.id.contrast).setOnClickListener(clickListener);
				view.findViewById(R.id.brightness).setOnClickListener(clickListener);
				view.findViewById(R.id.sharpness).setOnClickListener(clickListener);
				view.findViewById(R.id.whiten).setOnClickListener(clickListener);
				break;
			}

			return view;
		}

	}
}
