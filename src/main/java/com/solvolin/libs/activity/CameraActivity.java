/*
 * Launches the camera straight from onCreate with the output file chosen up front, and passes back
 * only the name it generated. The name is kept in a field because the camera's result Intent is
 * never read.
 */
package com.solvolin.libs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.renvoria.FileOperateUtil;

import java.io.File;

/**
 * Takes one picture with the system camera into the app's Image folder. On success the result
 * code is 1360 with the extra "imgName", the bare file name (the caller resolves it with
 * FileOperateUtil.getPathOfName). A cancelled shot finishes with no result.
 */
public class CameraActivity extends Activity {

	/**
	 * Used both as the request code in open and as the result code on success.
	 */
	public static final int RESULT_PHOTO = 1360;
	private static final int TAKE_PICTURE = 1;

	private String imgName;

	/**
	 * The result comes back to the opener with request code 1360.
	 */
	public static void open(Activity activity, boolean isForResult) {
		activity.startActivityForResult(new Intent(activity, CameraActivity.class), RESULT_PHOTO);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgName = FileOperateUtil.createFileNmae("jpg");
		File file = new File(FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_IMAGE), imgName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// The camera writes the full image into that file; TAKE_PICTURE identifies its result in
		// onActivityResult.
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("imgName", imgName);
			setResult(RESULT_PHOTO, intent);
		}
		// Every result finishes the screen, cancel included, so it never stays open once the
		// camera returns.
		finish();
	}
}
