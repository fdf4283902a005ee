/*
 * Builds the multipart body by hand over HttpURLConnection. Each usable bitmap gets a boundary
 * line, part headers, a blank line, its JPEG bytes and a line end, and a closing boundary follows
 * the last part. Both public methods share post and differ only in the target url. Null and
 * recycled bitmaps are skipped, so an empty list, or one where every bitmap is skipped, still
 * sends just the closing boundary. Any exception or non-200 status gives null, and once a
 * connection is opened it is disconnected in finally.
 */
package com.solvolin.t.app.network;

import android.graphics.Bitmap;

import com.solvolin.t.app.utils.URLService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking image upload: a multipart/form-data POST with each bitmap as a JPEG part named "file".
 * Call it off the UI thread. Returns the response body, or null on any failure.
 */
public class FileImageUpload {

	private static final String BOUNDARY = "----SolvolinImageBoundary7d4a6d158c9";
	private static final String LINE_END = "\r\n";

	/**
	 * One image to car/api/upload; the server answers {"error_code":"0","data":"<name>"}.
	 */
	public static String uploadFile(Bitmap bitmap) {
		List<Bitmap> list = new ArrayList<Bitmap>();
		list.add(bitmap);
		return post(URLService.ImageUpLoad, list);
	}

	/**
	 * Several images to car/api/uploadSum, in list order; the server answers
	 * {"error_code":0,"data":[...],"small":[...]}.
	 */
	public static String uploadFileMore(List<Bitmap> bitmaps) {
		return post(URLService.ImageUpLoadMore, bitmaps);
	}

	private static String post(String url, List<Bitmap> bitmaps) {
		if (bitmaps == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Counts only the parts actually written, so filenames run image0, image1 and so on
			// without gaps even when bitmaps are skipped.
			int i = 0;
			for (Bitmap bitmap : bitmaps) {
				if (bitmap == null || bitmap.isRecycled()) {
					continue;
				}
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				// Quality 90 of 100. The whole JPEG is buffered in memory before it is written.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
				out.writeBytes("--" + BOUNDARY + LINE_END);
				out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"image" + i + ".jpg\""
						+ LINE_END);
				out.writeBytes("Content-Type: image/jpeg" + LINE_END);
				out.writeBytes(LINE_END);
				out.write(jpeg.toByteArray());
				out.writeBytes(LINE_END);
				i++;
			}
			// The final boundary has two trailing dashes, which mark the end of the multipart
			// body.
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new String(body.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
