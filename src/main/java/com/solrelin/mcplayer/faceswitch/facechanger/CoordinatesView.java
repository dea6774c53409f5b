/*
 * Lets the user move and pinch a picture under an elliptical face guide and renders the result at
 * view size. onSizeChanged derives the guide from the view size, publishes its corners to
 * FirstActivity's shared points and refits the picture. Touch events update one matrix that both
 * onDraw and getBitmapFromView use, so the rendered bitmap has the face where the published
 * corners say.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one side's picture under the face guide, an outlined ellipse over x 0.3..0.7 and y
 * 0.25..0.75 of the view. One finger moves the picture and two fingers scale it, so the user
 * places the face in the guide. It fills its parent, and its size sets FirstActivity.left_top and
 * right_bottom to the guide's corners.
 */
public class CoordinatesView extends View {

	Bitmap bitmap;

	/**
	 * Places the picture in the view. It starts fitted: centered, aspect kept.
	 */
	Matrix matrix = new Matrix();

	RectF guide = new RectF();

	Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Centre of the fingers down and their mean distance from it, as of the last touch event.
	 */
	float lastX, lastY, lastSpan;

	// Built on a background thread too, so the constructor does no UI-thread work.
	public CoordinatesView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setStrokeWidth(4);
		guidePaint.setColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 1080x1920 view the guide spans 324,480 to 756,1440; the published corners are
		// truncated to whole pixels.
		guide.set(w * 0.3f, h * 0.25f, w * 0.7f, h * 0.75f);
		FirstActivity.left_top.set((int) guide.left, (int) guide.top);
		FirstActivity.right_bottom.set((int) guide.right, (int) guide.bottom);
		// Any earlier moves and pinches are dropped, as the fit replaces the whole matrix.
		fitImage();
	}

	/**
	 * Scales the picture to fit the view with its aspect kept and centers it. For example, a
	 * 200x100 picture in a 100x100 view is drawn at 100x50 from y 25.
	 */
	private void fitImage() {
		float scale = Math.min(1.0f * getWidth() / bitmap.getWidth(),
				1.0f * getHeight() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		}
		canvas.drawOval(guide, guidePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The new finger joins the centre and span, so the next move measures from the current
			// set of fingers.
			track(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The fingers still down carry on from where they are.
			track(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			float x = lastX, y = lastY, span = lastSpan;
			track(event, -1);
			// Pans by how far the centre moved; the scale below pivots on the new centre.
			matrix.postTranslate(lastX - x, lastY - y);
			// One finger has no span, so it only moves the picture.
			if (span > 0) {
				// For example, two fingers whose mean distance from their centre grows from 50 to
				// 100 double the picture's size.
				float scale = lastSpan / span;
				matrix.postScale(scale, scale, lastX, lastY);
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Stores the centre of the fingers down, leaving out the one at index skip, and their mean
	 * distance from that centre.
	 */
	private void track(MotionEvent event, int skip) {
		int count = 0;
		float sumX = 0, sumY = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				sumX += event.getX(i);
				sumY += event.getY(i);
				count++;
			}
		}
		// ACTION_POINTER_UP comes only with at least two fingers down, so count never reaches zero
		// here.
		lastX = sumX / count;
		lastY = sumY / count;
		float sumSpan = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				sumSpan += (float) Math.hypot(event.getX(i) - lastX, event.getY(i) - lastY);
			}
		}
		lastSpan = sumSpan / count;
	}

	/**
	 * Renders the picture as placed, without the guide, to a new bitmap of the view's size.
	 * Returns null while the view has no size.
	 */
	Bitmap getBitmapFromView() {
		// Bitmap.createBitmap throws on a zero width or height, which a view not yet laid out has.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, matrix, bitmapPaint);
		return result;
	}

	/**
	 * Makes image the picture, fitted again. The old picture is not recycled: callers pass the
	 * same bitmap back, and slots share it.
	 */
	void setImage(Bitmap image) {
		bitmap = image;
		// Without a size the fit would divide by zero; onSizeChanged fits the picture once the
		// view is laid out.
		if (getWidth() > 0 && getHeight() > 0) {
			fitImage();
		}
		invalidate();
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Recycles the picture. Repeat calls do nothing.
	 */
	void recycleBitmaps() {
		// Nulling keeps onDraw from drawing a recycled bitmap, as it skips a null one.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
