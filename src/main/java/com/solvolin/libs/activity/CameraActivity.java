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

	private static final int RESULT_PHOTO = 1360;
	private static final int TAKE_PICTURE = 1;

	private String imgName;

	/**
	 * The result comes back to the opener with request code 1360.
	 */
	public static void open(Activity activity, boolean isForResult) {
		Intent intent = new Intent(activity, CameraActivity.class);
		if (isForResult) {
			activity.startActivityForResult(intent, RESULT_PHOTO);
		} else {
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Recreated while the camera was open: keep waiting for its result.
			imgName = savedInstanceState.getString("imgName");
			return;
		}
		imgName = FileOperateUtil.createFileNmae("jpg");
		File file = new File(FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_IMAGE), imgName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (Exception e) {
			// No camera app on the device.
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgName", imgName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("imgName", imgName);
			setResult(RESULT_PHOTO, intent);
		}
		finish();
	}
}
