/*
 * Composes a face swap: the constructor takes the two pictures from FirstActivity's coordinate
 * views, prepareImages scales the face giver to the base, cuts it to a soft ellipse over the face
 * region and allocates the mask and output bitmaps, and compose draws the base plus the masked
 * face into the shown bitmap. Touches are mapped through the inverse of the fitting matrix into
 * picture pixels and drawn straight onto the mask. The same strokes are kept so that undo and
 * reset can rebuild the mask by replaying them. switchImages exchanges the two roles, rebuilds
 * everything and drops the strokes.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the base picture (side 1 at first) with the face region of the other picture laid over
 * its own face region. Brush strokes rub the laid face away or paint it back.
 */
public class SwitchView extends View {

	/**
	 * Brush width in view pixels; the seek bar of SwapScreenActivity sets it.
	 */
	int brushSize = 20;

	/**
	 * The composed picture at the base picture's size, the one shown.
	 */
	Bitmap bitmap;

	/**
	 * Size requested in onMeasure.
	 */
	private int width;
	private int height;
	/**
	 * Face region corners in picture pixels; one rectangle serves both pictures because the giver
	 * is scaled to the base's size.
	 */
	private Point leftTop;
	private Point rightBottom;

	private Bitmap baseBitmap;
	private Bitmap faceBitmap;

	/**
	 * The face giver at the base's size, kept only inside the face region with a soft edge.
	 */
	private Bitmap faceLayer;

	/**
	 * Opaque where the laid face shows: the strokes clear it (remove) or fill it (repair).
	 */
	private Bitmap maskBitmap;
	/**
	 * Draws into maskBitmap and is recreated whenever maskBitmap is.
	 */
	private Canvas maskCanvas;

	private boolean remove = false;

	/**
	 * Kept in drawing order so redraw can rebuild the mask after an undo.
	 */
	private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * Previous touch point in picture pixels, the start of the next segment drawn on a move.
	 */
	private float lastX, lastY;

	/**
	 * drawMatrix maps picture pixels to view pixels; touchMatrix is its inverse and maps touches
	 * back.
	 */
	private Matrix drawMatrix = new Matrix();
	private Matrix touchMatrix = new Matrix();
	private Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * DST_IN keeps the face layer only as far as the mask is opaque.
	 */
	private Paint maskPaint = new Paint();

	public SwitchView(Context context, int width, int height, Point left_top, Point right_bottom) {
		super(context);
		this.width = width;
		this.height = height;
		leftTop = left_top;
		rightBottom = right_bottom;
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		baseBitmap = FirstActivity.leftCoordinates.getBitmap();
		faceBitmap = FirstActivity.rightCoordinates.getBitmap();
		prepareImages();
	}

	/**
	 * Builds the face layer, the mask and the composed bitmap for the current base, and drops
	 * every stroke.
	 */
	private void prepareImages() {
		int imageWidth = baseBitmap.getWidth();
		int imageHeight = baseBitmap.getHeight();

		// A face giver of another size is scaled to the base first, so both face regions match.
		Bitmap giver = faceBitmap;
		if (giver.getWidth() != imageWidth || giver.getHeight() != imageHeight) {
			giver = Bitmap.createScaledBitmap(faceBitmap, imageWidth, imageHeight, true);
		}

		if (faceLayer != null) {
			faceLayer.recycle();
		}
		faceLayer = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(faceLayer);
		canvas.drawBitmap(giver, 0, 0, null);
		// Only the temporary scaled copy is recycled; faceBitmap itself is still needed by
		// switchImages.
		if (giver != faceBitmap) {
			giver.recycle();
		}

		// An ellipse filling the face region: opaque up to 70% of its radius, fading out to its
		// edge, and clear outside it.
		float centerX = (leftTop.x + rightBottom.x) / 2f;
		float centerY = (leftTop.y + rightBottom.y) / 2f;
		float radiusX = (rightBottom.x - leftTop.x) / 2f;
		float radiusY = (rightBottom.y - leftTop.y) / 2f;
		// Example: a region (90,100)-(210,300) gives centre (150,200) and radii 60 and 100, and
		// the circle of radius 60 is stretched vertically by 100/60. The face then stays fully
		// opaque within 42 px sideways and 70 px up or down. CLAMP carries the transparent end
		// colour past the edge.
		RadialGradient edge = new RadialGradient(centerX, centerY, radiusX,
				new int[] {Color.BLACK, Color.BLACK, Color.TRANSPARENT},
				new float[] {0f, 0.7f, 1f}, Shader.TileMode.CLAMP);
		Matrix ellipse = new Matrix();
		ellipse.setScale(1f, radiusY / radiusX, centerX, centerY);
		edge.setLocalMatrix(ellipse);
		Paint edgePaint = new Paint();
		edgePaint.setShader(edge);
		edgePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// DST_IN over the whole canvas multiplies the face layer's alpha by the gradient, clearing
		// everything outside the ellipse.
		canvas.drawPaint(edgePaint);

		// The mask and output are reused while the size is unchanged; a switch between pictures of
		// different sizes reallocates them.
		if (maskBitmap == null || maskBitmap.getWidth() != imageWidth || maskBitmap.getHeight() != imageHeight) {
			if (maskBitmap != null) {
				maskBitmap.recycle();
			}
			maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			maskCanvas = new Canvas(maskBitmap);
		}

		if (bitmap == null || bitmap.getWidth() != imageWidth || bitmap.getHeight() != imageHeight) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		}

