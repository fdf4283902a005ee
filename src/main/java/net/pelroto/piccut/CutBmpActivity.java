/*
 * Shows an image in a CutView, lets the user rotate it in quarter turns and crop it, optionally
 * scales the crop to a width limit, saves it as a JPEG in the temp folder and returns the file
 * path. open starts it for a result with cutBmpActivity as the request code. The path comes back
 * in the "filePath" extra under the same constant as the result code. A scale below 1 selects free
 * cropping; any other value is applied after a delay.
 */
package net.pelroto.piccut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cheshang8.library.R;
import com.solvolin.libs.selectimgpic.BitmapTransTools;
import com.solvolin.utils.ShowToast;
import com.renvoria.FileOperateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutBmpActivity extends Activity {
	private FrameLayout frameLayout;
	private CutView myView;
	/**
	 * Width limit handed to transImage only when greater than 1; the default 0 means no rescaling.
	 */
	private int wMax;
	private Bitmap tempBitmap = null;
	private TextView textCancel, textConfirm, rotateBtn;
	/**
	 * Below 1, including the default 0, onCreate picks free cropping.
	 */
	private float scale;
	private int degree = 0; // 旋转的角度
	/**
	 * Serves both as the request code and as the result code.
	 */
	public static final int cutBmpActivity = 248;

	/**
	 * Scale 0 and wMax 0 give free cropping with no rescaling.
	 */
	public static void open(Activity context, String bmpPath) {
		open(context, bmpPath, 0, 0);
	}

	public static void open(Activity context, String bmpPath, float scale, int wMax) {
		Intent intent = new Intent(context, CutBmpActivity.class);
		intent.putExtra("bmpPath", bmpPath);
		intent.putExtra("scale", scale);
		intent.putExtra("wMax", wMax);
		// The caller's onActivityResult receives this constant as the result code, not RESULT_OK.
		context.startActivityForResult(intent, cutBmpActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String bmpPath = getIntent().getStringExtra("bmpPath");
		scale = getIntent().getFloatExtra("scale", 0);
		wMax = getIntent().getIntExtra("wMax", 0);
		setContentView(R.layout.activity_cutbmp);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		textCancel = (TextView) findViewById(R.id.textCancel);
		textConfirm = (TextView) findViewById(R.id.textConfirm);
		rotateBtn = (TextView) findViewById(R.id.textRotate);
		myView = new CutView(this);
		myView.setLayoutParams(mLayoutParams);
		frameLayout.addView(myView);
		myView.SetImage(bmpPath);

		textCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CutBmpActivity.this.finish();
			}
		});
		rotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (myView != null) {
					// Cycles through 0, 90, 180 and 270, then back to 0.
					degree += 90;
					if (degree >= 360)
						degree = 0;
					myView.setRotate(degree);
					myView.showRect(true);
				}
			}
		});
		textConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tempBitmap = myView.GetCutImage();
				if (wMax > 1) {
					Bitmap scaleBit = BitmapTransTools.transImage(tempBitmap, wMax);
					// transImage may return the same bitmap, so the original is recycled only when
					// a new one came back; otherwise the bitmap still in use would be freed.
					if (scaleBit != tempBitmap) {
						tempBitmap.recycle();
						tempBitmap = scaleBit;
					}
				}
				// A null crop leaves the activity open and sets no result.
				if (null != tempBitmap) {
					// A failed save yields an empty path, which is still returned; the bitmap is
					// recycled only after it has been compressed.
					String filePath = saveMyBitmap(tempBitmap);
					tempBitmap.recycle();
					Intent data = new Intent();
					data.putExtra("filePath", filePath);
					setResult(cutBmpActivity, data);
					finish();
				}
			}
		});

		if (scale < 1) {
			OnScaleFree();
		} else {
			OnScale();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void OnScale() {
		if (null != myView) {
			// Sets the scale 400 ms later on the UI thread through the view's message queue.
			myView.postDelayed(new Runnable() {
				@Override
				public void run() {
					myView.setScale(scale);
				}
			}, 400);
		}
	}

	public void OnScaleFree() {
		if (null != myView) {
			myView.setFree();
		}
	}

	/**
	 * Saves to the temp folder, creating it if needed, under a name made from the current
	 * milliseconds, at JPEG quality 100. Only FileNotFoundException clears the path and shows a
	 * toast; the boolean from compress is not checked.
	 */
	public String saveMyBitmap(Bitmap mBitmap) {
		String filePath = "";
		FileOutputStream fOut = null;
		try {
			String path = FileOperateUtil.getSDTemp();
			File f1 = new File(path);
			if (!f1.exists()) {
				f1.mkdirs();
			}

			filePath = path + File.separator + System.currentTimeMillis() + ".jpg";
			File file = new File(filePath);
			fOut = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			filePath = "";
			ShowToast.alertShortOfWhite(CutBmpActivity.this, "操作失败\n请重试");
		} finally {
			// Flushing and closing in finally releases the stream whether or not compress
			// succeeded.
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return filePath;
	}
}
