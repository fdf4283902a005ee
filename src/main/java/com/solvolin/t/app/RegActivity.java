/*
 * Registers a new user or, when a login already exists, edits that user's profile through a single
 * RegisterRequest that the screen's listeners fill in step by step. Photos for the avatar or the
 * certificate are taken from the camera or the gallery, sent to a crop screen, and returned in
 * onActivityResult, where selectImgType decides which slot the result fills. On submit a
 * background thread uploads any pending bitmaps and stores the returned URLs in the request. It
 * then hands control back to the UI thread, which copies the text fields into the request and
 * sends it. Two 60-second countdowns, one for the SMS code and one for the referral code, keep
 * their start time in Preferences so onResume can pick them up again.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.libs.activity.CameraActivity;
import com.solvolin.libs.selectimgpic.Bimp;
import com.solvolin.libs.selectimgpic.TestPicActivity;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.FileImageUpload;
import com.solvolin.t.app.network.RegisterRequest;
import com.solvolin.t.app.network.SimpleRequest;
import com.solvolin.t.app.network.SmsCodeRequest;
import com.solvolin.t.app.network.data.RespondDataPhoto;
import com.solvolin.t.app.network.data.RespondDataSimple;
import com.solvolin.t.app.network.data.ResponedDataList;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.OtherUtils;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.widget.PhotoSelectMenu;
import com.solvolin.t.app.widget.SelectCarTypeDialog;
import com.solvolin.utils.ShowToast;
import com.renvoria.FileOperateUtil;
import com.makeramen.PhotoView;
import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelroto.piccut.CutBmpActivity;

import org.apache.http.Header;

public class RegActivity extends BaseActivity implements View.OnClickListener,
		SelectCarTypeDialog.OnClickOk, PhotoSelectMenu.OnPhotoItemClickListener {
	/**
	 * Built in initView: the no-argument constructor for registration, RegisterRequest(0) for edit
	 * mode. Its fields are then filled by the spinner listener, the car-type dialog callback, the
	 * upload thread and submit().
	 */
	private RegisterRequest request;
	/**
	 * True only when App.IsLogin() held at creation. Then submit() skips the phone and code fields
	 * and keeps the stored user instead of creating one.
	 */
	private boolean isLogin = false;

	private String to; // 用户从那里过来的

	private Spinner spinnerWorkTime = null;
	private SelectCarTypeDialog carTypeDialog = null;
	/**
	 * Seconds left on the SMS-code button countdown, decremented by r; pushSec does the same for
	 * the referral-code button through pushRun.
	 */
	private long sec = 60;
	private long pushSec = 60;
	private List<Map<String, Object>> timeList = new ArrayList<Map<String, Object>>();
	private Bitmap userIcon;
	private View bar;
	private EditText editTel;
	private EditText editCode;
	private EditText editUserName;
	private EditText editProvName;
	private EditText editProvNumber;
	private EditText editProvAddress;
	private View layoutReg;
	private Bitmap photoCcie;
	/**
	 * Must be set before the photo menu opens, because the cropped image is routed by its value
	 * when the crop result comes back. onClick sets 0 for the avatar and 2 for the certificate.
	 */
	private int selectImgType = 1; // 0 头像，其它为证书照片
	private EditText editPushCode;
	private Button buttPush;
	private View ccieLayout;
	private ImageView ccieShowImg;
	private TextView textMajorModels;
	/**
	 * Both countdown runnables post to this main-looper handler, so their view updates run on the
	 * UI thread.
	 */
	Handler handle = new Handler(Looper.getMainLooper());

	private PhotoView photoView;
	private PhotoSelectMenu menu;
	private Button smscode; // 获取验证码

	private Button submit;

	/**
	 * The "to" extra is passed through unchanged to TechIdentRetActivity after a successful
	 * submit.
	 */
	public static void open(Context context, String to) {
		Intent intent = new Intent(context, RegActivity.class);
		intent.putExtra("to", to);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		to = this.getIntent().getStringExtra("to");
		setContentView(R.layout.register_layout);

		initView();
		initDate();

	}

	private void initView() {

		bar = getWindow().getDecorView();
		menu = new PhotoSelectMenu(this);
		menu.setOnItemClickListener(this);
		photoView = (PhotoView) findViewById(R.id.avatar);
		layoutReg = findViewById(R.id.layoutReg);

		editTel = (EditText) findViewById(R.id.username);
		editCode = (EditText) findViewById(R.id.code);
		smscode = (Button) findViewById(R.id.smscode);
		editUserName = (EditText) findViewById(R.id.editUserName);
		spinnerWorkTime = (Spinner) findViewById(R.id.modeldetail);
		textMajorModels = (TextView) findViewById(R.id.modeldetail1);
		editProvName = (EditText) findViewById(R.id.editProvName);
		editProvNumber = (EditText) findViewById(R.id.editProvNumber);
		editProvAddress = (EditText) findViewById(R.id.editProvAddress);

		editPushCode = (EditText) findViewById(R.id.editPushCode);
		buttPush = (Button) findViewById(R.id.buttPush);
		ccieLayout = findViewById(R.id.ccieLayout);

		ccieShowImg = (ImageView) findViewById(R.id.ccieShowImg);

		submit = (Button) findViewById(R.id.submit);

		carTypeDialog = new SelectCarTypeDialog(this, R.style.DialogDiyTheme);
		carTypeDialog.setClickOk(this);

		ccieShowImg.setOnClickListener(this);
		photoView.setOnClickListener(this);
		submit.setOnClickListener(this);
		smscode.setOnClickListener(this);
		buttPush.setOnClickListener(this);
		textMajorModels.setOnClickListener(this);
		findViewById(R.id.ccieUpImg).setOnClickListener(this);

		// In edit mode layoutReg is hidden and the title changes; the request is created with the
		// edit constructor.
		if (App.IsLogin()) { // 这里表示用户已经登陆（已经完成注册流程 ）
			this.isLogin = true;
			layoutReg.setVisibility(View.GONE);
			TextView title = (TextView) findViewById(R.id.textTitile);
			title.setText("修改信息");
			request = new RegisterRequest(0);
		} else {
			request = new RegisterRequest();
		}
		// The SMS button starts disabled and the watcher below enables it only while the phone
		// field is non-empty.
		smscode.setEnabled(false);
		editTel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!editTel.getEditableText().toString().isEmpty()) {
					smscode.setEnabled(true);
				} else {
					smscode.setEnabled(false);
				}
			}
		});

		spinnerWorkTime
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position indexes timeList, so position 0 yields val 1 and position
						// 49 yields val 50 years.
						request.work_experienc = (Integer) timeList.get(position).get(
								"val");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	private void initDate() {

		// Builds 50 entries, "1年" to "50年". "val" holds an Integer so the spinner listener can
		// cast it directly.
		for (int i = 1; i <= 50; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("str", i + "年");
			item.put("val", i);
			timeList.add(item);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, timeList,
				R.layout.listitem_select_time, new String[] { "str" },
				new int[] { R.id.textView1 });
		spinnerWorkTime.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Stored timestamps are in milliseconds and are reduced to seconds here. For example, a
		// code sent 20 s ago gives sec = 60 − 20 = 40, so the button stays locked and the
		// countdown resumes. A difference outside 0..60, including a negative one, counts as
		// expired.
		long oldtime = Preferences.getSmsCodeSec() / 1000;
		long oldtime2 = Preferences.getSmsCodeSec2() / 1000;
		long curr = System.currentTimeMillis() / 1000;

		if (0 <= (curr - oldtime) && 60 >= (curr - oldtime)) {
			sec = 60 - (curr - oldtime);
			smscode.setEnabled(false);
			editTel.setEnabled(false);
			handle.post(r);
		} else {
			smscode.setEnabled(true);
			smscode.setText("获取验证码");
			editTel.setEnabled(true);
		}

		// Same check for the referral-code countdown, except that this one never locks the phone
		// field.
		if (0 <= (curr - oldtime2) && 60 >= (curr - oldtime2)) {
			pushSec = 60 - (curr - oldtime2);
			buttPush.setEnabled(false);
			handle.post(pushRun);
		} else {
			buttPush.setText("获取推荐码");
			buttPush.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticks while paused. onResume recomputes the remaining time from the stored
		// timestamp, so time spent away still counts.
		handle.removeCallbacks(r);
		handle.removeCallbacks(pushRun);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmap state Bimp holds for the gallery picker.
		Bimp.cleanBitmap();
	}

	/**
	 * Each tick shows the remaining seconds, decrements them and reposts itself one second later.
	 * Starting at sec = 3 it shows "3s" and "2s", then on the third tick sec reaches 0 and the
	 * label, the button and the phone field are restored.
	 */
	Runnable r = new Runnable() {

		@Override
		public void run() {
			smscode.setText(sec + "s");
			sec--;
			if (sec <= 0) {
				smscode.setText("获取验证码");
				smscode.setEnabled(true);
				editTel.setEnabled(true);
				handle.removeCallbacks(r);
			} else {
				handle.postDelayed(r, 1000);
			}
		}
	};

	/**
	 * Same countdown logic for the referral-code button, driven by pushSec.
	 */
	Runnable pushRun = new Runnable() {

		@Override
		public void run() {
			buttPush.setText(pushSec + "s");
			pushSec--;
			if (pushSec <= 0) {
				buttPush.setText("获取推荐码");
				buttPush.setEnabled(true);
				handle.removeCallbacks(pushRun);
			} else {
				handle.postDelayed(pushRun, 1000);
			}
		}
	};

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			update();
			break;
		case R.id.smscode:
			getSmsCode();
			break;
		case R.id.avatar:
			// The avatar selects slot 0; the certificate upload button and its preview both select
			// slot 2. The keyboard is closed before the popup is shown.
			selectImgType = 0;
			OtherUtils.closeKey(this);
			menu.showPopupWindow(bar);
			break;
		case R.id.ccieUpImg:
		case R.id.ccieShowImg:
			selectImgType = 2;
			OtherUtils.closeKey(this);
			menu.showPopupWindow(bar);
			break;
		case R.id.modeldetail1:
			carTypeDialog.show();
			break;
		case R.id.buttPush:
			getPushCode();
			break;
		}

	}

	@Override
	public void onClick(String name) {
		request.major_models = name;
		textMajorModels.setText(name);
	}

	// 点击上传的时候才真正上传用户头像，营运证
	private void update() {
		// The progress dialog opened here is closed in submit()'s callbacks. A bitmap is uploaded
		// only while its URL field is null or "", so an upload that already succeeded is not
		// repeated. A fresh crop resets the field to "" and forces a new upload.
		this.showNetProcDiag();
		new Thread() {
			public void run() {
				if (userIcon != null
						&& (request.icon == null || request.icon
								.equals(""))) {
					String url = updataBitmap(userIcon);
					request.icon = url;
					// The bitmap is dropped once it is uploaded. If the upload fails, the field is
					// left "" and the next submit tries it again.
					if (url.length() > 0) {
						userIcon = null;
					}
				}

				if (photoCcie != null
						&& (request.certificate_photo == null || request
								.certificate_photo.equals(""))) {
					String url = updataBitmap(photoCcie);
					request.certificate_photo = url;
					if (url.length() > 0) {
						photoCcie = null;
					}
				}

				// submit() reads EditTexts and shows toasts, so it is posted back to the UI
				// thread.
				RegActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						submit();
					}
				});

			};

			// Returns the data string of the JSON reply when errCode is "0". A null or empty
			// reply, or any other errCode, yields "", which update() treats as not uploaded.
			private String updataBitmap(Bitmap bitmap) {
				String succ = FileImageUpload.uploadFile(bitmap);

				String s = "";
				if (succ != null && succ.length() > 0) {
					Gson gson = new Gson();
					RespondDataPhoto r = gson
							.fromJson(
									succ,
									new TypeToken<RespondDataPhoto>() {
									}.getType());

					if (r.getErrCode().equals("0")) {
						s = r.getData();
					}
				}
				return s;
			}
		}.start();
	}

	private void submit() {

		// In edit mode the phone and code are not sent. setParams() is called only after every
		// field has been assigned, so all values are present when it runs.
		if (!isLogin) {
			this.request.number = editTel.getText().toString();
			this.request.code = editCode.getText().toString();
		}

		this.request.userName = editUserName.getText().toString();
		this.request.provider_name = editProvName.getText().toString(); // 服务商名
		this.request.contact_number = editProvNumber.getText().toString();
		this.request.provider_address = editProvAddress.getText().toString();
		this.request.push_user_id = editPushCode.getText().toString();
		this.request.setParams();

		AnalyticsConfig.getChannel(App.getInstance());

		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object object) {
				RegActivity.this.closeNetProcDiag();
				RespondDataSimple result = (RespondDataSimple) object;

				// errCode "0" means success; any other code goes to autoGoto and a failure toast
				// with the server message.
				if (result.getErrCode().equals("0")) {
					ShowToast.alertShortOfWhite(RegActivity.this, "注册成功");
					String id = result.getStringItem("id");
					String number = result.getStringItem("number");
					String token = result.getStringItem("token");

					Preferences.setHasPass(5);

					// A new registrant is stored and logged in from the response, as a login does, so
					// the approval screen knows the number. In edit mode the stored user is kept. The
					// number is passed for both of the first two arguments.
					if (!isLogin) {
						// A new registrant is saved and marked logged in from the response id,
						// number and token before the result screen opens.
						GlobalUser.initUser(number, number, id, "0", token,
								"", "", "", "0");
						Preferences.setUser(GlobalUser.getUser());
						App.setIsLogin(true);
					}

					// Both the new-user and edit paths continue to TechIdentRetActivity with the
					// original "to" value and close this screen.
					TechIdentRetActivity.open(RegActivity.this, to);

					finish();
				} else {
					autoGoto(result.getErrCode());
					ShowToast.alertShortOfWhite(RegActivity.this, "注册失败\n"
							+ result.getErrMsg());
				}
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure only closes the dialog and shows a generic failure toast; no
				// field gets focus.
				RegActivity.this.closeNetProcDiag();
				ShowToast.alertShortOfWhite(RegActivity.this, "注册失败");

			}

			// Converts the server error code to an int and moves focus to the matching input.
			// Codes that are not listed leave focus unchanged; 1201 and 1215 both point to the
			// phone field, 1213 and 1214 to the referral code.
			private void autoGoto(String codeS) {
				int codeInt = Integer.parseInt(codeS);

				switch (codeInt) {
				case 1201:
				case 1215:
					setEditFocusab(editTel);
					break;
				case 1202: // code
					setEditFocusab(editCode);
					break;
				case 1203: // username
					setEditFocusab(editUserName);
					break;
				case 1204: // provider_name
					setEditFocusab(editProvName);
					break;
				case 1205: // provider_address
					setEditFocusab(editProvAddress);
					break;
				case 1206: // contact_number
					setEditFocusab(editProvNumber);
					break;
				case 1207: // major_models
					setEditFocusab(textMajorModels);
					break;
				case 1208: // work_experience
					setEditFocusab(spinnerWorkTime);
					break;
				case 1210: // icon 头像
					setEditFocusab(photoView);
					break;
				case 1211: // certificate_photo 营运证
					setEditFocusab(ccieShowImg);
					break;
				case 1213: // push_user_number
				case 1214:
					setEditFocusab(editPushCode);
					break;
				}

			}
		});

	}

	/**
	 * Requires a phone number. The countdown and its timestamp start before the request is sent,
	 * so the button stays locked for 60 s whatever the outcome. A server error is ignored.
	 */
	private void getPushCode() {

		String telS = editTel.getText().toString();

		if (telS == null || telS.length() == 0) {
			ShowToast.alertShortOfWhite(this, "号码未填写");
			setEditFocusab(editTel);
			return;
		}

		buttPush.setEnabled(false);
		pushSec = 60;
		handle.post(pushRun);
		Preferences.setSmsCodeSec2(System.currentTimeMillis());

		SimpleRequest request = new SimpleRequest(
				"http://www.carservice.example/car/smses/get_push_code", SimpleRequest.TYPE_LIST);
		request.addParm("number", telS);

		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object object) {
				ResponedDataList result = (ResponedDataList) object;
				if (result.isOK()) {
					ShowToast.alertShortOfWhite(RegActivity.this, "获取推荐码成功！");
				} else {
					ShowToast.alertShortOfWhite(RegActivity.this, "获取推荐码失败！");
				}
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * An empty phone number returns without any message. Otherwise the phone field and the button
	 * are locked for the countdown, and on success the returned number and id are saved through
	 * Preferences.Global.
	 */
	private void getSmsCode() {
		String telStr = editTel.getEditableText().toString();
		if (telStr == null || telStr.equals("")) {
			return;
		}

		smscode.setEnabled(false);
		editTel.setEnabled(false);
		sec = 60;
		handle.post(r);
		Preferences.setSmsCodeSec(System.currentTimeMillis());

		SmsCodeRequest request = new SmsCodeRequest(editTel.getEditableText()
				.toString());
		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object object) {

				RespondDataSimple result = (RespondDataSimple) object;
				if (result.isOK()) {
					Preferences.Global g = new Preferences.Global(
							RegActivity.this);
					g.setRegUserId(result.getStringItem("number"),
							result.getStringItem("id"));
				} else {
					ShowToast.alertShortOfWhite(RegActivity.this,
							"获取验证码失败！\n" + result.getErrMsg());
				}

			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Making the view focusable in touch mode lets non-text targets such as the spinner or the
	 * image views take focus too.
	 */
	private void setEditFocusab(View et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.findFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 图片拍照成功
		if (resultCode == CameraActivity.RESULT_PHOTO && data != null) {
			String imgName = data.getStringExtra("imgName"); // 图片名字
			String imgPath = FileOperateUtil.getPathOfName(this, imgName);

			CutBmpActivity.open(this, imgPath, this.getScale(), this.getwMax());
		}
		// 从图库选择一张照片成功
		else if (requestCode == TestPicActivity.REQUEST_PICK
				&& requestCode == resultCode) {
			String imgPath = Bimp.drr.get(0); // 图片路径
			CutBmpActivity.open(this, imgPath, this.getScale(), this.getwMax());
		}

		else if (requestCode == CutBmpActivity.cutBmpActivity
				&& requestCode == resultCode && data != null) {
			String filePath = data.getStringExtra("filePath");

			Bitmap bitmap = FileOperateUtil.getBitmapOfFilePath(filePath);

			if (selectImgType == 0) {
				userIcon = bitmap;
				photoView.setImageBitmap(userIcon);
				request.icon = "";
			} else {
				photoCcie = bitmap;
				ccieShowImg.setImageBitmap(photoCcie);
				ccieLayout.setVisibility(View.GONE);
				request.certificate_photo = "";
			}
		}
	}

	/**
	 * Scale passed to CutBmpActivity: 1 for the avatar, 1.6 for any other slot.
	 */
	private float getScale() {
		if (selectImgType == 0) {
			return 1f;
		}

		return 1.6f;
	}

	/**
	 * Width limit passed to CutBmpActivity: 160 for the avatar, 1280 for the certificate.
	 */
	private int getwMax() {
		if (selectImgType == 0) {
			return 160;
		}

		return 1280;
	}

	// 0拍照 1相册
	@Override
	public void onItemClick(int type) {
		// The gallery choice clears Bimp before opening the picker; onActivityResult later reads
		// the pick back through Bimp.drr.
		switch (type) {
		case 0:
			CameraActivity.open(this, true);
			break;
		case 1:
			Bimp.cleanBitmap();
			TestPicActivity.open(this, 1);
			break;
		}
	}
}
