/*
 * Shows a downsampled, optionally rotated picture scaled to fit the view, with a crop box the user
 * can move and resize. The box is kept in pixels of the rotated picture, so setters can reset it
 * without a view size. onDraw and onTouchEvent both rerun layoutImage to get the current scale and
 * offsets before converting between view and picture coordinates. GetCutImage maps the box back
 * into the unrotated bitmap and cuts and rotates in one createBitmap call. Every setter resets the
 * box, so user changes are lost if one is called afterwards.
 */
package net.pelroto.piccut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁图：图片（可按 90 度旋转）放满视图居中显示，上面一个可拖动、拖四角可缩放的裁剪框。
 * 裁剪框按旋转后图片的像素坐标记，所以没布局过也能裁：那时框就是按比例能放下的最大的居中区域。
 */
public class CutView extends View {

	private static final int MAX_SIDE = 1600;
	private static final int MOVE = 1;
	private static final int CORNER = 2;

	private Bitmap bitmap;
	private int degrees;
	private boolean rectShown = true;
	/** 宽:高，0 为自由裁剪 */
	private float scale;
	/** 裁剪框，旋转后图片上的像素坐标 */
	private final RectF crop = new RectF();
	private final Matrix drawMatrix = new Matrix();
	private float fit;
	private float offX, offY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touchMode;
	private int corner;
	private float lastX, lastY;
	private final float touchSlop;

	public CutView(Context context) {
		super(context);
		touchSlop = 24 * getResources().getDisplayMetrics().density;
	}

