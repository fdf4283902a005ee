/*
 * Blurs a mutable ARGB_8888 copy of a bitmap with repeated box blurs. The pixels are read into an
 * array, blurred along rows into a second array, then along columns back into the first. This runs
 * twice, and the result is written into the copy that is returned.
 */
package com.solvolin.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 模糊：对图片副本做横竖两遍、重复两次的均值模糊（近似高斯），原图不动
 */
public class FastBlur {

	public static Bitmap doBlurOfRenderScript(Context context, Bitmap source, float radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		// Rounding with a floor of 1 keeps the window at least three pixels wide, so a radius of
		// 0.2 still blurs with r = 1.
		int r = Math.max(1, Math.round(radius));
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < 2; i++) {
			boxBlur(pixels, temp, w, h, r, true);
			boxBlur(temp, pixels, w, h, r, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 一行（或一列）上的滑动窗口均值，越界的取边上的像素 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		// A horizontal pass walks h rows of w pixels with step 1; a vertical pass walks w columns
		// of h pixels with step w.
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = r * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Primes the running sums with the window centred on index 0, where positions past the
			// edge repeat the edge pixel.
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, len) * step];
				// The unsigned shift keeps alpha in 0..255 even when the top bit is set.
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Writes the average, then slides the window by dropping the pixel at i - r and
				// adding the one at i + r + 1. With r = 1, output 0 averages pixels 0, 0 and 1.
				out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int pOut = in[start + clamp(i - r, len) * step];
				int pIn = in[start + clamp(i + r + 1, len) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
