/*
 * Keeps static image-selection state shared across the app: a bitmap list and a path list matched
 * by index, plus a count. It also shrinks large images. revitionImageSize decodes a file and hands
 * it to zipBitmap, which scales through transImage and re-encodes as PNG. cleanBitmap recycles
 * every held bitmap and resets all three fields.
 */
package com.solvolin.libs.selectimgpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp
{
	public static int		max	= 0;

	/**
	 * Matched to drr by index: the bitmap at an index belongs to the path at the same index.
	 */
	public static List<Bitmap>	bmp	= new ArrayList<Bitmap>();
	// 图片sd地址
	public static List<String>	drr	= new ArrayList<String>();

	//将图片缩小并返回
	public static Bitmap revitionImageSize(String path) throws IOException
	{
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();

		// A file that does not decode as an image gives null, as the callers expect.
		return bitmap == null ? null : zipBitmap(bitmap);
	}

	public static Bitmap zipBitmap(Bitmap bitmap) throws IOException
	{

		//按比例缩小 ,这样不会破坏真实图片的比例
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Squared diagonal; e.g. 1000 × 1000 gives 2,000,000, over the limit.
		int toatalSize = w * w + h * h;
		final int MAX_SIZE = 842500;
		// 对角线长度超过上限时缩小
		if (toatalSize > MAX_SIZE)
		{
			// Scales both sides by one factor so the diagonal becomes 917: for 1000 × 1000, q ≈
			// 1414.2 / 917 ≈ 1.542, giving about 648 × 648.
			double q = Math.sqrt(toatalSize) / 917.0;
			double b = w / q;
			double a = h / q;
			bitmap = transImage(bitmap, b, a);

			//将缩小后的bitmap以png格式重新编码
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG,//图片压缩格式
					80,
					baos // 将压缩后的数据存入baos中
					);
			// The scaled bitmap is recycled once encoded; the decoded copy replaces it.
			bitmap.recycle();
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			bitmap = BitmapFactory.decodeStream(isBm);// 生成压缩的图片
			isBm.close();
			baos.close();
		}
		return bitmap;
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
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
			// The source is recycled here, so callers must use only the returned bitmap.
			bitmap.recycle();
			return resizedBitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasBitmap(String path)
	{
		return drr.contains(path);
	}

	/**
	 * Recycles each non-null bitmap before clearing, so none of them may be drawn afterwards.
	 */
	public static synchronized void cleanBitmap()
	{
		for (Bitmap map : Bimp.bmp)
		{
			if (map != null)
			{
				map.recycle();
			}
		}
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}
}
