/*
 * Looks up a soft-referenced bitmap by key. On a miss it decodes on a two-thread pool, stores the
 * result and posts the callback to the main looper. The key is the source path when one is given,
 * otherwise the thumbnail path. Decoding tries the thumbnail file first and falls back to a scaled
 * decode of the source. The map is guarded by its own lock because workers write it while the UI
 * thread reads it.
 */
package com.solvolin.libs.selectimgpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads picker thumbnails off the UI thread and keeps them, keyed by the source path, while memory
 * allows. The callback runs on the UI thread with the source path as params[0].
 */
public class BitmapCache {

	/**
	 * Longest side of a thumbnail decoded from the source image.
	 */
	private static final int THUMB_SIZE = 256;

	/**
	 * Static, so at most two decodes run at once across all instances.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Soft references let the collector free bitmaps under memory pressure; a cleared entry reads
	 * as a miss and is decoded again.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		// With neither path there is nothing to load, and the callback is not called.
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		final String key = TextUtils.isEmpty(sourcePath) ? thumbPath : sourcePath;
		Bitmap cached = null;
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(key);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			if (callback != null) {
				// A hit calls back at once on the caller's thread, without clearing the view
				// first.
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		// Clear what a reused cell showed until this image arrives.
		iv.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					bitmap = BitmapFactory.decodeFile(thumbPath);
				}
				if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
					bitmap = decodeScaled(sourcePath);
				}
				// If both decodes fail, the callback never runs and the view stays cleared.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(key, new SoftReference<Bitmap>(bitmap));
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoad(iv, result, sourcePath);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the file at a power-of-two sample size so its longer side is near THUMB_SIZE.
	 */
	private static Bitmap decodeScaled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		int longer = Math.max(opts.outWidth, opts.outHeight);
		// For a 4000×3000 image: 4000/2, /4 and /8 stay at 256 or more, while 4000/16 = 250 stops
		// the loop. So sample is 8 and the longer side decodes to 500. Sizes that are not positive
		// leave sample at 1.
		while (longer / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		// Fresh options so that inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
