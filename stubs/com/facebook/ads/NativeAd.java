// Stand-in for the Facebook Audience Network SDK's NativeAd: a load always succeeds a moment later
// on the main thread and gives placeholder texts and images; a click on the registered view is an ad click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class NativeAd implements Ad {

	public enum MediaCacheFlag {
		ALL
	}

	public static class Image {

		private final int width;
		private final int height;

		Image(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	private AdListener listener;
	private boolean loaded;
	private View registeredView;

	/**
	 * The arguments are ignored; the SDK requests an ad for this placement.
	 */
	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				// The listener is read now: callers may set it after calling loadAd.
				if (listener != null) {
					listener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	/**
	 * The flag is ignored; the SDK uses it to choose which media to prefetch.
	 */
	public void loadAd(MediaCacheFlag flag) {
		loadAd();
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public String getAdTitle() {
		return loaded ? "Sample ad" : null;
	}

	public String getAdBody() {
		return loaded ? "A placeholder for a native ad." : null;
	}

	public String getAdCallToAction() {
		return loaded ? "Open" : null;
	}

	public String getAdSocialContext() {
		return loaded ? "Sponsored sample" : null;
	}

	public Image getAdIcon() {
		return loaded ? new Image(128, 128) : null;
	}

	public Image getAdCoverImage() {
		return loaded ? new Image(1200, 628) : null;
	}

	/**
	 * Shows a grey colour rather than downloading the image, as the SDK does.
	 */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
		imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
	}

	/**
	 * A click on the view or any view inside it reports onAdClicked to the listener set at that time.
	 */
	public void registerViewForInteraction(View view) {
		registeredView = view;
		setClickListener(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	public void unregisterView() {
		if (registeredView != null) {
			setClickListener(registeredView, null);
			registeredView = null;
		}
	}

	public void setOnTouchListener(View.OnTouchListener touchListener) {
		// Touches are not tracked by this stand-in.
	}

	private static void setClickListener(View view, View.OnClickListener clickListener) {
		view.setOnClickListener(clickListener);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setClickListener(group.getChildAt(i), clickListener);
			}
		}
	}
}
