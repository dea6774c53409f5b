/*
 * Shows the finished image and passes the saved file to ShareHelper for the target the user taps.
 * The file is rebuilt from the LOCAL_PATH and FILE_NAME extras on every click. appLink goes along
 * with every share. The screen closes at once when no result bitmap is held.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows SharedBitmapHolder.resultBitmap and shares the file named by the LOCAL_PATH and FILE_NAME extras
 * to the chosen target.
 */
public class ShareScreen extends Activity {

	/**
	 * Read from the URI extra and used only in a log line.
	 */
	String shareUri;

	ShareHelper shareHelper;

	File shareFile;

	String appLink;
	String localPath;
	String fileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.share_screen);

		/* Initializations */
		Intent intent = getIntent();

		// The extras are read once. Any missing extra is null.
		shareUri = intent.getStringExtra("URI");
		localPath = intent.getStringExtra("LOCAL_PATH");
		fileName = intent.getStringExtra("FILE_NAME");

		findViewById(R.id.fb).setOnClickListener(clickListener);
		findViewById(R.id.twitter).setOnClickListener(clickListener);
		findViewById(R.id.whatsapp).setOnClickListener(clickListener);
		findViewById(R.id.instagram).setOnClickListener(clickListener);
		findViewById(R.id.google).setOnClickListener(clickListener);
		findViewById(R.id.others).setOnClickListener(clickListener);

		shareHelper = new ShareHelper(this);

		// A fixed store address with the package name appended. It is passed with every share
		// call.
		appLink = "https://play.google.com/store/apps/details?id=com.example.sampleapp" + getPackageName();

		ImageView editImage = (ImageView) findViewById(R.id.image_view);
		// The activity finishes when no result bitmap exists, even though the listeners are
		// already attached.
		if (SharedBitmapHolder.resultBitmap != null) {
			editImage.setImageBitmap(SharedBitmapHolder.resultBitmap);
		} else {
			finish();
		}

	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("ShareSCreen", "" + shareUri);
			// A new File from the parent path and the name on every click.
			shareFile = new File(localPath, fileName);
			switch (v.getId()) {
			case R.id.share:
				shareHelper.shareImage(appLink, shareFile);
				break;
			// Facebook, Instagram, WhatsApp and Google+ go through shareToApp with the label
			// "Image" and the matching ShareTarget.
			case R.id.fb:
				shareHelper.shareToApp("Image", appLink, shareFile,
						ShareHelper.ShareTarget.FACEBOOK);
				break;
			case R.id.instagram:
				shareHelper.shareToApp("Image", appLink, shareFile,
						ShareHelper.ShareTarget.INSTAGRAM);
				break;

			case R.id.whatsapp:
				shareHelper.shareToApp("Image", appLink, shareFile,
						ShareHelper.ShareTarget.WHATS_APP);

				break;
			// Twitter and other targets go through the generic share path rather than a specific
			// app.
			case R.id.twitter:
			case R.id.others:
				shareHelper.shareImage(appLink,shareFile);
				break;
			case R.id.google:
				shareHelper.shareToApp("Image", appLink, shareFile,
						ShareHelper.ShareTarget.GOOGLE_PLUS);

				break;
			}
		}
	};
}
