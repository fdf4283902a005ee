/*
 * Scales bitmaps with a Matrix, either down to a maximum width keeping the aspect ratio, or to an
 * exact width and height.
 */
package com.solvolin.libs.selectimgpic;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTransTools
{
	/** 
	* 按 wMax 宽 对bitmap进行缩放
	* */

	public static Bitmap transImage(Bitmap bitmap, int wMax)
	{
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// Only wider bitmaps shrink: 2000 × 1000 with wMax 1000 scales by 0.5 to 1000 × 500.
		if (bitmapWidth > wMax)
		{
			try
			{
				float scaleWidth = (float) wMax / bitmapWidth;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleWidth);
				return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
			}
			catch (Exception e)
			{
				// 外面捕获OOM外面调用时加入try catch
				return bitmap;
			}
		}
		else
		{
			return bitmap;
		}

	}

	public static Bitmap transImage(Bitmap bitmap, double i, double j)
	{
		try
		{
			Bitmap resizedBitmap = null;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			float scaleWidth = (float) i / bitmapWidth;
			float scaleHeight = (float) j / bitmapHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// Unlike Bimp.transImage, this leaves the source bitmap unrecycled; null is returned
			// if scaling throws.
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
			return resizedBitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
