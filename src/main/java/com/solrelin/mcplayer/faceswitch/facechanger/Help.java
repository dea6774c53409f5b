/*
 * Full-screen tutorial that pages through the images listed in a resource array. Its got-it button
 * stores GOT_IT in the shared "setting" preferences and closes the screen; FirstActivity checks
 * that flag on start to decide whether to open this screen again.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Help extends FragmentActivity{
	
	SharedPreferences settings;
	SharedPreferences.Editor settingsEditor;
	/**
	 * Resource array of preview images. The adapter reads it for the page count and each page's
	 * image, and it is recycled in onDestroy.
	 */
	TypedArray previewImages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( 
			WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.help_layout);
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		settingsEditor = settings.edit();
		
		previewImages = this.getResources().obtainTypedArray(R.array.preview_array);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		
		Button gotItButton = (Button) findViewById(R.id.gotit);
		gotItButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// commit writes the flag synchronously, before the screen closes.
				settingsEditor.putBoolean("GOT_IT", true).commit();
				finish();
				
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		previewImages.recycle();
		super.onDestroy();
	}

	final class TutorialPagerAdapter extends PagerAdapter{

		LayoutInflater inflater;
		Context context;
		public TutorialPagerAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// One page per entry in the preview array.
			return previewImages.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the key, so an identity
			// comparison matches a page to its key.
			return view == ((RelativeLayout) object);
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        View itemView = inflater.inflate(R.layout.pager_item, container, false);
	        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
	        // getResourceId returns 0 when an entry is not a resource reference.
	        imageView.setImageResource(previewImages.getResourceId(position, 0));
	        container.addView(itemView);
	        return itemView;
	    }
		
		 @Override
		  public void destroyItem(ViewGroup container, int position, Object object) {
		    // The cast requires the root of pager_item to be a RelativeLayout; any other root
		    // throws ClassCastException here.
		    container.removeView((RelativeLayout) object);
		    }
		
	}

}
