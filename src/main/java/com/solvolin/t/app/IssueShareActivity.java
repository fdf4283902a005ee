/*
 * Lets the user write a text and attach up to five pictures, from the camera or from a picker
 * screen, then posts them as one share. The chosen pictures live in Bimp's static lists (bmp for
 * bitmaps, drr for paths, plus the max counter). Other screens change these lists, and finish()
 * empties them. Sending takes three steps: updateBitmap uploads the bitmaps on a worker thread,
 * updateMsg runs back on the UI thread, and then a SimpleRequest sends the joined image URLs with
 * the text and user id. isUping stays set from submit until the reply and blocks leaving the
 * screen meanwhile.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvolin.libs.selectimgpic.Bimp;
import com.solvolin.libs.selectimgpic.PhotoActivity;
import com.solvolin.libs.selectimgpic.TestPicActivity;
import com.solvolin.t.app.adapter.IssueGdAdapter;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.FileImageUpload;
import com.solvolin.t.app.network.SimpleRequest;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.t.app.network.data.UpdataImgMode;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.OtherUtils;
import com.solvolin.t.app.widget.PhotoSelectMenu;
import com.solvolin.utils.ColateText;
import com.solvolin.utils.LibraryUtils;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.ConfirmDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;

public class IssueShareActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,IssueGdAdapter.NumbChengeListing,PhotoSelectMenu.OnPhotoItemClickListener {
	/**
	 * Trimmed text captured by updateBitmap and read again later by updateMsg as the content
	 * parameter.
	 */
	private String strContent = "";
	private GridView gridShowImg; 
	private EditText editContent;
	private IssueGdAdapter adapter; 
	private TextView textAddImg;
	private TextView right_nav_btn;
	private TextView textnum;
	private View bar;
	private PhotoSelectMenu selectMenu;
    /**
     * Fixed file in the external storage root that the camera writes into; path holds the same
     * string for Bimp.drr.
     */
    private Uri imageUri;
	/**
	 * Written by the upload thread and read in updateMsg, which is posted to the UI thread only
	 * after the write.
	 */
	private UpdataImgMode updataImgMode;
    private boolean isUping = false;
	public static void open(Context context) {
		Intent i = new Intent(context, IssueShareActivity.class);
		context.startActivity(i);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_share);
		LibraryUtils.SendMediaMounted(this);
		gridShowImg = (GridView)findViewById(R.id.gridShowImg);
		editContent = (EditText)findViewById(R.id.content);
		textnum = (TextView)findViewById(R.id.textnum);
		textAddImg = (TextView)findViewById(R.id.textAddImg);
		right_nav_btn = (TextView)findViewById(R.id.right_nav_btn);
		// The decor view serves only as the anchor for the photo menu popup.
		bar = getWindow().getDecorView();
		
		selectMenu = new PhotoSelectMenu(this);
		selectMenu.setOnItemClickListener(this);
		right_nav_btn.setOnClickListener(this);
		textAddImg.setOnClickListener(this);
		gridShowImg.setOnItemClickListener(this);
		initView();
		adapter = new IssueGdAdapter(this);
		adapter.setNumbChengeListing(this);
		gridShowImg.setAdapter(adapter);
		gridShowImg.setOnItemClickListener(this);
        String urlStr = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temptech.jpg";
        imageUri = Uri.parse(urlStr);
        path = urlStr;
	}
	
	private void initView() {
		//编辑框输入
		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of 150 characters remain, e.g. 12 typed gives "138"; nothing here
				// stops a negative count.
				textnum.setText(150-s.length()+""); 
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_nav_btn:
			updateBitmap();
			break;
		case R.id.textAddImg:
			showMenu();
			break;
		}
	}
	
	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The picker and preview screens change Bimp's lists while this one is paused, so the grid
		// is refreshed or hidden on every return.
		if (Bimp.drr.size() == 0) {
			gridShowImg.setVisibility(View.GONE);
		} else {
			adapter.update();
			gridShowImg.setVisibility(View.VISIBLE);
		}
	}
	
	private void showMenu() {
		InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so the popup is not drawn under it.
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		selectMenu.showPopupWindow(bar);
	}
	
	private void enterChoosePhoto(){ 
		Intent i = new Intent(IssueShareActivity.this, TestPicActivity.class);
		startActivity(i);
	}
	
	@Override
	public void numbChenge() {
		// Five bitmaps is the cap: at 4 the add button stays enabled, at 5 it is disabled.
		if (Bimp.bmp.size() >= 5) {
			textAddImg.setEnabled(false);
		} else {
			textAddImg.setEnabled(true);
		}
		if (Bimp.drr.size() == 0) {
			gridShowImg.setVisibility(View.GONE);
		} else {
			gridShowImg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The checks run in order: non-empty text must pass ColateText.selectWord, then at least one
	 * picture must be chosen, and only then does the upload begin. Empty text is allowed.
	 */
	private void updateBitmap() {
		strContent = editContent.getText().toString().trim();
		if (strContent.length() > 0) {
			ColateText colateText = new ColateText(strContent);
			if(colateText.selectWord()){	
				String str = this.getResources().getString(R.string.colate_text_show);
				ShowToast.alertShortOfWhite(this, str);
				return;
			}
		}
		if (Bimp.drr.size() == 0) {
			ShowToast.alertShortOfWhite(this, "您至少上传一张图片");
			return;
		}
		OtherUtils.closeKey(this);
		isUping = true;
		showNetProcDiag("上传图片中...");
		// The upload blocks, so it runs off the main thread; only updateMsg, which touches views,
		// is posted back.
		new Thread() {
			@Override
			public void run() {
				// Hands over the shared list itself, so it must not change until the upload
				// returns.
				List<Bitmap> bmp = Bimp.bmp;
				String result = FileImageUpload.uploadFileMore(bmp);
				try {
					updataImgMode = new Gson().fromJson(result, UpdataImgMode.class); 
				} catch (JsonSyntaxException e) {
					// A body that is no such JSON counts as a failed upload.
					updataImgMode = null;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateMsg();
					}
				});
			};
		}.start();
	}
	
	/**
	 * Joins the returned URLs with commas, e.g. data [a,b] and small [sa,sb] give image "a,b" and
	 * thumbnail "sa,sb". small must have at least as many entries as data.
	 */
	private void updateMsg() {
		// A failed upload (no body, or one without the names) ends the wait and posts nothing.
		if (updataImgMode == null || updataImgMode.data == null) {
			isUping = false;
			closeNetProcDiag();
			ShowToast.alertShortOfWhite(this, "图片上传失败");
			return;
		}
		String image = "";
		String thumbnail = "";
		// Needs a logged-in GlobalUser for the consumer id.
		String consumer_id = GlobalUser.getUser().getId();
		List<String> listPath = updataImgMode.data;
		List<String> thumbnails = updataImgMode.small;
		for (int i = 0; i < listPath.size(); i++) {
			String url = listPath.get(i);
			String smallUrl = thumbnails.get(i);
			if (i == 0) {
				image += url;
				thumbnail += smallUrl;
			} else {
				image += ","+url;
				thumbnail += ","+smallUrl;
			}
		}
		SimpleRequest request = new SimpleRequest("http://www.api.example/CarPort/TechnicianShare/share", SimpleRequest.TYPE_SINGLE);
		request.putParam("thumbnail", thumbnail);
		request.putParam("image", image);
		request.putParam("consumer_id", consumer_id);
		request.putParam("content", strContent);
		request.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object object) {
				// The flag is cleared before the possible finish() below; otherwise finish would
				// show the wait dialog instead of closing.
				isUping = false;
				closeNetProcDiag();
				RespondDataSingle result = (RespondDataSingle) object;
				// Any code other than "1000" closes the screen, while "1000" keeps it open; the
				// server message is shown in both cases.
				if (!result.getErrCode().equals("1000")) {
					finish();
				}
				ShowToast.alertShortOfWhite(IssueShareActivity.this, result.getErrMsg());
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A server error ends the wait silently and keeps the screen and pictures.
				isUping = false;
				closeNetProcDiag();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
		// The position just past the last bitmap opens the add menu; a lower position opens
		// PhotoActivity with that index as "ID".
		if (index == Bimp.bmp.size()) {
			showMenu();
		} else {
			Intent intent = new Intent(IssueShareActivity.this,PhotoActivity.class);
			intent.putExtra("ID", index);
			startActivity(intent);
		}
	}
    
    private void onStartCutInCamera() {
        // The camera saves the full-size shot to imageUri, and onActivityResult reads it back
        // under TAKE_PICTURE.
        Intent cutIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cutIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cutIntent, TAKE_PICTURE);
    }
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
    	switch (requestCode) {
		case TAKE_PICTURE:
			// A shot is added only while fewer than five images are selected.
			if (Bimp.drr.size() < 5 && resultCode == RESULT_OK) {
				Bitmap bitmap = decodeUriAsBitmap(imageUri);
				try {
					// The path is listed only with its picture, so the two lists stay paired.
					if (bitmap != null) {
						Bimp.bmp.add(Bimp.zipBitmap(bitmap));
						Bimp.drr.add(path);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bimp.max ++;
				// Refreshes the grid so the new shot appears.
				adapter.update();
			}
			break;
		default:
			break;
		}
    }  
    /**
     * Returns null when the file can't be opened or the stream doesn't decode as an image.
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();  
            bitmap = null;  
        }
        return bitmap;
    }
    
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0;
	private String path = "";
	@Override
	public void onItemClick(int position) {
		switch (position) {
		case 0:
			onStartCutInCamera();
			break;
		case 1:
			enterChoosePhoto();
			break;
		}
	}
	
	@Override
	public void finish() {
	    if (isUping) {
	    	ConfirmDialog.open(this, "上传中...", "请稍后返回...", new ConfirmDialog.OnClickListener() {
	            @Override
	            public void onPositiveClick() {
	            }
	            @Override
	            public void onNegativeClick() {
	            }
	        });
        } else {
			//清空选择的图片
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			super.finish();
        }
	}

}
