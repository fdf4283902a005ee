/*
 * onCreate picks the "photo" bitmap over the "uri" string whenever both are present, so the two
 * open() overloads each set just one of them. The screen size comes from the default display at
 * creation, while the status bar height can only be read once the window is laid out, so a global
 * layout listener measures it on the first pass and hands DragImageView the usable width and
 * height. The left nav button finishes the activity.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.widget.DragImageView;

/**
 * Shows the "photo" bitmap extra, or else the image at the "uri" extra, in a DragImageView sized to
 * the screen minus the status bar.
 */
public class PreviewPictureActivity extends BaseActivity implements View.OnClickListener{

    public static void open(Context context,Bitmap bitmap  ) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.putExtra("photo",bitmap);
        context.startActivity(intent);
    }

    public static void open(Context context,String uri) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.putExtra("uri",uri);
        context.startActivity(intent);
    }

    private ViewTreeObserver viewTreeObserver;
    /**
     * Fallback sizes, overwritten from the default display in onCreate before any layout runs.
     */
    private int displayWidth = 320;
    private int displayHeight = 480;
    /**
     * Zero means the status bar has not been measured yet; the layout listener uses it as its
     * run-once guard.
     */
    private int state_height ;
    private DragImageView dragImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sideslipping = false;
		setContentView(R.layout.activity_preview_picture);
		Intent intent = getIntent();

		dragImageView = (DragImageView) findViewById(R.id.idCardUpImg);
		WindowManager manager = getWindowManager();
		displayWidth = manager.getDefaultDisplay().getWidth();
		displayHeight = manager.getDefaultDisplay().getHeight();

        // A "photo" extra wins even if "uri" is also set; otherwise BitmapLoader loads the uri.
        if (intent.hasExtra("photo")) {
            dragImageView.setImageBitmap((Bitmap) intent.getParcelableExtra("photo"));
        } else {
            BitmapLoader.displayImage(this,intent.getStringExtra("uri"),dragImageView);
        }
		dragImageView.setmActivity(this);

		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Runs only until a non-zero top is read; if frame.top is 0 the block
						// repeats on the next layout pass. E.g. display height 1920 with a
						// 75-pixel status bar gives screen_H 1845, while screen_W is the full
						// display width.
						if(state_height==0){
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;	
							dragImageView.setScreen_H(displayHeight - state_height);
							dragImageView.setScreen_W(displayWidth);
						}

					}
				});

        findViewById(R.id.nav_left_btn).setOnClickListener(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nav_left_btn:
                finish();
                break;
        }
    }

    @Override
    protected Integer finishBtn() {
        return null;
    }
}