	public void SetImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Halves until both sides fit MAX_SIDE. A 4000 x 3000 file is still too wide at sample 2
		// (2000 x 1500), so it decodes at 4, as 1000 x 750.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, opts);
		resetCrop();
	}

	public void setRotate(int degrees) {
		// Normalises into 0..359, so -90 becomes 270 and 450 becomes 90.
		this.degrees = ((degrees % 360) + 360) % 360;
		resetCrop();
	}

	public void showRect(boolean show) {
		rectShown = show;
		invalidate();
	}

	public void setScale(float widthToHeight) {
		scale = widthToHeight;
		resetCrop();
	}

	public void setFree() {
		scale = 0;
		resetCrop();
	}

	/** 按裁剪框裁出并转好方向的图，没有图时为 null */
	public Bitmap GetCutImage() {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// 把旋转后坐标里的框换回原图坐标
		float l = crop.left, t = crop.top, r = crop.right, b = crop.bottom;
		RectF src;
		if (degrees == 90) {
			// Rotating 90 degrees sends an original point (x, y) to (h - y, x), so rotated
			// left..right maps to h - right..h - left in original y. For a 400 x 300 picture,
			// rotated crop (0, 0, 300, 100) becomes source (0, 0, 100, 300).
			src = new RectF(t, h - r, b, h - l);
		} else if (degrees == 180) {
			src = new RectF(w - r, h - b, w - l, h - t);
		} else if (degrees == 270) {
			src = new RectF(w - b, l, w - t, r);
		} else {
			src = new RectF(crop);
		}
		// Rounding can push the box a pixel outside the bitmap, and these clamps keep createBitmap
		// within bounds.
		int x = Math.max(0, Math.round(src.left));
		int y = Math.max(0, Math.round(src.top));
		int cw = Math.min(w - x, Math.round(src.width()));
		int ch = Math.min(h - y, Math.round(src.height()));
		if (cw <= 0 || ch <= 0) {
			return null;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees);
		Bitmap out = Bitmap.createBitmap(bitmap, x, y, cw, ch, m, true);
		// 整张不转时拿回的是原图本身，调用方会 recycle 它，所以给一份副本
		return out == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : out;
	}

	private float imageWidth() {
		return degrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
	}

	private float imageHeight() {
		return degrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
	}

	/** 框回到按比例能放下的最大的居中区域 */
	private void resetCrop() {
		if (bitmap != null) {
			float iw = imageWidth();
			float ih = imageHeight();
			float cw = iw, ch = ih;
			if (scale > 0) {
				// A picture wider than the ratio keeps its full height; otherwise it keeps its
				// full width. With 800 x 800 and ratio 1.6, the height becomes 500 and the box is
				// (0, 150, 800, 650).
				if (iw / ih > scale) {
					cw = ih * scale;
				} else {
					ch = iw / scale;
				}
			}
			crop.set((iw - cw) / 2, (ih - ch) / 2, (iw + cw) / 2, (ih + ch) / 2);
		}
		invalidate();
	}

	/** 旋转后的图放进视图：缩放 fit，偏移 offX/offY */
	private void layoutImage() {
		float iw = imageWidth();
		float ih = imageHeight();
		fit = Math.min(getWidth() / iw, getHeight() / ih);
		offX = (getWidth() - iw * fit) / 2;
		offY = (getHeight() - ih * fit) / 2;
		// Rotation turns about the origin, so the rotated bounds land partly in negative space.
		// Translating by their left and top brings them back to 0,0 before scaling and centring.
		drawMatrix.setRotate(degrees);
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawMatrix.mapRect(bounds);
		drawMatrix.postTranslate(-bounds.left, -bounds.top);
		drawMatrix.postScale(fit, fit);
		drawMatrix.postTranslate(offX, offY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		layoutImage();
		canvas.drawBitmap(bitmap, drawMatrix, paint);
		if (!rectShown) {
			return;
		}
		float l = offX + crop.left * fit;
		float t = offY + crop.top * fit;
		float r = offX + crop.right * fit;
		float b = offY + crop.bottom * fit;
		// 框外压暗
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, getWidth(), t, paint);
		canvas.drawRect(0, b, getWidth(), getHeight(), paint);
		// The side strips span only t to b, so they don't overlap the top and bottom strips and
		// darken those areas twice.
		canvas.drawRect(0, t, l, b, paint);
		canvas.drawRect(r, t, getWidth(), b, paint);
		// 框和四角
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(l, t, r, b, paint);
		paint.setStyle(Paint.Style.FILL);
		float c = touchSlop / 3;
		canvas.drawRect(l - c, t - c, l + c, t + c, paint);
		canvas.drawRect(r - c, t - c, r + c, t + c, paint);
		canvas.drawRect(l - c, b - c, l + c, b + c, paint);
		canvas.drawRect(r - c, b - c, r + c, b + c, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (bitmap == null || !rectShown || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		layoutImage();
		// 触点换成图片坐标
		float x = (ev.getX() - offX) / fit;
		float y = (ev.getY() - offY) / fit;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The margin is in view pixels, so dividing by fit keeps it the same size on screen at
			// any zoom.
			float slop = touchSlop / fit;
			corner = -1;
			float[][] corners = { { crop.left, crop.top }, { crop.right, crop.top },
					{ crop.left, crop.bottom }, { crop.right, crop.bottom } };
			// There is no break, so when several corners are within the margin, the later index
			// wins, in the order top-left, top-right, bottom-left, bottom-right.
			for (int i = 0; i < 4; i++) {
				if (Math.abs(x - corners[i][0]) < slop && Math.abs(y - corners[i][1]) < slop) {
					corner = i;
				}
			}
			if (corner >= 0) {
				touchMode = CORNER;
			} else if (crop.contains(x, y)) {
				touchMode = MOVE;
			} else {
				touchMode = 0;
			}
			lastX = x;
			lastY = y;
			// Refusing a down touch outside the box means no further events of that gesture arrive
			// here.
			return touchMode != 0;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == MOVE) {
				moveCrop(x - lastX, y - lastY);
			} else if (touchMode == CORNER) {
				dragCorner(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchMode = 0;
			return true;
		}
		return true;
	}

	private void moveCrop(float dx, float dy) {
		// Clamps the step so the box stays inside the picture: with left at 10 and dx at -30, the
		// box moves by only -10.
		dx = Math.max(-crop.left, Math.min(imageWidth() - crop.right, dx));
		dy = Math.max(-crop.top, Math.min(imageHeight() - crop.bottom, dy));
		crop.offset(dx, dy);
	}

	/** 拖一个角，对角不动；有比例时高随宽走 */
	private void dragCorner(float x, float y) {
		boolean right = corner == 1 || corner == 3;
		boolean bottom = corner == 2 || corner == 3;
		float ax = right ? crop.left : crop.right;
		float ay = bottom ? crop.top : crop.bottom;
		float maxW = right ? imageWidth() - ax : ax;
		float maxH = bottom ? imageHeight() - ay : ay;
		// The smallest side is twice the touch margin on screen, but never more than the picture's
		// shorter side.
		float min = Math.min(touchSlop * 2 / fit, Math.min(imageWidth(), imageHeight()));
		float w = Math.max(min, Math.min(maxW, Math.abs(x - ax)));
		float h = Math.max(min, Math.min(maxH, Math.abs(y - ay)));
		if (scale > 0) {
			// With a ratio, width leads. If the matching height exceeds the room, height is cut to
			// the room and width follows it.
			h = w / scale;
			if (h > maxH) {
				h = maxH;
				w = h * scale;
			}
		}
		crop.set(right ? ax : ax - w, bottom ? ay : ay - h, right ? ax + w : ax, bottom ? ay + h : ay);
	}
}
