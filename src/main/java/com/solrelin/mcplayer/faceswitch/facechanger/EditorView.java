/*
 * Edits one picture through a chain of bitmaps. sourceBitmap is the state the open tool started
 * from; the filters (contrast, brightness, sharpness, light) rebuild image.bitmap from it, while
 * flips, strokes, items and the frame work on image.bitmap or on top of it. onDraw runs compose,
 * which layers these into resultBitmap, then draws it through a matrix that turns it by
 * image.angle and fits it in the view; onTouchEvent maps touches back through the inverse of that
 * matrix. applyChanges either turns resultBitmap into the next sourceBitmap or throws the change
 * away, and then resets every tool's state.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo being edited and runs the tools of EditScreenActivity on it. The open tool
 * changes image.bitmap or lays strokes, stickers, texts and a frame over it; the rotation is only
 * shown until Apply bakes everything into sourceBitmap, the picture as saved.
 */
public class EditorView extends View {

	/**
	 * The picture the open tool works on and the rotation the user sees, in degrees
	 */
	static final class Image {
		Bitmap bitmap;
		int angle;
	}

	/**
	 * One brush stroke in picture coordinates, with the paint it was made with
	 */
	static final class Stroke {
		final Path path = new Path();
		final Paint paint;

		Stroke(Paint paint) {
			this.paint = paint;
		}
	}

	/**
	 * A sticker or a text laid on the picture, x and y being its top-left corner in picture
	 * coordinates
	 */
	private static final class Item {
		final Bitmap bitmap;
		float x, y;

