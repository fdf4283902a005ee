/*
 * Builds the grid from a MediaStore query, marking items whose path is in a copy of Bimp.drr. It
 * hands the adapter that copy, the handler and the limit. The adapter's getNewPath supplies the
 * new picks, and the handler only shows the limit toast. On 完成 those paths are added to the shared
 * Bimp.drr before the result is set.
 */
package com.solvolin.libs.selectimgpic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.cheshang8.library.R;
import com.solvolin.utils.ShowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Album picker: lists the device's images from MediaStore in a grid. Images already in Bimp.drr
 * count toward the limit and show as selected. "完成" appends the new picks to Bimp.drr and
 * returns result 249; Back returns nothing. Bitmaps are not loaded here: Bimp.bmp is filled by
 * whoever reads Bimp.drr afterwards.
 */
public class TestPicActivity extends Activity {

	/**
	 * Used as both the request code and the result code.
	 */
	public static final int REQUEST_PICK = 249;

	/**
	 * The limit, shown in the toast and passed to the adapter.
	 */
	private int max;
	private ImageGridAdapter adapter;
	private List<ImageItem> list;

	/**
	 * Opens the picker for at most max images (Bimp.drr included); the result comes back with
	 * request code 249.
	 */
	public static void open(Activity activity, int max) {
		Intent intent = new Intent(activity, TestPicActivity.class);
		intent.putExtra("max", max);
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * Bound to the main looper, so the toast is shown on the UI thread whichever thread sends the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Sent by the adapter when an image is tapped at the limit.
			if (msg.what == 0) {
				ShowToast.alertShortOfWhite(TestPicActivity.this, "最多选择" + max + "张图片");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_pic);
		// Started without extras (from the share screen) it allows five.
		max = getIntent().getIntExtra("max", 5);

		// The adapter gets a copy: deselecting a held image removes it from this list and from
		// Bimp.drr separately.
		List<String> paths = new ArrayList<String>(Bimp.drr);
		list = loadImages(paths);
		adapter = new ImageGridAdapter(this, list, paths, mHandler, max);
		GridView grid = (GridView) findViewById(R.id.gridPic);
		grid.setAdapter(adapter);

		findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New picks are appended in grid order.
				List<String> news = adapter.getNewPath();
				// Walking list rather than news gives the appended paths the grid's newest-first
				// order, whatever order the taps came in.
				for (ImageItem item : list) {
					if (news.contains(item.imagePath)) {
						Bimp.drr.add(item.imagePath);
					}
				}
				// With nothing picked there is no result: the callers read Bimp.drr.get(0).
				if (Bimp.drr.size() > 0) {
					setResult(REQUEST_PICK);
				}
				finish();
			}
		});
		// Finishes with no result set, so the caller sees RESULT_CANCELED and Bimp.drr is
		// unchanged.
		findViewById(R.id.nav_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The device's images, newest first. Those whose path is already picked start selected.
	 */
	private List<ImageItem> loadImages(List<String> picked) {
		List<ImageItem> list = new ArrayList<ImageItem>();
		// Column 0 is the id and column 1 the file path; both are read by index below.
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor gives an empty grid.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			// Rows without a file path are skipped, because the path is the key both for selection
			// and for Bimp.drr.
			if (path == null || path.length() == 0) {
				continue;
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = path;
			// Images picked earlier start selected, matched by exact path string.
			item.isSelected = picked.contains(path);
			list.add(item);
		}
		cursor.close();
		return list;
	}
}
