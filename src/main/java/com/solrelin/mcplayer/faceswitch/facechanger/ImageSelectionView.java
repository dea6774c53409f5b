/*
 * Draws one side's thumbnail in layers: a frame picture as background, then an offscreen composite
 * holding the face image and a gallery icon, then an overlay bitmap on top. The face is scaled so
 * its width is the frame width divided by widthRatio, keeping its aspect ratio. It is placed at
 * fractions of the frame size given by leftRatio and topRatio.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

public class ImageSelectionView extends View {

	Bitmap image;

	/**
	 * Divisors of the frame size. For a 410 px wide frame, the face is 410 / 1.4642 ≈ 280 px wide
	 * and starts 410 / 5.8571 ≈ 70 px from the left.
	 */
	float leftRatio = 5.8571f, topRatio = 7.4186f, widthRatio = 1.4642f, heightRatio = 1.6528f;

	Bitmap frameBitmap;
	Bitmap galleryBitmap;
	Bitmap overlayBitmap;
	Bitmap compositeBitmap;
	Canvas compositeCanvas;
	int offsetX = 0;
	int offsetY = 0;

	Context context;
	public ImageSelectionView(Context context, Bitmap image, Bitmap overlayBitmap) {
		super(context);
		this.image = image;
		offsetX = 0;
		offsetY = 0;
		this.context = context;
		
		frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame1);
		galleryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gallery2);
		this.overlayBitmap = overlayBitmap;
		
		// Offscreen layer the size of the frame, cleared and redrawn on each onDraw.
		compositeBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		compositeCanvas = new Canvas(compositeBitmap);
		
		float ratioX = 1.0f * frameBitmap.getWidth() / widthRatio / (1.0f * image.getWidth());
		int scaledWidth = (int)(image.getWidth() * ratioX);
		int scaledHeight = (int) (image.getHeight() * ratioX);

		this.image = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// CLEAR wipes the composite so a previous face does not show through.
		compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		if (frameBitmap != null) {

			float faceLeft = (1.0f * frameBitmap.getWidth())
					/ (1.0f * leftRatio);
			float faceTop = (1.0f * frameBitmap.getHeight())
					/ (1.0f * topRatio);

			canvas.drawBitmap(frameBitmap, 0, 0, null);
			if (image != null) {
				compositeCanvas.drawBitmap(image, faceLeft , faceTop , null);
				
			}
		}
		// The gallery icon sits left_coordinate from the left edge and top_coordinate above the
		// frame's bottom edge.
		compositeCanvas.drawBitmap(galleryBitmap, context.getResources().getInteger(R.integer.left_coordinate), frameBitmap.getHeight() - galleryBitmap.getHeight() - context.getResources().getInteger(R.integer.top_coordinate), null);
		canvas.drawBitmap(compositeBitmap, 0, 0, null);
		canvas.drawBitmap(overlayBitmap, 0, 0, null);
	}

	protected Bitmap getImage() {
		return image;
	}

	/**
	 * Stores a scaled copy, leaving the passed bitmap with the caller, then redraws. A 600 by 800
	 * picture with a 410 px frame becomes about 280 by 373.
	 */
	protected void setImage(Bitmap image) {
		float ratioX = 1.0f * frameBitmap.getWidth() / widthRatio / (1.0f * image.getWidth());
		int scaledWidth = (int)(image.getWidth() * ratioX);
		int scaledHeight = (int) (image.getHeight() * ratioX);

		this.image = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
		invalidate();
	}
	
	
	/**
	 * Releases the face, composite, frame and gallery bitmaps, but only while image is still set,
	 * so a second call does nothing. The overlay bitmap is left alone.
	 */
	final void recycleBitmaps(){
		
		if(image !=null){
			image.recycle();
			image = null;
			
			if(compositeBitmap !=null){
				compositeBitmap.recycle();
			}
			
			compositeBitmap = null;
			
			if(frameBitmap !=null){
				frameBitmap.recycle();
			}
			
			frameBitmap = null;

			if(galleryBitmap !=null){
				galleryBitmap.recycle();
			}

			galleryBitmap = null;
		}
	}
}