		Item(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	private static final String[] COLOR_NAMES = {"Black", "White", "Red", "Green", "Blue", "Yellow"};
	private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
	/**
	 * Where each press of the light button puts the light, as fractions of the picture size:
	 * centre, upper left, upper right, lower right, lower left
	 */
	private static final float[][] LIGHT_SPOTS = {{0.5f, 0.5f}, {0.25f, 0.25f}, {0.75f, 0.25f}, {0.75f, 0.75f}, {0.25f, 0.75f}};

	Image image = new Image();
	int brushSize = 20;
	/**
	 * Selects the open tool by number: onTouchEvent lets 3 and 6 drag items and 7, 8 and 12 paint
	 * strokes, and applyChanges treats 4 as the crop tool.
	 */
	int mode;
	/**
	 * Makes the next strokes erase: for tool 8 they paint from sourceBitmap instead of grayBitmap;
	 * otherwise they clear earlier strokes.
	 */
	boolean eraseMode;
	/**
	 * Strokes in the order drawn; compose paints them in that order, so an erasing stroke only
	 * clears strokes made before it.
	 */
	List<Stroke> paths = new ArrayList<Stroke>();
	/**
	 * sourceBitmap is the picture as the open tool found it; resultBitmap the picture as it looks
	 * now, unrotated (image.bitmap or splash's grayBitmap, then the layerBitmap of the strokes,
	 * the stickers and texts, and the frame in overlayBitmap)
	 */
	Bitmap sourceBitmap, grayBitmap, resultBitmap, layerBitmap, overlayBitmap;

	private final int viewWidth;
	/**
	 * Drawn in list order, so the last one added lies on top.
	 */
	private final List<Item> items = new ArrayList<Item>();
	/**
	 * matrix maps picture to view pixels; inverse, rebuilt with it, maps touches back.
	 */
	private final Matrix matrix = new Matrix();
	private final Matrix inverse = new Matrix();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int color = Color.BLACK;
	private int lightCount;
	private boolean picking;
	private Item dragItem;
	private float lastX, lastY;

	public EditorView(Context context, Bitmap bitmap, int width) {
		super(context);
		viewWidth = width;
		// The caller keeps its bitmap, so the editor works on copies of it.
		sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		image.bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// The holder starts with the unedited picture; each Apply replaces it.
		SharedBitmapHolder.resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(viewWidth, widthMeasureSpec);
		// Under an unspecified height, as in a scroll view, the height follows the picture: width
		// 1080 with a 4000x3000 picture gives 810.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? width * image.bitmap.getHeight() / image.bitmap.getWidth() : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Composed on every draw, so changes to strokes, items or the frame only need invalidate.
		compose();
		updateMatrix();
		canvas.drawBitmap(resultBitmap, matrix, bitmapPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Refreshed here too, since a rotate only invalidates and a touch may arrive before the
		// next draw; strokePaint also reads its scale.
		updateMatrix();
		float[] point = {event.getX(), event.getY()};
		inverse.mapPoints(point);
		float x = point[0], y = point[1];
		int action = event.getAction();
		if (picking) {
			// The whole touch picks, so its moves don't paint; the colour is where it ends.
			color = image.bitmap.getPixel(Math.max(0, Math.min(image.bitmap.getWidth() - 1, (int) x)),
					Math.max(0, Math.min(image.bitmap.getHeight() - 1, (int) y)));
			picking = action != MotionEvent.ACTION_UP;
			return true;
		}
		switch (mode) {
		case 3:
		case 6:
			// Stickers and texts follow the finger that grabbed them; the topmost one under it wins.
			if (action == MotionEvent.ACTION_DOWN) {
				dragItem = null;
				// Searched from the end of the list because compose draws later items over earlier
				// ones.
				for (int i = items.size() - 1; i >= 0 && dragItem == null; i--) {
					Item item = items.get(i);
					if (x >= item.x && y >= item.y && x < item.x + item.bitmap.getWidth() && y < item.y + item.bitmap.getHeight()) {
						dragItem = item;
					}
				}
			} else if (action == MotionEvent.ACTION_MOVE && dragItem != null) {
				dragItem.x += x - lastX;
				dragItem.y += y - lastY;
				invalidate();
			}
			break;
		case 7:
		case 8:
		case 12:
			if (action == MotionEvent.ACTION_DOWN) {
				Stroke stroke = new Stroke(strokePaint());
				// The short line makes a dot where the finger only taps.
				stroke.path.moveTo(x, y);
				stroke.path.lineTo(x + 0.1f, y);
				paths.add(stroke);
			} else if (action == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
				paths.get(paths.size() - 1).path.lineTo(x, y);
			}
			invalidate();
			break;
		default:
			// Other tools leave the touch to other views and don't update lastX and lastY.
			return false;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Bakes the open tool's change into the picture (keep) or drops it, restoring the picture as
	 * the tool found it. Either way the crop tool's view gives its place back to the editor.
	 * @param keep true for Apply, false for back
	 */
	void applyChanges(boolean keep) {
		EditScreenActivity activity = (EditScreenActivity) getContext();
		if (mode == 4) {
			CropView cropView = activity.cropView;
			// The editor goes back into the container in place of the crop view.
			activity.editorContainer.removeAllViews();
			activity.editorContainer.addView(this);
			if (keep && cropView.cropped) {
				image.bitmap.recycle();
				// The cut bitmap now belongs to the editor; croppedBitmap is cleared below so that
				// CropView won't recycle it on a later crop.
				image.bitmap = cropView.croppedBitmap;
			} else if (cropView.croppedBitmap != null) {
				cropView.croppedBitmap.recycle();
			}
			cropView.croppedBitmap = null;
		}
		if (keep) {
			// Runs before sourceBitmap is recycled, as tool 8 strokes in erase mode draw through a
			// shader over it.
			compose();
			sourceBitmap.recycle();
			// Bakes the rotation in: for example, a 400x300 result at angle 90 becomes a 300x400
			// source.
			sourceBitmap = turned(resultBitmap, image.angle, 1, 1);
			// FinalScreen recycles the holder's bitmap, so it gets a copy of its own.
			SharedBitmapHolder.resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The tool restarts from a copy, so its changes never touch sourceBitmap itself.
		setPicture(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
		image.angle = 0;
		paths.clear();
		items.clear();
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (grayBitmap != null) {
			grayBitmap.recycle();
			grayBitmap = null;
		}
		picking = false;
		// No tool is open any more, so touches no longer paint, and the next brush paints.
		mode = 0;
		eraseMode = false;
		// A crop or baked rotation can change the picture's aspect, which onMeasure reads.
		requestLayout();
	}

	/**
	 * Mirrors the picture left to right along its own x axis
	 */
	void flipX() {
		// Mirrors image.bitmap, so a second flip undoes the first; strokes and items keep their
		// positions.
		setPicture(turned(image.bitmap, 0, -1, 1));
	}

	/**
	 * Mirrors the picture top to bottom along its own y axis
	 */
	void flipY() {
		setPicture(turned(image.bitmap, 0, 1, -1));
	}

	void rotateClockwise() {
		// Only the shown angle changes; turned bakes it into the picture on Apply.
		image.angle = (image.angle + 90) % 360;
		invalidate();
	}

	void rotateAntiClockwise() {
		// Java's remainder keeps the sign, so turning back from 0 gives -90; the sideways test and
		// the matrix treat it as 270.
		image.angle = (image.angle - 90) % 360;
		invalidate();
	}

	/**
	 * @param value 0..100, 50 leaves the picture as it is
	 */
	void setContrast(int value) {
		// At 0 the scale is 0.5 with shift 64, and at 100 it is 1.5 with shift -64; mid-gray 128
		// stays 128 for every value, as 128*scale + 128*(1-scale) = 128.
		float scale = (value + 50) / 100f;
		float shift = 128 * (1 - scale);
		setPicture(filtered(new ColorMatrix(new float[] {scale, 0, 0, 0, shift, 0, scale, 0, 0, shift,
				0, 0, scale, 0, shift, 0, 0, 0, 1, 0})));
	}

	/**
	 * @param value 0..100, 50 leaves the picture as it is
	 */
	void setBrightness(int value) {
		// Adds from -127.5 at 0 up to +127.5 at 100 to each colour channel; alpha is untouched.
		float shift = (value - 50) * 2.55f;
		setPicture(filtered(new ColorMatrix(new float[] {1, 0, 0, 0, shift, 0, 1, 0, 0, shift,
				0, 0, 1, 0, shift, 0, 0, 0, 1, 0})));
	}

	/**
	 * Sharpens with a 3x3 kernel: each colour is pushed away from its four neighbours
	 * @param value 150 (none) to 250 (strong)
	 */
	void setSharpness(int value) {
		// At 200 the amount is 0.5: the pixel is weighted by 3 and each neighbour by -0.5, so a
		// flat area keeps its value (3c - 2c = c).
		float amount = (value - 150) / 100f;
		// Starts from sourceBitmap, so a new slider value replaces the earlier sharpening instead
		// of stacking on it.
		int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		sourceBitmap.getPixels(in, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				// Border pixels use themselves in place of a missing neighbour.
				int up = y > 0 ? i - w : i, down = y < h - 1 ? i + w : i, left = x > 0 ? i - 1 : i, right = x < w - 1 ? i + 1 : i;
				// Alpha is copied; only the three colour channels at shifts 0, 8 and 16 are
				// sharpened and clamped to 0..255.
				int pixel = in[i] & 0xFF000000;
				for (int shift = 0; shift < 24; shift += 8) {
					int near = ((in[up] >> shift) & 255) + ((in[down] >> shift) & 255) + ((in[left] >> shift) & 255) + ((in[right] >> shift) & 255);
					int c = Math.round((1 + 4 * amount) * ((in[i] >> shift) & 255) - amount * near);
					pixel |= Math.max(0, Math.min(255, c)) << shift;
				}
				out[i] = pixel;
			}
		}
		Bitmap sharp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		sharp.setPixels(out, 0, w, 0, 0, w, h);
		setPicture(sharp);
	}

	/**
	 * Brightens the picture around a spot that moves on with every call
	 */
	void applyLight() {
		int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
		// The sixth press comes back to the centre; each press relights sourceBitmap, so only the
		// latest spot shows.
		float[] spot = LIGHT_SPOTS[lightCount++ % LIGHT_SPOTS.length];
		Bitmap lit = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setShader(new RadialGradient(w * spot[0], h * spot[1], Math.max(w, h) * 0.6f, 0xAAFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
		// SCREEN only brightens, most at the spot and fading to nothing 0.6 of the longer side
		// away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		new Canvas(lit).drawRect(0, 0, w, h, paint);
		setPicture(lit);
	}

	/**
	 * Asks for a text and lays it, in the brush colour, on the middle of the picture
	 */
	void addText() {
		final EditText input = new EditText(getContext());
		new AlertDialog.Builder(getContext()).setTitle("Enter text").setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString();
						if (text.length() == 0) {
							return;
						}
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(color);
						// Text size is an eighth of the picture's width, at least 12: a picture
						// 800 pixels wide gives 100.
						paint.setTextSize(Math.max(12, image.bitmap.getWidth() / 8f));
						Paint.FontMetrics metrics = paint.getFontMetrics();
						// The bitmap is as wide as the text plus one pixel and as tall as ascent
						// to descent.
						Bitmap textBitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 1,
								(int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
						// ascent is negative, so -ascent puts the baseline where the tallest
						// glyph's top meets the bitmap's top.
						new Canvas(textBitmap).drawText(text, 0, -metrics.ascent, paint);
						addItem(textBitmap);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Lays a sticker, a third of the picture's shorter side big, on the middle of the picture
	 * @param index position in the activity's stickerResIds
	 */
	void addSticker(int index) {
		Bitmap sticker = BitmapFactory.decodeResource(getResources(), ((EditScreenActivity) getContext()).stickerResIds[index]);
		// For example, a 900x600 picture and a 300x200 sticker give 600/3/300, about 0.67, so the
		// sticker becomes 200x133.
		float scale = Math.min(image.bitmap.getWidth(), image.bitmap.getHeight()) / 3f / Math.max(sticker.getWidth(), sticker.getHeight());
		// At least one pixel each way, as createScaledBitmap rejects a zero size.
		addItem(Bitmap.createScaledBitmap(sticker, Math.max(1, Math.round(sticker.getWidth() * scale)),
				Math.max(1, Math.round(sticker.getHeight() * scale)), true));
	}

	/**
	 * Lays a frame, stretched to the picture, over it
	 * @param index position in the activity's frameResIds; 0 takes the frame off
	 */
	void setFrame(int index) {
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (index > 0) {
			Bitmap frame = BitmapFactory.decodeResource(getResources(), ((EditScreenActivity) getContext()).frameResIds[index]);
			// Stretched, not fitted, so the frame's aspect follows the picture's.
			overlayBitmap = Bitmap.createScaledBitmap(frame, image.bitmap.getWidth(), image.bitmap.getHeight(), true);
		}
		invalidate();
	}

	/**
	 * Lets the user choose the brush colour from a list
	 */
	void getColor() {
		new AlertDialog.Builder(getContext()).setTitle("Brush colour")
				.setItems(COLOR_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						color = COLORS[which];
					}
				}).show();
	}

	/**
	 * The next touch on the photo takes the brush colour from the pixel there
	 */
	void pickColor() {
		picking = true;
	}

	/**
	 * Makes the paint of a new stroke for the open tool: the brush colour (or erasing the painted
	 * strokes) for draw, the colour of the source (or gray) for splash, a white glaze for whiten.
	 */
	private Paint strokePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// brushSize is in screen pixels, the stroke in picture pixels.
		paint.setStrokeWidth(Math.max(1, brushSize) / matrix.mapRadius(1));
		if (mode == 8) {
			// The shader samples in picture coordinates, like the path, so each stroke shows the
			// pixels under it from the chosen bitmap.
			paint.setShader(new BitmapShader(eraseMode ? sourceBitmap : grayBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		} else if (mode == 12) {
			paint.setColor(0x66FFFFFF);
		} else if (eraseMode) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			paint.setColor(color);
		}
		return paint;
	}

	/**
	 * Draws the picture as it looks now, unrotated, into resultBitmap
	 */
	private void compose() {
		Bitmap base = mode == 8 && grayBitmap != null ? grayBitmap : image.bitmap;
		int w = base.getWidth(), h = base.getHeight();
		// Reused between draws while the size stays the same; a crop gets a new one.
		resultBitmap = emptyBitmap(resultBitmap, w, h);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(base, 0, 0, null);
		if (!paths.isEmpty()) {
			// Strokes go on a layer of their own so that the eraser takes off paint, not photo.
			layerBitmap = emptyBitmap(layerBitmap, w, h);
			Canvas layer = new Canvas(layerBitmap);
			for (Stroke stroke : paths) {
				layer.drawPath(stroke.path, stroke.paint);
			}
			canvas.drawBitmap(layerBitmap, 0, 0, null);
		}
		for (Item item : items) {
			canvas.drawBitmap(item.bitmap, item.x, item.y, null);
		}
		if (overlayBitmap != null) {
			canvas.drawBitmap(overlayBitmap, 0, 0, null);
		}
	}

	/**
	 * Maps picture coordinates to the view: turned by image.angle and fitted in the middle
	 */
	private void updateMatrix() {
		float w = image.bitmap.getWidth(), h = image.bitmap.getHeight();
		boolean sideways = image.angle % 180 != 0;
		// The turned picture's width and height swap when it is sideways; for example, 400x300 at
		// angle 90 in a 300x400 view gets scale 1.
		float scale = Math.min(getWidth() / (sideways ? h : w), getHeight() / (sideways ? w : h));
		// Order matters: centre the picture on the origin, turn it there, scale it, then move its
		// centre to the view's centre.
		matrix.setTranslate(-w / 2, -h / 2);
		matrix.postRotate(image.angle);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		matrix.invert(inverse);
	}

	private void setPicture(Bitmap bitmap) {
		// Callers always pass a new bitmap; the one replaced is recycled at once.
		image.bitmap.recycle();
		image.bitmap = bitmap;
		invalidate();
	}

	private void addItem(Bitmap bitmap) {
		Item item = new Item(bitmap);
		// Centred on the picture; an item bigger than the picture starts with a negative x or y.
		item.x = (image.bitmap.getWidth() - bitmap.getWidth()) / 2f;
		item.y = (image.bitmap.getHeight() - bitmap.getHeight()) / 2f;
		items.add(item);
		invalidate();
	}

	/**
	 * Draws the photo's source through a colour matrix into a new bitmap
	 */
	private Bitmap filtered(ColorMatrix colorMatrix) {
		Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(result).drawBitmap(sourceBitmap, 0, 0, paint);
		return result;
	}

	/**
	 * Returns a new bitmap of the given one turned clockwise by angle degrees (a multiple of 90)
	 * after scaling it by scaleX and scaleY (1 or -1, to mirror it)
	 */
	private static Bitmap turned(Bitmap bitmap, int angle, int scaleX, int scaleY) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		boolean sideways = angle % 180 != 0;
		Bitmap result = Bitmap.createBitmap(sideways ? h : w, sideways ? w : h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.translate(result.getWidth() / 2f, result.getHeight() / 2f);
		canvas.rotate(angle);
		// Canvas transforms apply to the drawing in reverse order: the bitmap is centred on the
		// origin, mirrored, turned, then moved to the middle of the result.
		canvas.scale(scaleX, scaleY);
		canvas.drawBitmap(bitmap, -w / 2f, -h / 2f, null);
		return result;
	}

	/**
	 * Returns a transparent bitmap of the given size, the given one when it has that size
	 */
	private static Bitmap emptyBitmap(Bitmap bitmap, int w, int h) {
		// A recycled or differently sized bitmap is replaced; a matching one is cleared and
		// reused, saving an allocation on each draw.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		bitmap.eraseColor(Color.TRANSPARENT);
		return bitmap;
	}
}
