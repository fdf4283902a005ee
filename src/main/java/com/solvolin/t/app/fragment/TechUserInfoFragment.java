/*
 * Edits the technician profile held in TechHomePageActivity's static technician object. initView
 * fills the views from that object, and then the text watchers, the sex spinner and the date
 * picker write each edit straight back to it. The icon, certificate and ID card pictures share one
 * flow. A click records the slot in selectImgType and opens the photo menu, and the camera or
 * gallery result goes to CutBmpActivity for cropping. The cropped bitmap is then shown and also
 * stored in a static field of TechHomePageActivity. selectImgType must not change between the
 * click and the crop result, because the later steps read it.
 */
package com.solvolin.t.app.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolin.libs.activity.CameraActivity;
import com.solvolin.libs.selectimgpic.Bimp;
import com.solvolin.libs.selectimgpic.TestPicActivity;
import com.solvolin.t.app.R;
import com.solvolin.t.app.TechHomePageActivity;
import com.solvolin.t.app.model.Technician;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;
import com.solvolin.t.app.widget.PhotoSelectMenu;
import com.renvoria.FileOperateUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.pelroto.piccut.CutBmpActivity;

public class TechUserInfoFragment extends BasePageFragment implements
		View.OnClickListener, PhotoSelectMenu.OnPhotoItemClickListener {

	public static BasePageFragment newInstance() {
		TechUserInfoFragment fragment = new TechUserInfoFragment();
		return fragment;
	}

	private ImageView imgIcon;
	private TextView textBirthDay;
	private EditText editUserName;
	private Spinner spinnerSex;
	private EditText editQQ;
	private EditText editWeiXin;
	private EditText editPhone;
	private EditText editIdCard;
	private Technician technician;
	private EditText editSelfIntr;
	private Bitmap userIcon;
	private Bitmap idCradBitmap;
	/**
	 * Spinner choices in spinner order: index 0 is the empty string for an unset sex, followed by
	 * the two sexes, so a spinner position is also an index into this array.
	 */
	private String[] sexs;
	private ArrayList<Map<String, Object>> sexList;
	private PhotoSelectMenu menu;
	private View titleBar;
	/**
	 * The picture slot being replaced: 1 is the icon, 2 the certificate, 3 the ID card. onClick
	 * sets it before the photo menu opens, and getScale, getwMax and the crop branch of
	 * onActivityResult read it.
	 */
	private int selectImgType;
	private ImageView ccieShowImg;
	private Bitmap photoCcie;
	private ImageView idCardShowImg;
	private String[] driving_license_type;
	private ArrayList<Map<String, Object>> license_typeList;
	private String license_type;
	/**
	 * The birthday shown and offered by the date picker, with monthOfYear 1-based; these start at
	 * today's date and are overwritten by a parsable birthday.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_info, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Read once here; initView dereferences it, so it must be set before this fragment's view
		// is created. Edits below change this shared object in place.
		technician = TechHomePageActivity.technician;

		imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
		textBirthDay = (TextView) view.findViewById(R.id.textBirthDay);
		editUserName = (EditText) view.findViewById(R.id.editUserName);
		spinnerSex = (Spinner) view.findViewById(R.id.spinnerSex);
		editQQ = (EditText) view.findViewById(R.id.editQQ);
		editWeiXin = (EditText) view.findViewById(R.id.editWeiXin);
		editPhone = (EditText) view.findViewById(R.id.editPhone);
		editIdCard = (EditText) view.findViewById(R.id.editIdCard);
		editSelfIntr = (EditText) view.findViewById(R.id.editSelfIntr);
		ccieShowImg = (ImageView) view.findViewById(R.id.ccieShowImg);
		idCardShowImg = (ImageView) view.findViewById(R.id.idCardShowImg);
		titleBar = getActivity().getWindow().getDecorView();
		imgIcon.setOnClickListener(this);
		ccieShowImg.setOnClickListener(this);
		view.findViewById(R.id.ccieUpImg).setOnClickListener(this);
		idCardShowImg.setOnClickListener(this);
		view.findViewById(R.id.idCardUpImg).setOnClickListener(this);
		view.findViewById(R.id.layoutBirth).setOnClickListener(this);

		spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Because sexList is built in the same order as sexs, the position maps straight
				// to a value; choosing the first entry stores an empty string.
				technician.sex = sexs[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		menu = new PhotoSelectMenu(getActivity());
		menu.setOnItemClickListener(this);

		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Bimp's picked-picture state is static and shared, so it is cleared when this fragment is
		// destroyed.
		Bimp.cleanBitmap();
	}

	private void initView() {
		OtherUtils.setFocusab(imgIcon);
		BitmapLoader.displayImage(getActivity(), technician.icon, imgIcon);
		BitmapLoader.displayImage(getActivity(),
				technician.certificate_photo, ccieShowImg);
		BitmapLoader.displayImage(getActivity(),
				technician.id_photo_zheng, idCardShowImg);

		editUserName.setText(technician.username);
		editQQ.setText(technician.qq);
		editWeiXin.setText(technician.weixin);
		editPhone.setText(technician.number);
		editIdCard.setText(technician.identity_card_number);
		editSelfIntr.setText(technician.introduction);

		// Phone and user name are shown read-only; only the other text fields feed back into
		// technician.
		editPhone.setEnabled(false);
		editUserName.setEnabled(false);

		sexs = new String[3];
		sexs[0] = "";
		sexs[1] = "男";
		sexs[2] = "女";

		sexList = new ArrayList<>();
		String type;
		Map<String, Object> map;

		// Each entry holds a 1-based idx and the name; the SimpleAdapter binds only name, to
		// textView1.
		for (int i = 1; i <= sexs.length; i++) {
			type = sexs[i - 1];
			map = new HashMap<String, Object>();
			map.put("idx", i);
			map.put("name", type);
			sexList.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), sexList,
				R.layout.listitem_select_time, new String[] { "name" },
				new int[] { R.id.textView1 });
		spinnerSex.setAdapter(adapter);
		driving_license_type = new String[6];
		driving_license_type[0] = "A1";
		driving_license_type[1] = "A2";
		driving_license_type[2] = "A3";
		driving_license_type[3] = "B1";
		driving_license_type[4] = "B2";
		driving_license_type[5] = "C1";
		license_typeList = new ArrayList<>();
		int position = 0;
		for (int i = 1; i <= driving_license_type.length; i++) {
			type = driving_license_type[i - 1];
			map = new HashMap<String, Object>();
			map.put("idx", i);
			map.put("name", type);
			if (type.equals(technician.driving_license_type)) {
				position = i - 1;
			}
			license_typeList.add(map);
		}
		SimpleAdapter license_typeAdapter = new SimpleAdapter(getActivity(),
				license_typeList, R.layout.listitem_select_time,
				new String[] { "name" }, new int[] { R.id.textView1 });

		Calendar time = Calendar.getInstance();
		year = time.get(Calendar.YEAR);
		monthOfYear = time.get(Calendar.MONTH) + 1; // kept 1-based, as the birthday's month
		dayOfMonth = time.get(Calendar.DAY_OF_MONTH);

		// The birthday is expected as three dash-separated numbers; for example, 1990-5-7 gives
		// year 1990, monthOfYear 5 and dayOfMonth 7. If a part is missing or not a number, the
		// rest of the block is skipped and the text stays unset, while any parts parsed before the
		// failure are kept.
		String birthTime = technician.birthday;
		String[] time1 = birthTime.split("-");
		try {
			year = Integer.parseInt(time1[0]);
			monthOfYear = Integer.parseInt(time1[1]);
			dayOfMonth = Integer.parseInt(time1[2]);
			textBirthDay.setText(birthTime);
		} catch (Exception e) {
		}

		// A sex other than the two known values selects index 0, the empty entry.
		int idx = 0;
		if (technician.sex.equals("男")) {
			idx = 1;
		}
		if (technician.sex.equals("女")) {
			idx = 2;
		}
		spinnerSex.setSelection(idx);
		// The four watchers below copy the whole field text into the matching technician field
		// after every change, so technician always mirrors what is typed.
		editQQ.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = editQQ.getText().toString();
				technician.qq = string;
			}
		});

		editWeiXin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = editWeiXin.getText().toString();
				technician.weixin = string;
			}
		});

		editIdCard.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = editIdCard.getText().toString();
				technician.identity_card_number = string;
			}
		});

		editSelfIntr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = editSelfIntr.getText().toString();
				technician.introduction = string;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgIcon:
			// Each picture slot has its own code in selectImgType; the certificate and the ID card
			// each respond to both their picture and their upload button.
			selectImgType = 1;
			menu.showPopupWindow(titleBar);
			break;
		case R.id.ccieShowImg:
		case R.id.ccieUpImg:
			selectImgType = 2;
			menu.showPopupWindow(titleBar);
			break;
		case R.id.idCardShowImg:
		case R.id.idCardUpImg:
			selectImgType = 3;
			menu.showPopupWindow(titleBar);
			break;
		case R.id.layoutBirth:
			// monthOfYear is kept 1-based, the dialog expects it 0-based
			DatePickerDialog dialog = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picker reports a 0-based month, so it is made 1-based before it
							// is stored and shown. Picking May 7, 1990 gives 4, which is stored as
							// 5 with the text 1990-5-7. There is no zero padding, which is the
							// same form initView parses.
							monthOfYear = monthOfYear + 1;
							TechUserInfoFragment.this.year = year;
							TechUserInfoFragment.this.monthOfYear = monthOfYear;
							TechUserInfoFragment.this.dayOfMonth = dayOfMonth;
							String birthTime = year + "-" + monthOfYear + "-"
									+ dayOfMonth;
							textBirthDay.setText(birthTime);
							technician.birthday = birthTime;
						}

					}, year, monthOfYear - 1, dayOfMonth);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * The icon gets 1f and 150, and both document slots get 1.6f and 1280; both values go to
	 * CutBmpActivity.open, so selectImgType must be set before a crop is launched.
	 */
	private float getScale() {
		return selectImgType == 1 ? 1f : 1.6f;
	}

	private int getwMax() {
		return selectImgType == 1 ? 150 : 1280;
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getActivity()
					.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is recognised by its result code alone and needs the imgName extra;
		// the saved file is then sent for cropping.
		if (resultCode == CameraActivity.RESULT_PHOTO && data != null) {
			// photo taken with the camera
			String imgName = data.getStringExtra("imgName");
			String filePath = FileOperateUtil.getPathOfName(getActivity(),
					imgName);
			CutBmpActivity.open(getActivity(), filePath, getScale(), getwMax());
			return;
		} else if (requestCode == TestPicActivity.REQUEST_PICK && requestCode == resultCode) {
			// picture picked from the gallery
			String filePath = Bimp.drr.get(0);
			// Only the first path in Bimp.drr is cropped, so it must hold the new pick;
			// onItemClick calls Bimp.cleanBitmap just before opening the picker.
			CutBmpActivity.open(getActivity(), filePath, getScale(), getwMax());
		} else if (requestCode == CutBmpActivity.cutBmpActivity
				&& requestCode == resultCode && data != null) {
			// cropped picture
			String filePath = data.getStringExtra("filePath");
			// The cropped file is loaded and placed by selectImgType: 1 goes to the icon, 2 to the
			// certificate and any other value to the ID card. Each is also copied to
			// TechHomePageActivity's matching static field.
			Bitmap bitmap = FileOperateUtil.getBitmapOfFilePath(filePath);
			if (selectImgType == 1) {
				userIcon = bitmap;
				imgIcon.setImageBitmap(userIcon);
				TechHomePageActivity.userIcon = userIcon;
			} else if (selectImgType == 2) {
				photoCcie = bitmap;
				ccieShowImg.setImageBitmap(photoCcie);
				TechHomePageActivity.photoCcie = photoCcie;
			} else {
				idCradBitmap = bitmap;
				idCardShowImg.setImageBitmap(idCradBitmap);
				TechHomePageActivity.idCradBitmap = idCradBitmap;
			}
		}
	}

	@Override
	public void onItemClick(int type) {
		// Menu item 0 opens the camera and item 1 the gallery picker; any other item is ignored.
		switch (type) {
		case 0:
			CameraActivity.open(getActivity(), true);
			break;
		case 1:
			Bimp.cleanBitmap();
			TestPicActivity.open(getActivity(), 1);
			break;
		default:
			break;
		}
	}
}