		// Old strokes are in the previous base's coordinates, so they can't carry over.
		strokes.clear();
		redraw();
	}

	/**
	 * Replays every stroke on a full mask and composes the picture again.
	 */
	private void redraw() {
		// Opaque black everywhere lets the whole laid face show before the strokes clear or refill
		// parts of it, in order.
		maskBitmap.eraseColor(Color.BLACK);
		for (Stroke stroke : strokes) {
			maskCanvas.drawPath(stroke.path, stroke.paint);
		}
		compose(bitmap);
		invalidate();
	}

	/**
	 * Draws the base, then the face layer where the mask lets it through.
	 */
	private void compose(Bitmap target) {
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(baseBitmap, 0, 0, null);
		// The offscreen layer confines DST_IN to the face layer; drawn straight on the canvas, the
		// mask would cut away the base as well.
		int count = canvas.saveLayer(null, null);
		canvas.drawBitmap(faceLayer, 0, 0, null);
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		canvas.restoreToCount(count);
	}

	/**
	 * Fits the picture into the view, centred, and keeps the inverse for touches.
	 */
	private void fitPicture() {
		// Example: a 400x300 picture in an 800x800 view gets scale min(2, 2.67) = 2 and is shifted
		// 100 px down to centre its 600 px height.
		float scale = Math.min(1f * getWidth() / bitmap.getWidth(), 1f * getHeight() / bitmap.getHeight());
		drawMatrix.setScale(scale, scale);
		drawMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
		drawMatrix.invert(touchMatrix);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At most the screen size the activity gave, and at most what the parent allows.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Refit on every draw because the view's size may differ from the last call.
		fitPicture();
		canvas.drawBitmap(bitmap, drawMatrix, drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches need the current fit before mapping, in case no draw has happened since the size
		// changed.
		fitPicture();
		float[] point = new float[] {event.getX(), event.getY()};
		touchMatrix.mapPoints(point);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The brush keeps its size on screen, so it is widened by the fitting scale.
			Stroke stroke = new Stroke(remove, touchMatrix.mapRadius(brushSize));
			stroke.path.moveTo(point[0], point[1]);
			// A zero-length segment, which the round cap turns into a dot, so a tap alone marks
			// the mask.
			stroke.path.lineTo(point[0], point[1]);
			strokes.add(stroke);
			maskCanvas.drawPath(stroke.path, stroke.paint);
			break;
		case MotionEvent.ACTION_MOVE:
			Stroke current = strokes.get(strokes.size() - 1);
			current.path.lineTo(point[0], point[1]);
			// Only the new segment is drawn now; the growing path is kept for replays.
			maskCanvas.drawLine(lastX, lastY, point[0], point[1], current.paint);
			break;
		default:
			// Up, cancel and other actions change nothing; returning true keeps the gesture's
			// later events coming.
			return true;
		}
		lastX = point[0];
		lastY = point[1];
		compose(bitmap);
		invalidate();
		return true;
	}

	/**
	 * true: strokes rub the laid face away; false: strokes paint it back.
	 */
	void setRemove(boolean remove) {
		this.remove = remove;
	}

	void undo() {
		// Undo with no strokes is a no-op.
		if (!strokes.isEmpty()) {
			strokes.remove(strokes.size() - 1);
			redraw();
		}
	}

	void reset() {
		strokes.clear();
		redraw();
	}

	/**
	 * The face giver becomes the base and the base gives the face; the strokes are dropped.
	 */
	void switchImages() {
		Bitmap temp = baseBitmap;
		baseBitmap = faceBitmap;
		faceBitmap = temp;
		prepareImages();
	}

	/**
	 * A new bitmap of the composed picture at the base's size, or null when it can't be made
	 * (out of memory, or a source picture recycled).
	 */
	Bitmap getFinalImage() {
		try {
			// A separate bitmap, so the shown one can go on changing without affecting the result.
			Bitmap finalImage = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			compose(finalImage);
			return finalImage;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One finger path in picture pixels, with the paint of its mode and brush size.
	 */
	private static final class Stroke {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Stroke(boolean remove, float size) {
			// Round caps and joins give smooth brush lines; the colour only needs full alpha,
			// since the mask is read through DST_IN.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(size);
			paint.setColor(Color.BLACK);
			if (remove) {
				// CLEAR zeroes the mask under the stroke whatever the colour, hiding the face;
				// without it the opaque stroke fills the mask back.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
		}
	}
}
