/*
 * Grid of the files saved in the app-named folder on external storage, shown in reverse listing
 * order with thumbnails looked up in the media store. The folder path is built in onCreate and
 * kept in a static field. onResume lists the folder again, refreshes the grid and switches to the
 * no-photos layout when the folder is empty. Tapping a cell opens PrevWorkActivity with the cell's
 * position in EXTRA_CURRENT_PAGE.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class PhotoActivity extends Activity{

	
	RelativeLayout unavailableLayout;
	RelativeLayout availableLayout;
	/**
	 * Snapshot of the folder listing. It is null when the folder is absent or the listing fails,
	 * which the adapter treats as empty.
	 */
	File[] photoFiles;
	/**
	 * Set in onCreate, which runs before the onResume that reads it.
	 */
	static String photoDirectory;
	static PhotoSession photoSession = new PhotoSession();
	public static String EXTRA_CURRENT_PAGE = "current_page";
	PhotoGridAdapter photoAdapter;
	int screenWidth;
	int screenHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_layout);
		getWindow().setFlags( 
			WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		availableLayout = (RelativeLayout) findViewById(R.id.avail_rel);
		unavailableLayout = (RelativeLayout) findViewById(R.id.not_avail_rel);
		availableLayout.setVisibility(View.VISIBLE);
		unavailableLayout.setVisibility(View.GONE);
		
		// Same folder path that FirstActivity checks before opening this screen.
		photoDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PhotoActivity.this.getResources().getString(R.string.app_name) + "/";

        File photoFolder = new File(photoDirectory); 
        if(photoFolder.isDirectory() ){
        	photoFiles = photoFolder.listFiles();
		}
			
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		photoAdapter = new PhotoGridAdapter();
		gridView.setAdapter(photoAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoActivity.this, PrevWorkActivity.class);
				// The grid position counts from the end of photoFiles, because getView shows the
				// files in reverse.
				intent.putExtra(EXTRA_CURRENT_PAGE, position);
				startActivity(intent);
			}

			});
	
		
	}
	
	
	@Override
	protected void onResume() {
		
		File photoFolder = new File(photoDirectory); 
        if(photoFolder.isDirectory() ){
		photoFiles = photoFolder.listFiles();
        
	        // Only switches to the empty layout. The photo layout is made visible once in onCreate
	        // and is not restored here.
	        if(photoFiles != null && photoFiles.length <=0){
	        	availableLayout.setVisibility(View.GONE);
				unavailableLayout.setVisibility(View.VISIBLE);
			}
			
        }
        
		if(photoAdapter!=null){
			photoAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	final class PhotoGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// No folder yet, or a listing that failed, shows an empty grid.
			return photoFiles == null ? 0 : photoFiles.length;
		}

		@Override
		public Object getItem(int arg0) {
			// Neither getItem nor getItemId is used by the click listener, which works from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View view = convertView;
			if(view == null){
				LayoutInflater inflater = PhotoActivity.this.getLayoutInflater();
				view = inflater.inflate(R.layout.image_item, container, false);
			}
			
			ImageView imageView = (ImageView) view.findViewById(R.id.image);

			// Square cells half the screen width wide: 540 by 540 px on a 1080 px screen.
			imageView.getLayoutParams().width = screenWidth/2;
			imageView.getLayoutParams().height = screenWidth/2;

			TextView imageName = (TextView) view.findViewById(R.id.image_name_text);

			// newest file first
			String imagepath = photoFiles[photoFiles.length -1 - position].getAbsolutePath();

			Log.d("test", " calling thumb ");
			Bitmap thumbnail = null;

			// Looks up the file's media-store id by its path. A file that is not indexed yields no
			// row and a null thumbnail, which also clears a reused cell.
			ContentResolver cr = getContentResolver();

			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] {imagepath }, null);

			if (cursor != null && cursor.moveToFirst()) {
				int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				long imageId = cursor.getLong(idColumn);
				// Closed before the thumbnail is fetched; the else branch closes an empty cursor
				// too.
				cursor.close();    
				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr, imageId, MediaStore.Images.Thumbnails.MINI_KIND,null);   

			} else if (cursor != null) {
				cursor.close();
			}

			imageView.setImageBitmap(thumbnail);
			
			
			// Same reversed index as the path above: with 5 files, position 0 names photoFiles[4].
			// The name is set but then hidden.
			imageName.setText(photoFiles[photoFiles.length -1 - position].getName());
			imageName.setVisibility(View.GONE);
			return view;
		}

	}
	
}
