/*
 * Loads the technician's own profile, lets it be edited under three tabs, and saves only what
 * changed. requestData fetches the profile, and setData keeps a Gson copy in the static technician
 * field while the loaded object goes to the App singleton as the baseline. Confirming the dialog
 * runs upBitmap, which uploads any pending static bitmaps on a worker thread and stores the
 * returned URLs on the copy. update then runs on the UI thread: it validates the copy, compares it
 * with the baseline and sends only the differing fields. The static bitmaps are cleared in
 * onDestroy.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvolin.t.app.fragment.BasePageFragment;
import com.solvolin.t.app.fragment.TechSetPayFragment;
import com.solvolin.t.app.fragment.TechUserInfoFragment;
import com.solvolin.t.app.fragment.TechWorkMsgFragment;
import com.solvolin.t.app.model.Technician;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.FileImageUpload;
import com.solvolin.t.app.network.TechnicianSelfInfoRequest;
import com.solvolin.t.app.network.data.RespondDataPhoto;
import com.solvolin.utils.ColateText;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.ConfirmDialog;

import org.apache.http.Header;

/**
 * 技师主页
 */
public class TechHomePageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Public static so other classes can reach the copy being edited; update compares it field by
	 * field with App.getInstance().getTechnician().
	 */
	public static Technician technician;
	/**
	 * Each of the three bitmaps is a pending upload: upBitmap uploads it if it is non-null and
	 * then sets it to null.
	 */
	public static Bitmap userIcon;
	public static Bitmap photoCcie;
	public static Bitmap idCradBitmap;
	private TextView tab1;
	private TextView tab2;
	private TextView tab3;
	/**
	 * Null until the first tab is shown; onActivityResult forwards to it, so a result that arrives
	 * earlier would find it null.
	 */
	private Fragment lastFragment;
	private android.view.View lastView;
	private BasePageFragment[] fragments;

	public static void open(Context context) {
		Intent i = new Intent(context, TechHomePageActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tech_home_page);
		// Array order matches the tabs: tab1 uses index 0, tab2 index 1 and tab3 index 2 in
		// onClick.
		fragments =new BasePageFragment[]{ 
				TechUserInfoFragment.newInstance(),
				TechSetPayFragment.newInstance(),
				TechWorkMsgFragment.newInstance()};
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab1.setSelected(false);
		tab2.setSelected(false);
		tab3.setSelected(false);
		
		findViewById(R.id.textFinish).setOnClickListener(new View.OnClickListener() {
			
	         @Override
	         public void onClick(View v) {
		        showDialog();
	        }
          });
		
		requestData();
	}
	/**
	 * 弹出提示
	 */
	   private void showDialog() {
		   ConfirmDialog.open(this, "提示", "请您放心填写，明途将确保您提交的个人资料不会外泄。", new ConfirmDialog.OnClickListener() {
				
				@Override
				public void onPositiveClick() {
					upBitmap();
				}
				
				@Override
				public void onNegativeClick() {
				}
			});
    }

	public void switchFragment(Fragment fragment) {
		// A click on the current tab does nothing, and so does any switch before requestData has
		// set technician.
		if (fragment.equals(lastFragment) || technician==null) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
	
		if(lastFragment!=null){
			// The previous fragment is removed, not hidden, so coming back to a tab adds it again.
			transaction.remove(lastFragment);
		}
		if (!fragment.isAdded()) {
			// 将下一个fragment添加到Activity中
			transaction.add(R.id.fragment_container, fragment);
		} else {
			transaction.show(fragment);
		}
		// commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
		// after state is saved. When isDestory is set, nothing is committed, but lastFragment is
		// still updated.
		if (!isDestory) {
			transaction.commitAllowingStateLoss();
		}
		lastFragment = fragment;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Moves the selected state from the last clicked tab to this one before switching.
		if (lastView != null) {
			lastView.setSelected(false);
		}
		lastView = v;
		lastView.setSelected(true);
		switch (v.getId()) {
		case R.id.tab1:
			switchFragment(fragments[0]);
			break;
		case R.id.tab2:
			switchFragment(fragments[1]);
			break;
		case R.id.tab3:
			switchFragment(fragments[2]);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These fields are static, so they outlive this instance; clearing them stops leftover
		// images from being uploaded the next time the screen opens.
		userIcon = null;
		photoCcie = null;
		idCradBitmap = null;
	}

	private void requestData() {
		TechnicianSelfInfoRequest request = new TechnicianSelfInfoRequest();
		request.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				TechnicianSelfInfoRequest.TechnicianSelfInfoResult result = (TechnicianSelfInfoRequest.TechnicianSelfInfoResult) object;
				if (result.isOK()) {
					// setData has to come first, because switchFragment returns early while
					// technician is null.
					setData(result.getData());
					tab1.performClick();
				} else {
					ShowToast.alertShortOfWhite(TechHomePageActivity.this, result.getErrMsg());
					// No technician data came, so there is nothing to edit or save: closed as on a
					// network error.
					TechHomePageActivity.this.finish();
				}
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeNetProcDiag();
				ShowToast.alertShortOfWhite(TechHomePageActivity.this, "网络出错");
				TechHomePageActivity.this.finish();
			}

			@Override
			public void onStart() {
				showNetProcDiag();
			}

		});

	}

	public void setData(Technician technician) {
		// The Gson round trip builds new objects, so edits to the copy stay apart from the object
		// handed to App, which serves as the baseline.
		TechHomePageActivity.technician = technicianCopy(technician);
		App.getInstance().setTechnician(technician);
	}
	
	private Technician technicianCopy(Technician technician){
		String json = new Gson().toJson(technician);
		return new Gson().fromJson(json, Technician.class);
	}
	
	/**
	 * Runs on the worker thread and waits for the upload's response string. It returns the "data"
	 * URL only when errCode is "0" and otherwise returns "". For example, a failed icon upload
	 * sets technician.icon to "", and update then asks for an avatar.
	 */
	private String updataBitmap(Bitmap bitmap){
		String succ=FileImageUpload.uploadFile(bitmap);
		String s="";
		if(succ!=null&&succ.length()>0){
			RespondDataPhoto r = new Gson().fromJson(succ, RespondDataPhoto.class);
			if(r.getErrCode().equals("0")){
				s=r.getData();
			}
		}
		return s;
	}

	private void upBitmap(){
		// The dialog shown here is closed by each validation failure in update and by both request
		// callbacks.
		showNetProcDiag();
		new Thread(){
			@Override
			public void run() {
				if(userIcon!=null){
					String url=updataBitmap(userIcon);
					technician.icon=url;
					userIcon=null;
				}
				if(photoCcie!=null){
					String url=updataBitmap(photoCcie);
					technician.certificate_photo=url;
					photoCcie=null;
				}
				if(idCradBitmap!=null){
					String url=updataBitmap(idCradBitmap);
					technician.id_photo_zheng=url;
					idCradBitmap=null;
				}
				// The fields are written on the worker thread, and update is posted to the UI
				// thread because it shows toasts and dialogs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						update();
					}
				});
			}
		}.start();
		
	}
	
	private void update() {
		// Checks run in order, and only the first missing item is reported.
		if (technician.icon == null || technician.icon.equals("")) {
			closeNetProcDiag();
			ShowToast.alertShortOfWhite(this, "请上传头像");
		} else if (technician.certificate_photo == null || technician.certificate_photo.equals("")) {
			closeNetProcDiag();
			ShowToast.alertShortOfWhite(this, "请上传资格证书照片");
		}else if (technician.id_photo_zheng == null || technician.id_photo_zheng.equals("")) {
			closeNetProcDiag();
			ShowToast.alertShortOfWhite(this, "请上传身份证照片");
		}else if(isNull(technician.work_experience)){
			ShowToast.alertShortOfWhite(this, "请填写工作年限");
			closeNetProcDiag();
		}else if(technician.occupation_level ==0 || technician.occupation_level >4){
			ShowToast.alertShortOfWhite(this, "请选择职业等级");
			closeNetProcDiag();
		}else if(technician.technician_service_type_id ==0){
			ShowToast.alertShortOfWhite(this, "请选择服务分类");
			closeNetProcDiag();
		}else if(isNull(technician.major_models)){
			ShowToast.alertShortOfWhite(this, "请选择主修车型");
			closeNetProcDiag();
		}else if(isNull(technician.occupation_type)){
			ShowToast.alertShortOfWhite(this, "请选择职业资格类型");
			closeNetProcDiag();
		}else if(isNull(technician.provider_name)){
			ShowToast.alertShortOfWhite(this, "请填写商户名称");
			closeNetProcDiag();
		}else if(isNull(technician.provider_address)){
			ShowToast.alertShortOfWhite(this, "请填写商户地址");
			closeNetProcDiag();
		}else if(isNull(technician.contact_number)){
			ShowToast.alertShortOfWhite(this, "请填写商户手机号码");
			closeNetProcDiag();
		}else if(isNull(technician.provider_nature)){
			ShowToast.alertShortOfWhite(this, "请选择商户性质");
			closeNetProcDiag();
		}else {
			// The last loaded or saved profile, which every field below is compared against.
			Technician technicianTmp=App.getInstance().getTechnician();
			TechnicianSelfInfoRequest request = new TechnicianSelfInfoRequest(0);
			boolean isRun = false;
			// isInfoPerfect sets bit 1 for an Alipay number and bit 2 for complete bank details.
			// For example, an Alipay number with an empty bank name gives 1 and passes, while
			// neither gives 0 and stops the save.
			switch (isInfoPerfect()) {
			
			
			case 1:	
			case 2:
			case 3:
				// Null payment fields become "" so the equals calls below cannot throw; a field
				// cleared against a saved value is then sent as "".
				if (technician.zfb_number == null) {
					technician.zfb_number = "";
				}
				if (technician.bank_number == null) {
					technician.bank_number = "";
				}
				if (technician.bank_name == null) {
					technician.bank_name = "";
				}
				if (technician.bank_payee == null) {
					technician.bank_payee = "";
				}
				if (!technician.zfb_number.equals(technicianTmp.zfb_number)) {
					request.putParam("zfb_number", technician.zfb_number);
					isRun = true;
				}
				if (!technician.bank_number.equals(technicianTmp.bank_number)) {
					request.putParam("bank_number", technician.bank_number);
					isRun = true;
				}
				if (!technician.bank_name.equals(technicianTmp.bank_name)) {
					request.putParam("bank_name", technician.bank_name);
					isRun = true;
				}
				if (!technician.bank_payee.equals(technicianTmp.bank_payee)) {
					request.putParam("bank_payee", technician.bank_payee);
					isRun = true;
				}
				break;
			case -1:
				ShowToast.alertShortOfWhite(this, "银行卡信息不完整");
				closeNetProcDiag();
				return;
			case 0:
				ShowToast.alertShortOfWhite(this, "支付信息不完整");
				closeNetProcDiag();
				return;
				
			}
			
			// Each field that differs from the baseline is added as a parameter and sets isRun.
			// These equals calls run on the copy's fields, so sex, birthday, qq, weixin,
			// identity_card_number and introduction must be non-null here.
			if(!technician.icon.equals(technicianTmp.icon)){
				request.putParam("icon", technician.icon);
				isRun = true;
			}
			if(!technician.certificate_photo.equals(technicianTmp.certificate_photo)){
				request.putParam("certificate_photo", technician.certificate_photo);
				isRun = true;
			}
			if(!technician.id_photo_zheng.equals(technicianTmp.id_photo_zheng)){
				request.putParam("id_photo_zheng", technician.id_photo_zheng);
				isRun = true;
			}
			
			if(!technician.sex.equals(technicianTmp.sex)){
				request.putParam("sex", technician.sex);
				isRun = true;
			}
			if(!technician.birthday.equals(technicianTmp.birthday)){
				request.putParam("birthday", technician.birthday);
				isRun = true;
			}
			if(!technician.qq.equals(technicianTmp.qq)){
				request.putParam("qq", technician.qq);
				isRun = true;
			}
			if(!technician.weixin.equals(technicianTmp.weixin)){
				request.putParam("weixin", technician.weixin);
				isRun = true;
			}
			if(!technician.identity_card_number.equals(technicianTmp.identity_card_number)){
				request.putParam("identity_card_number", technician.identity_card_number);
				isRun = true;
			}
			if(!technician.introduction.equals(technicianTmp.introduction)){
				request.putParam("introduction", technician.introduction);
				isRun = true;
			}
			
			// The introduction is screened after it is added, and a hit aborts the save before any
			// request is made.
			if(!isNull(technician.introduction)){
				ColateText colateText = new ColateText(technician.introduction);
				if (colateText.selectWord()) {
					ShowToast.alertShortOfWhite(this, this.getResources().getString(R.string.colate_text_show));
					closeNetProcDiag();
					return;
				}
			}
			
			if(!technician.work_experience.equals(technicianTmp.work_experience)){
				request.putParam("work_experience", technician.work_experience);
				isRun = true;
			}
			if(!technician.contact_number.equals(technicianTmp.contact_number)){
				request.putParam("contact_number", technician.contact_number);
				isRun = true;
			}
			if(!(technician.occupation_level==technicianTmp.occupation_level)){
				request.putParam("occupation_level",technician.occupation_level+ "");
				isRun = true;
			}
			if(!(technician.technician_service_type_id==technicianTmp.technician_service_type_id)){
				request.putParam("technician_service_type_id", technician.technician_service_type_id+"");
				isRun = true;
			}
			if(!technician.major_models.equals(technicianTmp.major_models)){
				request.putParam("major_models", technician.major_models);
				isRun = true;
			}
			if(!technician.occupation_type.equals(technicianTmp.occupation_type)){
				request.putParam("occupation_type", technician.occupation_type);
				isRun = true;
			}
			if(!technician.provider_name.equals(technicianTmp.provider_name)){
				request.putParam("provider_name", technician.provider_name);
				isRun = true;
			}
			if(!technician.provider_address.equals(technicianTmp.provider_address)){
				request.putParam("provider_address", technician.provider_address);
				isRun = true;
			}
			if(!technician.provider_nature.equals(technicianTmp.provider_nature)){
				request.putParam("provider_nature", technician.provider_nature);
				isRun = true;
			}
			// With no changed field, the screen closes without sending a request.
			if (isRun) {
				request.request(new BaseClient.SimpleRequestHandler() {
					@Override
					public void onSuccess(Object object) {
						closeNetProcDiag();
						TechnicianSelfInfoRequest.TechnicianSelfInfoResult result = (TechnicianSelfInfoRequest.TechnicianSelfInfoResult) object;
						if (result.isOK()) {
							// The edited copy becomes App's new baseline only when the server
							// accepts it.
							App.getInstance().setTechnician(technician);
							TechHomePageActivity.this.finish();
						}
						ShowToast.alertShortOfWhite(TechHomePageActivity.this, result.getErrMsg());
					}
					@Override
					public void onServerError(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						// On a server error only the dialog closes; the screen and its edits stay.
						closeNetProcDiag();
					}

					@Override
					public void onStart() {
					}
				});
			} else {
				TechHomePageActivity.this.finish();
			}
			
		}
		
	}
	
	/**
	 * Only null and "" count as empty; a string of spaces passes.
	 */
	private boolean isNull(String string){
		return string==null||string.equals("");
	}

	/**
	 * @return 0没有输入支付方式, 1支付宝存在, 2银行卡存在, 3都存在
	 */
	public int isInfoPerfect() {
		// The result is built as bit flags, so both methods present gives 0x01 | 0x02 = 3.
		int retInt = 0x00;
		if (technician.bank_number != null && technician.bank_name != null && technician.bank_payee != null
				&& technician.bank_number.length() != 0 && technician.bank_name.length() != 0
				&& technician.bank_payee.length() != 0) {
			retInt |= 0x02;
		}
		if (technician.zfb_number != null && technician.zfb_number.length() != 0) {
			retInt |= 0x01;
		}
		return retInt;
	}
	
	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the fragment currently shown.
		lastFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
