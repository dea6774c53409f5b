/*
 * Main screen where the user picks a face picture for each of two sides and then opens the swap
 * screen. On start it shows ads and a splash, opens Help until the user acknowledges it, and
 * builds both sides from default pictures in LoadSelectionTask. Tapping a side sets selectedSide
 * and opens a chooser dialog. The camera or gallery result is decoded by loadScaledBitmap into a
 * new CoordinatesView shown in an editor frame, and the set button copies the edited face into
 * that side's ImageSelectionView. The CoordinatesView pair and the guide corners are static
 * fields, so they belong to the class rather than to one activity instance.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FirstActivity extends AdScreen {

	/**
	 * Thumbnail views for the two sides. The left one sits in bottomImageContainer and the right
	 * one in topImageContainer, and swapImages exchanges both the references and their places.
	 */
	ImageSelectionView leftSelectionView;
	ImageSelectionView rightSelectionView;

	LinearLayout topImageContainer;
	LinearLayout bottomImageContainer;
	FrameLayout coordinatesFrame;

	RelativeLayout topLayout;
	RelativeLayout backTextLayout;
	RelativeLayout frontTextLayout;

	/**
	 * Editor views for each side, replaced whenever a new picture arrives. selectedSide decides
	 * which one the set button and onActivityResult use.
	 */
	static CoordinatesView leftCoordinates;
	static CoordinatesView rightCoordinates;

	/**
	 * Corners of the face guide, in the pixels of the placed pictures. The defaults fit the guide
	 * on the default faces; CoordinatesView sets them once it is laid out.
	 */
	static Point left_top = new Point(90, 100);
	static Point right_bottom = new Point(210, 300);

	/**
	 * 1 means the bottom (left) side and 2 the top (right) side. It is set on each container tap
	 * and read when a picked picture returns.
	 */
	int selectedSide = 1;

	Dialog imageChooserDialog;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	static final int GALLERY_PICK = 1;
	static final int CAMERA_PICK = 2;
	static final int SOCIAL_PICK = 3;

	/**
	 * False until LoadSelectionTask has placed both sides; the start button does nothing before
	 * then.
	 */
	boolean imagesReady = false;

	/**
	 * File URI the camera is asked to write to. It is kept here because the camera result may
	 * carry no data.
	 */
	Uri cameraImageUri;

	/**
	 * Last decoded pick. It stays set between picks and is recycled in onDestroy.
	 */
	Bitmap selectedBitmap;

	RelativeLayout coordinatesContainer;

	int screenWidth;
	int screenHeight;

	SharedPreferences settings;

	SharedPreferences.Editor settingsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adContainer = (ViewGroup) findViewById(R.id.adContainer);

		showIconAd();

		loadAdmobInterstitial();

		loadFbInterstitial();

		addFbBanner(adContainer);

		// hide the splash after 8 seconds and show the interstitial if it is ready
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.splash).setVisibility(View.GONE);

				// adsLoading records whether an interstitial was shown. After one is shown, the
				// next one is requested at once.
				if (fbInterstitial != null) {
					if (fbInterstitial.isAdLoaded()) {
						fbInterstitial.show();
						loadFbInterstitial();
						adsLoading = true;
					} else {
						adsLoading = false;

					}
				}
			}
		}, 8000);

		coordinatesFrame = (FrameLayout) findViewById(R.id.coordinates_frame);
		coordinatesFrame.setVisibility(View.INVISIBLE);

		settings = getSharedPreferences("setting", MODE_PRIVATE);
		settingsEditor = settings.edit();

		// Help sets GOT_IT when its button is tapped, so the tutorial opens on every start until
		// then.
		if (!settings.getBoolean("GOT_IT", false)) {
			startActivity(new Intent(FirstActivity.this, Help.class));
		}

		backTextLayout = (RelativeLayout) findViewById(R.id.backtext);
		frontTextLayout = (RelativeLayout) findViewById(R.id.fronttext);

		// FIRST_TIME defaults to true. hideFirstTimeHints stores false on the first side tap,
		// after which the hint texts stay hidden on later starts.
		if (!settings.getBoolean("FIRST_TIME", true)) {
			backTextLayout.setVisibility(View.GONE);
			frontTextLayout.setVisibility(View.GONE);
		}

		bottomImageContainer = (LinearLayout) findViewById(R.id.bottom_image);
		// Placeholder frames, shown until LoadSelectionTask replaces them with the selection
		// views.
		ImageView backImage = new ImageView(FirstActivity.this);
		backImage.setBackgroundResource(R.drawable.load_frame_back);
		bottomImageContainer.addView(backImage);

		topImageContainer = (LinearLayout) findViewById(R.id.top_image);
		ImageView frontImage = new ImageView(FirstActivity.this);
		frontImage.setBackgroundResource(R.drawable.load_frame_front);
		topImageContainer.addView(frontImage);

		// Builds the two sides off the main thread; imagesReady guards the start button meanwhile.
		new LoadSelectionTask().execute();

		bottomImageContainer.setOnClickListener(clickListener);
		loadNativeAd(false);
		topImageContainer.setOnClickListener(clickListener);

		imageChooserDialog = new Dialog(FirstActivity.this);
		imageChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// for
																			// hiding
		// title

		imageChooserDialog.setContentView(R.layout.image_choose_dialog1);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// The dialog is sized from the screen width alone, 4/5 wide and 3.5/5 tall, so a 1080 px
		// wide screen gives 864 by 756.
		int rectangleWidth = dm.widthPixels;
		imageChooserDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		imageChooserDialog.getWindow().setLayout((4 * rectangleWidth) / 5,
				(int) ((3.5 * rectangleWidth) / 5));

		imageChooserDialog.findViewById(R.id.camera)
				.setOnClickListener(clickListener);

		imageChooserDialog.findViewById(R.id.gallery)
				.setOnClickListener(clickListener);
		imageChooserDialog.findViewById(R.id.social)
				.setOnClickListener(clickListener);
		findViewById(R.id.swapbutton).setOnClickListener(clickListener);
		findViewById(R.id.swapbuttonleft).setOnClickListener(clickListener);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		Button setButton = (Button) findViewById(R.id.set);

		coordinatesContainer = (RelativeLayout) findViewById(R.id.set_view);

		topLayout = (RelativeLayout) findViewById(R.id.top_layout);

		findViewById(R.id.start).setOnClickListener(clickListener);

		findViewById(R.id.previous).setOnClickListener(clickListener);
		findViewById(R.id.help).setOnClickListener(clickListener);

		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Takes the picture as placed in the editor for the current side and gives it to
				// both that side's editor and its thumbnail, then closes the editor. A null bitmap
				// leaves the editor open.
				if (selectedSide == 2) {
					Bitmap bitmap = rightCoordinates.getBitmapFromView();
					if (bitmap != null) {
						rightCoordinates.setImage(bitmap);
						rightSelectionView.setImage(bitmap);

						if (coordinatesFrame != null) {
							coordinatesFrame.setVisibility(View.GONE);
						}

						if (topLayout != null) {
							topLayout.setVisibility(View.VISIBLE);
						}

					}

				} else {
					Bitmap bitmap = leftCoordinates.getBitmapFromView();
					if (bitmap != null) {
						leftCoordinates.setImage(bitmap);
						leftSelectionView.setImage(bitmap);

						if (coordinatesFrame != null) {
							coordinatesFrame.setVisibility(View.GONE);
						}

						if (topLayout != null) {
							topLayout.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		});

	}

	/**
	 * Runs from LoadSelectionTask's background step. It decodes the two default faces into fresh
	 * editor and thumbnail views and returns layout params sized from the frame bitmap, 25 px
	 * shorter than the frame.
	 */
	final LinearLayout.LayoutParams createSelectionViews() {
		Bitmap leftBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.men1);
		leftCoordinates = new CoordinatesView(FirstActivity.this, leftBitmap);

		Bitmap rightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.women1);
		rightCoordinates = new CoordinatesView(FirstActivity.this, rightBitmap);

		leftSelectionView = new ImageSelectionView(FirstActivity.this,
				leftBitmap, BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_image));
		rightSelectionView = new ImageSelectionView(FirstActivity.this,
				rightBitmap, BitmapFactory.decodeResource(getResources(),
						R.drawable.front_img));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				leftSelectionView.frameBitmap.getWidth(),
				leftSelectionView.frameBitmap.getHeight() - 25);

		return layoutParams;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the side containers, the chooser buttons, both swap buttons,
			// start, previous and help, told apart by view id.
			switch (v.getId()) {
			case R.id.bottom_image:
				hideFirstTimeHints();
				selectedSide = 1;
				showChooser();
				break;
			case R.id.top_image:
				hideFirstTimeHints();
				selectedSide = 2;
				showChooser();
				break;
			case R.id.camera:
				launchCamera();
				dismissChooser();
				break;
			case R.id.gallery:
				// Picks from the shared image store; the result arrives in onActivityResult under
				// GALLERY_PICK.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, GALLERY_PICK);
				dismissChooser();
				break;
			case R.id.social:
				// The chooser is left open here, unlike in the camera and gallery cases.
				SocialShare.launch(FirstActivity.this);
				break;
			case R.id.swapbutton:
			case R.id.swapbuttonleft:
				swapImages();
				break;
			case R.id.start:
				if (imagesReady) {
					startActivity(new Intent(FirstActivity.this,
							SwapScreenActivity.class));
				}
				break;
			case R.id.previous:

				// Same folder that PhotoActivity lists. The gallery opens only when the folder
				// exists and holds at least one entry, and a failed listing counts as empty.
				String exportFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FirstActivity.this.getResources().getString(R.string.app_name) + "/";

		        File[] files = null;
		        
		        File photoDirectory = new File(exportFilePath); 
				
				if(photoDirectory.isDirectory()){
					
					files = photoDirectory.listFiles();
					
					if(files!=null && files.length>0){
						
						startActivity(new Intent(FirstActivity.this, PhotoActivity.class));
						
					}else{
						
						Toast.makeText(FirstActivity.this, "Photos Not Available", Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(FirstActivity.this, "Photos Not Available", Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.help:
				startActivity(new Intent(FirstActivity.this, Help.class));
				break;
			}
		}

	};

	void showChooser() {
		imageChooserDialog.show();
	}

	void dismissChooser() {
		imageChooserDialog.dismiss();
	}

	void hideFirstTimeHints() {
		// Stored so that onCreate hides the hints on later starts as well.
		settingsEditor.putBoolean("FIRST_TIME", false).commit();
		backTextLayout.setVisibility(View.GONE);
		frontTextLayout.setVisibility(View.GONE);
	}

	/**
	 * Exchanges the sides: the editor and thumbnail references are swapped, then the thumbnails
	 * are re-added so the former left one shows on top. The layout params here use the full frame
	 * height, not the 25 px shorter height from createSelectionViews.
	 */
	void swapImages() {
		try {
			CoordinatesView tempCoord = leftCoordinates;
			leftCoordinates = rightCoordinates;
			rightCoordinates = tempCoord;
			ImageSelectionView temp = leftSelectionView;
			leftSelectionView = rightSelectionView;
			rightSelectionView = temp;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					leftSelectionView.frameBitmap.getWidth(),
					leftSelectionView.frameBitmap.getHeight());
			bottomImageContainer.removeAllViews();
			topImageContainer.removeAllViews();
			bottomImageContainer.addView(leftSelectionView, layoutParams);
			topImageContainer.addView(rightSelectionView, layoutParams);
			leftSelectionView.invalidate();
			rightSelectionView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reserves a unique name by creating a temp file in a .temp folder on external storage. If
	 * that file cannot be made, the camera is not started.
	 */
	void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File sampleFile;
		try {
			File sdDir = Environment
					.getExternalStorageDirectory();
			File myFileFolder = new File(sdDir.getAbsolutePath()
					+ "/.temp/");
			if (!myFileFolder.exists())
				myFileFolder.mkdir();
			sampleFile = File.createTempFile("picture", ".jpg",
					myFileFolder);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("test", "Can't create file to take picture!");
			return;
		}
		cameraImageUri = Uri.fromFile(sampleFile);
		// Only the path is kept; the empty file is removed so the camera can create it.
		sampleFile.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent, CAMERA_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result breaks and is then stopped by the resultCode check below. A
		// missing URI returns before the editor is touched, and a decoded pick breaks into that
		// shared block. With RESULT_OK but no intent, the gallery and social cases also break, and
		// the block then uses whatever selectedBitmap already holds.
		switch (requestCode) {
		case FirstActivity.GALLERY_PICK:
			if (resultCode != RESULT_OK || data == null) {
				break;
			} 
				Log.d("test", "image from gallery");

				Uri selectedImage = data.getData();
				if (selectedImage != null) {

					selectedBitmap = loadScaledBitmap(selectedImage);
					break;
				} 
					return;
		case FirstActivity.CAMERA_PICK:
			if (resultCode != RESULT_OK) {
				break;
			} 
				Log.d("test", "imagechooser camera image url is null " + data);

				// A URI returned in data replaces the EXTRA_OUTPUT file URI; otherwise, with or
				// without data, the file URI from launchCamera is read.
				if (data != null && data.getData() != null) {
					cameraImageUri = data.getData();
				}

				if (cameraImageUri != null) {

					selectedBitmap = loadScaledBitmap(cameraImageUri);
					break;
				} 
					return;
		case FirstActivity.SOCIAL_PICK:
			if (resultCode != RESULT_OK || data == null) {
				break;
			} 
				Log.d("test", "image from gallery");

				Uri socialImage = data.getData();
				if (socialImage != null) {

					selectedBitmap = loadScaledBitmap(socialImage);
					break;
				} 
					return;
		}

		// Opens the editor for the chosen side. The old CoordinatesView's bitmaps are recycled, a
		// new one is built on the picked bitmap, and it replaces any editor already in the
		// container.
		if (resultCode == RESULT_OK && selectedBitmap != null) {

			coordinatesFrame.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			if (selectedSide == 1) {

					leftCoordinates.recycleBitmaps();
					leftCoordinates = new CoordinatesView(FirstActivity.this,selectedBitmap);
					
					if (coordinatesContainer.getChildCount() > 0){
						coordinatesContainer.removeAllViews();
					}
					coordinatesContainer.addView(leftCoordinates);
			} else {

					rightCoordinates.recycleBitmaps();
					rightCoordinates = new CoordinatesView(FirstActivity.this,selectedBitmap);

					if (coordinatesContainer.getChildCount() > 0) {
						coordinatesContainer.removeAllViews();
					}
					coordinatesContainer.addView(rightCoordinates);
					
			}
		}
	}

	/**
	 * Decodes the URI in two passes, so the stream is reopened between them. The first pass reads
	 * only the size, and the second, through BitmapLoader, decodes at the target size. For a 3000
	 * by 4000 photo on a 720 px wide screen, the scale is 720/4000 = 0.18, giving a 540 by 720
	 * target. A square image takes the width branch with the same result, and an image whose
	 * longer side already fits keeps scale 1.
	 */
	private Bitmap loadScaledBitmap(Uri imageUri){

		InputStream imageStream = null;
		try{
			imageStream = getContentResolver().openInputStream(imageUri);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream,null,bmpFactoryOptions);
		int imageWidth = bmpFactoryOptions.outWidth;
		int imageHeight = bmpFactoryOptions.outHeight;

		try{
			imageStream = getContentResolver().openInputStream(imageUri);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}

		// scale the longer side down to the screen width
		float scaleFactor = 1.0f;
		if(imageWidth < imageHeight){
			if(imageHeight > screenWidth){
				scaleFactor = (screenWidth * 1.0f) / (imageHeight * 1.0f);
				Log.d("test", " if width " + screenWidth + " imageHeight " + imageHeight + " scale " + scaleFactor);
			}
		}else{
			if(imageWidth > screenWidth){
				scaleFactor = (screenWidth * 1.0f) / (imageWidth * 1.0f);
				Log.d("test" , " else width " + screenWidth + " imageWidth " + imageWidth + " scale " + scaleFactor);
			}
		}

		return BitmapLoader.loadBitmap(FirstActivity.this, imageUri, (int)(imageWidth*scaleFactor), (int)(imageHeight*scaleFactor));
	}

	@Override
	protected void onDestroy() {
		// Releases the picked bitmap and the bitmaps held by both editors and both thumbnails,
		// checking each for null first.
		if (selectedBitmap != null) {
			selectedBitmap.recycle();
		}
		selectedBitmap = null;
		if (rightCoordinates != null) {
			rightCoordinates.recycleBitmaps();
		}

		if (leftCoordinates != null) {
			leftCoordinates.recycleBitmaps();
		}
		if (leftSelectionView != null) {
			leftSelectionView.recycleBitmaps();
		}
		if (rightSelectionView != null) {
			rightSelectionView.recycleBitmaps();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While the editor frame is open, back closes it and brings back the main layout instead
		// of leaving the screen.
		if (coordinatesFrame.getVisibility() == View.VISIBLE) {

			coordinatesFrame.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Raw AsyncTask: doInBackground returns the layout params from createSelectionViews, and
	 * onPostExecute installs the views on the main thread.
	 */
	final class LoadSelectionTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			imagesReady = false;
			return createSelectionViews();
		}

		@Override
		protected void onPostExecute(Object result) {
			ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) result;
			super.onPostExecute(layoutParams);
			bottomImageContainer.removeAllViews();
			topImageContainer.removeAllViews();
			bottomImageContainer.addView(leftSelectionView, layoutParams);
			topImageContainer.addView(rightSelectionView, layoutParams);

			// Each side's picture is read back from its editor and pushed into both views, so the
			// editor and the thumbnail start from the same bitmap.
			Bitmap image = rightCoordinates.getBitmap();
			rightCoordinates.setImage(image);
			rightSelectionView.setImage(image);

			image = leftCoordinates.getBitmap();
			leftCoordinates.setImage(image);
			leftSelectionView.setImage(image);
			// Set last, after both sides are shown, which enables the start button.
			imagesReady = true;
		}
	}

}
