/*
 * Shows the image files in the app's folder on external storage as full-screen swipeable pages,
 * with page p showing files[length - 1 - p]. onCreate builds the folder path from the app name,
 * lists it and hands the array to ImagePagerAdapter. The adapter creates one ImageFragment per
 * page, and each fragment loads its file through PhotoActivity.photoSession. currentFilePath
 * follows the page on screen, and sharing reads it. Delete lists the folder again and pushes the
 * new array into the adapter. Edit decodes the shown file into SwapScreenActivity.swapBitmap and
 * opens EditScreenActivity.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;

public class PrevWorkActivity extends FragmentActivity {

	/**
	 * Display size in pixels, read once in onCreate and passed to the adapter so every page loads
	 * its image at this size.
	 */
	int screenWidth, screenHeight;

	ViewPager pager;
	CirclePageIndicator pageIndicator;

	ImagePagerAdapter adapter;

	String workDirectory;
	File[] workFiles;

	/**
	 * Absolute path of the file on the page now shown. It is set in onCreate, on page selection
	 * and after a delete, and shareCurrentImage reads it.
	 */
	String currentFilePath;

	public static String isEditTrueKey = "is_edit_true";
	public static String editPathKey = "edit_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.work_layout);

		/* Gettting data */
		int currentItem = getIntent().getIntExtra(
				PhotoActivity.EXTRA_CURRENT_PAGE, 0);

		/* views */
		pager = (ViewPager) findViewById(R.id.pager);

		// All three buttons share one listener, which dispatches on the view id.
		findViewById(R.id.share).setOnClickListener(clickListener);
		findViewById(R.id.delete).setOnClickListener(clickListener);
		findViewById(R.id.edit).setOnClickListener(clickListener);

		/* initializations */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Folder path: external storage root, then the app_name string, ending with a separator.
		workDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ getResources().getString(R.string.app_name)
				+ File.separator;

		File workDirFile = new File(workDirectory);

		// The adapter, indicator and start page are set up only when the folder lists at least one
		// entry.
		if (workDirFile.listFiles().length > 0) {

			// The order of listFiles is not defined by File, so the page order follows whatever
			// order the file system returns.
			workFiles = workDirFile.listFiles();

			adapter = new ImagePagerAdapter(this,
					getSupportFragmentManager(), workFiles, screenWidth,
					screenHeight, pager);

			pager.setAdapter(adapter);

			// Page p maps to files[length - 1 - p], so this is the path of the page opened first;
			// with 3 files, page 0 is files[2]. The page-change listener below is not set yet when
			// setCurrentItem selects that page.
			currentFilePath = adapter.files[adapter.files.length - 1 - currentItem]
					.getAbsolutePath();
			// The indicator is bound after the adapter is set, so it can read the page count.
			pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
			pageIndicator.setViewPager(pager);

			// The start page comes from PhotoActivity.EXTRA_CURRENT_PAGE and defaults to 0.
			pager.setCurrentItem(currentItem);
		}
		// This listener forwards every callback to the indicator by hand, so the dots keep moving
		// with the pager.
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageIndicator.onPageSelected(position);
				// Uses the same reversed index as the adapter. With 4 files, selecting page 1
				// gives files[2].
				currentFilePath = adapter.files[adapter.files.length - 1
						- pager.getCurrentItem()].getAbsolutePath();

				Log.i("filepath", "filepath is " + currentFilePath);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				pageIndicator.onPageScrollStateChanged(state);
			}
		});

	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share:
				shareCurrentImage();
				break;
			case R.id.delete:
				// Deletes the file on the shown page, found with the reversed index.
				new File(adapter.files[adapter.files.length - 1
						- pager.getCurrentItem()].getAbsolutePath()).delete();

				File workDirFile = new File(workDirectory);

				// The folder is listed again after the delete. If nothing is left, the screen
				// closes with a toast.
				if (workDirFile.listFiles().length > 0) {

					workFiles = workDirFile.listFiles();

					// The adapter returns POSITION_NONE from getItemPosition, so after this call
					// every page is rebuilt against the new array.
					adapter.updateFiles(workFiles);
					// The shown page may keep its index, which selects no page, so the path of the
					// file now shown there is read again.
					currentFilePath = adapter.files[adapter.files.length - 1
							- pager.getCurrentItem()].getAbsolutePath();
				} else {
					finish();
					Toast.makeText(PrevWorkActivity.this, "No work Available",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.edit:
				// Edit loads the shown file into SwapScreenActivity.swapBitmap, then starts
				// EditScreenActivity with CLEAR_TOP.
				finish();
				Intent editIntent = new Intent(PrevWorkActivity.this,
						EditScreenActivity.class);
				loadSwapBitmap(adapter.files[adapter.files.length - 1
						- pager.getCurrentItem()].getAbsolutePath());
				editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(editIntent);
				finish();
				break;
			}
		}
	};

	/**
	 * Function to share current loaded file
	 */
	final void shareCurrentImage() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(currentFilePath)));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, "");

		startActivity(Intent.createChooser(shareIntent, "Choose"));

	}

	/**
	 * Maps pager position p to files[files.length - 1 - p], so page 0 shows the last array entry.
	 * The pager reference is kept so updateFiles can invalidate it.
	 */
	static final class ImagePagerAdapter extends FragmentStatePagerAdapter {

		File[] files;
		Context context;

		int width, height;
		ViewPager pager;

		public ImagePagerAdapter(Context context, FragmentManager fm,
				File[] files, int width, int height, ViewPager pager) {
			super(fm);
			this.context = context;
			this.files = files;

			this.width = width;
			this.height = height;
			this.pager = pager;
		}

		/**
		 * The arguments carry path, width and height, so a page rebuilt by the framework can load
		 * its image again. The position, adapter and pager fields are set only by the
		 * three-argument constructor.
		 */
		public static final class ImageFragment extends Fragment {

			int position;
			ImagePagerAdapter adapter;
			ViewPager pager;

			// The system recreates a restored page through this constructor; the file and the size
			// come back from the arguments.
			public ImageFragment() {
			}

			public ImageFragment(int position, ImagePagerAdapter adapter,
					ViewPager pager) {
				this.adapter = adapter;
				this.position = position;
				this.pager = pager;
				Bundle args = new Bundle();
				// The path is fixed when the fragment is built, so the page keeps its file even
				// after the adapter's array is replaced.
				args.putString("path", adapter.files[adapter.files.length - 1 - position].getAbsolutePath());
				args.putInt("width", adapter.width);
				args.putInt("height", adapter.height);
				setArguments(args);
			}

			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.item, container, false);

				ImageView img = (ImageView) view
						.findViewById(R.id.current_image);

				Bundle args = getArguments();
				// Loads at full screen width and 80% of the height. On a 1080x1920 screen that is
				// 1080x1536.
				PhotoActivity.photoSession.loadImage(
						args.getString("path"),
						img, getActivity(), args.getInt("width"), (int) (args.getInt("height") * 0.8f),
						PhotoSession.placeholder);

				return view;
			}
		}

		/**
		 * Replaces the array and asks the pager to rebuild its pages.
		 */
		final void updateFiles(File[] files) {
			this.files = files;

			notifyDataSetChanged();
			pager.invalidate();
		}

		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every existing fragment as gone, so a data change recreates all pages instead
			// of reusing stale ones.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment on each call. It reads the current array when it is built.
			return new ImageFragment(position, this, pager);
		}
	}

	/**
	 * Does nothing if the path does not exist, and swapBitmap keeps its old value. Otherwise it
	 * stores a mutable ARGB_8888 copy of the decoded image.
	 */
	static void loadSwapBitmap(String path) {
		if (new File(path).exists()) {
			SwapScreenActivity.swapBitmap = BitmapFactory.decodeFile(path)
					.copy(Bitmap.Config.ARGB_8888, true);
		}
	}
}
