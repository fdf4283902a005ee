/*
 * Builds one BitmapLoaderSync lazily from the application context, not from the first caller's
 * activity, and forwards every display call to it.
 */
package com.solvolin.t.app.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Static access to one BitmapLoaderSync, made on first use.
 */
public class BitmapLoader {

	private static BitmapLoaderSync loader;

	public static void displayImage(Context context, String url, ImageView imageView) {
		if (loader == null)
			loader = new BitmapLoaderSync(context.getApplicationContext());
		loader.displayImage(context, url, imageView);
	}
}
