/*
 * Lets the user pick a crop rectangle over a photo and cuts it out. The box is kept in photo
 * pixels; fit works out where the current picture sits in the view and the scale between the two.
 * Both onDraw and onTouchEvent call fit, so touches become photo coordinates and the box becomes
 * view coordinates with the same numbers. EditorView reads cropped and croppedBitmap and takes
 * over the cut bitmap when it applies it.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows the photo fitted in the view with a crop box: a drag inside the box moves it, a drag
 * near a corner moves that corner. crop() cuts the box out of the photo and shows the cut picture
 * until cropped is set false again.
 */
public class CropView extends View {

	/**
	 * Corners a finger can grab, in the order left-top, right-top, right-bottom, left-bottom;
	 * MOVE_BOX is a drag inside the box
	 */
	private static final int MOVE_BOX = 4, NOTHING = -1;

	boolean cropped;
	/**
	 * The picture crop() cut out; EditorView takes it on Apply
	 */
	Bitmap croppedBitmap;

	private final int viewWidth, viewHeight;
	private final Bitmap bitmap;
	/**
	 * The crop box in photo coordinates
	 */
	private final RectF box;
	/**
	 * Where the shown picture lies in the view
	 */
	private final RectF shown = new RectF();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();
	private final float density;
	private int grabbed = NOTHING;
	private float lastX, lastY;
	private boolean shownCropped;
	/**
	 * The reset button only clears cropped; the layout pass its button change causes lets the
	 * view draw the whole photo again.
	 */
	private final ViewTreeObserver.OnPreDrawListener resetWatcher = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (cropped != shownCropped) {
				invalidate();
			}
			return true;
		}
	};

	public CropView(Context context, int width, int height, Bitmap bitmap) {
		super(context);
		viewWidth = width;
		viewHeight = height;
		this.bitmap = bitmap;
		// The box starts at 10% to 90% of each side; a 1000x800 photo starts with 100,80 to
		// 900,720.
		box = new RectF(bitmap.getWidth() * 0.1f, bitmap.getHeight() * 0.1f, bitmap.getWidth() * 0.9f, bitmap.getHeight() * 0.9f);
		density = getResources().getDisplayMetrics().density;
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(2 * density);
		boxPaint.setColor(Color.WHITE);
		shadePaint.setColor(0x88000000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(resetWatcher);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(resetWatcher);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size handed to the constructor is asked for, bounded by what the parent allows.
		setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recording what was drawn lets resetWatcher notice when cropped changed without a redraw.
		shownCropped = cropped;
		Bitmap picture = cropped ? croppedBitmap : bitmap;
		float scale = fit(picture);
		canvas.drawBitmap(picture, null, shown, bitmapPaint);
		if (!cropped) {
			float left = shown.left + box.left * scale, top = shown.top + box.top * scale;
			float right = shown.left + box.right * scale, bottom = shown.top + box.bottom * scale;
			// The photo outside the box is shaded.
			canvas.drawRect(shown.left, shown.top, shown.right, top, shadePaint);
			canvas.drawRect(shown.left, bottom, shown.right, shown.bottom, shadePaint);
			canvas.drawRect(shown.left, top, left, bottom, shadePaint);
			canvas.drawRect(right, top, shown.right, bottom, shadePaint);
			canvas.drawRect(left, top, right, bottom, boxPaint);
			float handle = 6 * density;
			canvas.drawCircle(left, top, handle, boxPaint);
			canvas.drawCircle(right, top, handle, boxPaint);
			canvas.drawCircle(right, bottom, handle, boxPaint);
			canvas.drawCircle(left, bottom, handle, boxPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cropped) {
			return false;
		}
		float scale = fit(bitmap);
		// Photo coordinates; lastX and lastY are kept in the same units, so drags are measured in
		// photo pixels.
		float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
		// A corner is within reach of a finger 24 dp away from it; the box stays at least that big.
		float reach = 24 * density / scale;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float[] cornersX = {box.left, box.right, box.right, box.left};
			float[] cornersY = {box.top, box.top, box.bottom, box.bottom};
			// A corner near the finger wins over the inside of the box; corners are tried in order
			// and the first within reach is taken.
			grabbed = box.contains(x, y) ? MOVE_BOX : NOTHING;
			for (int i = 0; i < 4; i++) {
				if (Math.hypot(x - cornersX[i], y - cornersY[i]) < reach) {
					grabbed = i;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (grabbed == MOVE_BOX) {
				// Each shift is limited so the box stays on the photo: with box.left at 10, a drag
				// of -30 moves it only by -10.
				box.offset(clamp(x - lastX, -box.left, bitmap.getWidth() - box.right),
						clamp(y - lastY, -box.top, bitmap.getHeight() - box.bottom));
			} else if (grabbed != NOTHING) {
				// Corners 0 and 3 move the left edge and 1 and 2 the right; 0 and 1 move the top
				// and 2 and 3 the bottom. Each edge stops reach short of the opposite one and at
				// the photo's border.
				if (grabbed == 0 || grabbed == 3) {
					box.left = clamp(x, 0, box.right - reach);
				} else {
					box.right = clamp(x, box.left + reach, bitmap.getWidth());
				}
				if (grabbed < 2) {
					box.top = clamp(y, 0, box.bottom - reach);
				} else {
					box.bottom = clamp(y, box.top + reach, bitmap.getHeight());
				}
			}
			invalidate();
			break;
		}
		// Stored on every event, so the first move after a down measures from the down point.
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Cuts the crop box out of the photo into croppedBitmap and shows it
	 */
	void crop() {
		// The earlier cut is freed before it is replaced.
		if (croppedBitmap != null) {
			croppedBitmap.recycle();
		}
		// Width and height are taken between rounded edges, so for example 10.4 to 20.6 cuts 11
		// pixels starting at 10.
		int left = Math.round(box.left), top = Math.round(box.top);
		croppedBitmap = Bitmap.createBitmap(bitmap, left, top, Math.round(box.right) - left, Math.round(box.bottom) - top);
		cropped = true;
		invalidate();
	}

	/**
	 * Fits the picture in the middle of the view into shown
	 * @return the scale from picture to view pixels
	 */
	private float fit(Bitmap picture) {
		// For example, a 2000x1000 photo in a 1000x1000 view gets scale 0.5 and is shown from y
		// 250 to 750.
		float scale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
		float w = picture.getWidth() * scale, h = picture.getHeight() * scale;
		shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		return scale;
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
