/*
 * Keeps a current index into the shared Bimp lists and redraws through show. show clamps that
 * index into range, or closes the screen when the list is empty.
 */
package com.solvolin.libs.selectimgpic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cheshang8.library.R;

/**
 * Shows one picked image of Bimp.bmp, starting at the int extra "ID". "删除" removes the shown
 * image from Bimp.drr and Bimp.bmp at the same index and lowers Bimp.max, then shows the next one;
 * when none is left the screen closes. "完成" closes it. The opener re-reads Bimp on resume.
 */
public class PhotoActivity extends Activity {

	private ImageView imgPhoto;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		// The default of 0 shows the first image; show clamps an out-of-range extra.
		index = getIntent().getIntExtra("ID", 0);

		findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		show();
	}

	private void show() {
		if (Bimp.bmp.size() == 0) {
			finish();
			return;
		}
		// After the last image is deleted, the index points past the end and steps back to the new
		// last one: with 3 images, deleting index 2 shows index 1.
		if (index >= Bimp.bmp.size()) {
			index = Bimp.bmp.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		imgPhoto.setImageBitmap(Bimp.bmp.get(index));
	}

	private void delete() {
		if (index < 0 || index >= Bimp.bmp.size()) {
			return;
		}
		// The bitmap is not recycled: the opener's grid may still hold it until it refreshes.
		Bimp.bmp.remove(index);
		// Bimp.drr can be shorter than Bimp.bmp, so it is trimmed only when it has this index.
		if (index < Bimp.drr.size()) {
			Bimp.drr.remove(index);
		}
		// Keeps Bimp.max equal to the bitmap count.
		Bimp.max = Bimp.bmp.size();
		show();
	}
}
