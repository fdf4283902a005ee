/*
 * Robolectric tests that walk technicians through sign-in, registration, resubmission after a
 * failed review and the review result screen. They check both the screens and the records the
 * backend keeps. Each screen is built by hand from the intent the previous one started, and
 * results of activities started for a result are relayed back with receiveResult. Photo flows use
 * a test ContentProvider registered under the media store authority, a real JPEG written to disk,
 * and the crop screen confirmed as is. The backend store lasts for the whole JVM, so every test
 * uses a phone number of its own.
 */
package com.solvolin.t.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolin.libs.activity.CameraActivity;
import com.solvolin.libs.selectimgpic.TestPicActivity;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;

import net.pelroto.piccut.CutBmpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Only Jobs is reset between tests; the backend store is not, which is why no two tests
		// share a number.
		Jobs.reset();
	}

	/** The login screen MainActivity opens on a fresh install. */
	private LoginActivity loginPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// On a fresh install, the first activity MainActivity starts must be the login screen.
		// Building LoginActivity from that same intent keeps whatever extras it carries.
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private LoginActivity loginScreen(String phone) {
		LoginActivity login = loginPage();
		((EditText) login.findViewById(R.id.username)).setText(phone);
		login.findViewById(R.id.smscode).performClick();
		// The code appearing in the store shows the request reached the backend, and later steps
		// read the code from there.
		Jobs.waitFor(() -> Backend.smsCode(phone) != null);
		return login;
	}

	@Test
	public void logInWithTheSmsCode() {
		LoginActivity login = loginScreen("13800000001");
		login.findViewById(R.id.userShowTv).performClick();
		// Builds the terms screen from the intent the link started and checks it by its visible
		// text.
		TalkActivity terms = Robolectric.buildActivity(TalkActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertTrue(Jobs.texts(terms.getWindow().getDecorView()).contains("会养车技师端用户协议"));
		((EditText) login.findViewById(R.id.code)).setText(Backend.smsCode("13800000001"));
		// Submits the real code from the store, so success rests only on the login flow.
		login.findViewById(R.id.submit).performClick();
		Jobs.waitFor(login::isFinishing);
		assertTrue(App.IsLogin());
		assertEquals("13800000001", Preferences.getUser().getPhone());
		assertEquals("101", GlobalUser.getUser().getId());
		assertTrue(Jobs.requested("https://www.carapp.example/car/consumers/appTechnicianLogin"));
	}

	@Test
	public void wrongCodeIsRefused() {
		LoginActivity login = loginScreen("13800000002");
		((EditText) login.findViewById(R.id.code)).setText("0");
		// Submits a code the test expects the server to refuse. The screen must stay open and no
		// user may be saved.
		login.findViewById(R.id.submit).performClick();
		Jobs.waitForToast("登录失败！");
		assertFalse(login.isFinishing());
		assertNull(Preferences.getUser());
	}

	/** 注册 on the login screen, then the number and the SMS code the server sent. */
	private RegActivity regScreen(String phone) {
		LoginActivity login = loginPage();
		login.findViewById(R.id.regist).performClick();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(reg, R.id.username, phone);
		reg.findViewById(R.id.smscode).performClick();
		Jobs.waitFor(() -> Backend.smsCode(phone) != null);
		// Types the code before returning, so callers only fill in the rest of the form.
		type(reg, R.id.code, Backend.smsCode(phone));
		return reg;
	}

	@Test
	public void registerANewNumberThenApproval() throws Exception {
		String phone = "13900000031";
		RegActivity reg = regScreen(phone);
		reg.findViewById(R.id.avatar).performClick();
		photoMenu(R.id.takeapic);
		// A 400 x 300 photo goes through the crop screen and is expected to come back as a 160 x
		// 160 avatar.
		camera(reg, 400, 300);
		crop(reg);
		Bitmap avatar = ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.avatar)).getDrawable()).getBitmap();
		assertEquals(160, avatar.getWidth());
		assertEquals(160, avatar.getHeight());

		reg.findViewById(R.id.ccieUpImg).performClick();
		photoMenu(R.id.album);
		// An 800 x 800 picture, with the crop box left in place, comes back as 800 x 500, which is
		// what a centred 8:5 box leaves of a square.
		album(reg, 800, 800);
		crop(reg);
		assertEquals(View.GONE, reg.findViewById(R.id.ccieLayout).getVisibility());
		Bitmap ccie = ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.ccieShowImg)).getDrawable()).getBitmap();
		assertEquals(800, ccie.getWidth());
		assertEquals(500, ccie.getHeight());

		// Spinner position 4, set next, is expected to be saved as work experience "5".
		type(reg, R.id.editUserName, "王师傅");
		((Spinner) reg.findViewById(R.id.modeldetail)).setSelection(4);
		reg.findViewById(R.id.modeldetail1).performClick();
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The car type rows arrive after the dialog opens, so the test waits for at least three
		// before tapping rows 1 and 2.
		Jobs.waitFor(() -> types.getChildCount() > 2);
		types.getChildAt(1).performClick();
		types.getChildAt(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// Selected types are joined with semicolons in list order.
		assertEquals("日系;德系", ((TextView) reg.findViewById(R.id.modeldetail1)).getText().toString());
		type(reg, R.id.editProvName, "速修汽修厂");
		type(reg, R.id.editProvNumber, "010-88886666");
		type(reg, R.id.editProvAddress, "北京市朝阳路1号");
		reg.findViewById(R.id.buttPush).performClick();
		Jobs.waitForToast("获取推荐码成功！");
		// Reads the recommendation code from the store's entry for this number rather than from
		// the screen.
		type(reg, R.id.editPushCode, Backend.store().pushCodes.get(phone));

		reg.findViewById(R.id.submit).performClick();
		Jobs.waitForToast("注册成功");
		Store.Rec tech = Backend.store().techByPhone(phone);
		assertEquals("王师傅", tech.s("username"));
		assertEquals("5", tech.s("work_experience"));
		assertEquals("日系;德系", tech.s("major_models"));
		// Both uploaded pictures must be stored under the names the record points to.
		assertTrue(Backend.store().images.containsKey(tech.s("icon")));
		assertTrue(Backend.store().images.containsKey(tech.s("certificate_photo")));
		assertTrue(reg.isFinishing());
		assertTrue(App.IsLogin());
		assertEquals(phone, Preferences.getUser().getPhone());

		// After registering, the next screen is the review result, still waiting.
		TechIdentRetActivity ret = Robolectric.buildActivity(TechIdentRetActivity.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, ret.findViewById(R.id.layoutWait).getVisibility());
	}

	@Test
	public void carTypesScrolledInAShortListKeepTheirNamesAndTicks() {
		LoginActivity login = loginPage();
		login.findViewById(R.id.regist).performClick();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		reg.findViewById(R.id.modeldetail1).performClick();
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Measuring and laying out by hand fixes the list at 280 x 100, so only some rows have
		// views and scrolling reuses them.
		types.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		types.layout(0, 0, 280, 100); // room for two of the seven rows
		types.getChildAt(0).performClick();
		// Scrolls in steps until row 6, the last, is on screen. Its reused view must show its own
		// name, and the tick on row 0 must survive scrolling off.
		while (types.getLastVisiblePosition() < 6)
			types.scrollListBy(40);
		View last = types.getChildAt(types.getChildCount() - 1);
		assertEquals("欧系其他\n", Jobs.texts(last));
		last.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("美系;欧系其他", ((TextView) reg.findViewById(R.id.modeldetail1)).getText().toString());
	}

	@Test
	public void aFieldTheServerRefusesGetsTheFocus() {
		RegActivity reg = regScreen("13900000032");
		reg.findViewById(R.id.submit).performClick();
		Jobs.waitForToast("注册失败\n请上传头像");
		// A refusal must move focus to the field the server named, keep the form open and store
		// nothing.
		assertTrue(reg.findViewById(R.id.avatar).isFocused());
		assertFalse(reg.isFinishing());
		assertNull(Backend.store().techByPhone("13900000032"));
	}

	/** A technician of this test's own, so that changing its status touches no seeded one. */
	private static void technician(String phone, int status, String reason) {
		// Stores status as a long, matching how the tests read it back with l("status").
		Backend.store().add("technicians", "number", phone, "status", (long) status, "passReason", reason,
				"username", "周师傅", "icon", "t103.png", "certificate_photo", "c103.jpg");
	}

	@Test
	public void failedTechnicianResubmitsThroughEnrollTwo() {
		technician("13900000033", 3, "营运证照片不清晰");
		Jobs.loginAs("13900000033");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The result screen can only be built once a screen has been started and the technician
		// has loaded.
		Jobs.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null && App.getInstance().getTechnician() != null);
		TechIdentRetActivity ret = Robolectric.buildActivity(TechIdentRetActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, ret.findViewById(R.id.layoutFailure).getVisibility());
		assertTrue(Jobs.texts(ret.getWindow().getDecorView()).contains("审核失败\n很抱歉，您的资料未通过审核，原因：\n营运证照片不清晰"));

		ret.findViewById(R.id.submit).performClick();
		assertTrue(ret.isFinishing());
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, shadowOf(ret).getNextStartedActivity()).setup().get();
		assertEquals("修改信息", ((TextView) reg.findViewById(R.id.textTitile)).getText().toString());
		// In edit mode layoutReg is hidden, and the test types only the profile fields.
		assertEquals(View.GONE, reg.findViewById(R.id.layoutReg).getVisibility());
		type(reg, R.id.editUserName, "周大伟");
		reg.findViewById(R.id.modeldetail1).performClick();
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		Jobs.waitFor(() -> types.getChildCount() > 0);
		// Only row 0 is ticked, so the saved types become that single entry.
		types.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		type(reg, R.id.editProvName, "大伟汽修");
		type(reg, R.id.editProvNumber, "021-64000033");
		type(reg, R.id.editProvAddress, "上海市长宁路3号");
		reg.findViewById(R.id.submit).performClick();
		Jobs.waitForToast("注册成功");
		Store.Rec tech = Backend.store().techByPhone("13900000033");
		assertEquals("周大伟", tech.s("username"));
		assertEquals("美系", tech.s("major_models"));
		// No new certificate was chosen, so the old file name stays; status 5 means waiting for
		// review.
		assertEquals("c103.jpg", tech.s("certificate_photo"));
		assertEquals(5, tech.l("status"));
		assertEquals(TechIdentRetActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// The saved token must still belong to the same technician record.
		assertEquals(Backend.store().techByToken(Preferences.getUser().getToken()), tech);
		// the stored user keeps what the app had read (its portrait), not the placeholders
		assertTrue(Preferences.getUser().getPortrait().endsWith("t103.png"));
	}

	@Test
	public void approvalScreenRefreshes() {
		technician("13900000034", 3, "头像不清晰");
		LoginActivity login = loginScreen("13900000034");
		type(login, R.id.code, Backend.smsCode("13900000034"));
		login.findViewById(R.id.submit).performClick();
		Jobs.waitFor(login::isFinishing);
		TechIdentRetActivity ret = Robolectric.buildActivity(TechIdentRetActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, ret.findViewById(R.id.layoutFailure).getVisibility());
		// the login's answer has no reason: the screen asks for it as it opens
		Jobs.waitFor(() -> ((TextView) ret.findViewById(R.id.textContent)).getText().toString().equals("头像不清晰"));
		// Status 6 means passed, so the refresh button must then report it and close the screen.
		Backend.setStatus("13900000034", 6, "");
		ret.findViewById(R.id.btnRes).performClick();
		Jobs.waitForToast("审核通过");
		assertTrue(ret.isFinishing());
	}

	/** Taps a field and types into it. */
	private static void type(Activity screen, int id, String text) {
		EditText field = screen.findViewById(id);
		// Typing into a disabled field would not fail, so the field is checked as editable first.
		assertTrue(field.isEnabled());
		field.requestFocus();
		// Robolectric keeps the activity's current focus apart from the window's
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	/** Taps an entry of the photo menu (拍照 or 相册) that the avatar and certificate buttons show. */
	private void photoMenu(int item) {
		// The photo menu is a popup window, found as the application's latest one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/**
	 * The system camera writes a w x h picture where CameraActivity asked. The app targets SDK 22, so
	 * Android hands the camera the media store's entry for the file that the app named.
	 */
	private void camera(Activity from, int w, int h) throws Exception {
		// The provider must be registered before CameraActivity asks the media store for an entry.
		Gallery media = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		IntentForResult toCamera = shadowOf(from).getNextStartedActivityForResult();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The last segment of the output Uri is the 1-based row number Gallery.insert returned, so
		// that row's DATA path is where the picture must be written.
		jpeg(new File(media.rows.get(Integer.parseInt(out.getLastPathSegment()) - 1).getAsString(MediaStore.Images.Media.DATA)), w, h);
		// Results go back innermost first: the camera result to CameraActivity, then its own
		// result to the screen that asked.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(from).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	/** The gallery holds one w x h picture; it is picked in TestPicActivity and 完成 tapped. */
	private void album(Activity from, int w, int h) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery.jpg");
		jpeg(file, w, h);
		// Registering a provider here gives a store whose only row is the one inserted below, so
		// the picker lists just that picture.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		from.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		IntentForResult toPick = shadowOf(from).getNextStartedActivityForResult();
		TestPicActivity pick = Robolectric.buildActivity(TestPicActivity.class, toPick.intent).setup().get();
		GridView grid = pick.findViewById(R.id.gridPic);
		// The grid fills after the activity starts, so the test waits before tapping the first
		// picture.
		Jobs.waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		pick.findViewById(R.id.btnFinish).performClick();
		shadowOf(from).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** CutBmpActivity, opened with the picture, is confirmed and its answer handed back. */
	private void crop(Activity from) {
		IntentForResult toCut = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(CutBmpActivity.class.getName(), toCut.intent.getComponent().getClassName());
		CutBmpActivity cut = Robolectric.buildActivity(CutBmpActivity.class, toCut.intent).setup().get();
		// Half a second of main-looper time lets work the crop screen posted after starting run
		// before the test confirms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		cut.findViewById(R.id.textConfirm).performClick();
		assertTrue(cut.isFinishing());
		shadowOf(from).receiveResult(toCut.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
	}

	private static void jpeg(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The picture is blank; these tests check only the sizes of what comes back.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The device's image store as the album reads it: rows inserted by the test. */
	public static class Gallery extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Rows are returned newest first, and _ID is made as index + 1, the same number insert
			// put into its Uri.
			for (int i = rows.size() - 1; i >= 0; i--) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = MediaStore.Images.Media._ID.equals(projection[c]) ? i + 1 : rows.get(i).get(projection[c]);
				cursor.addRow(row);
			}
			return cursor;
		}

		/** MediaStore.scanFile: a file becomes an entry of the store. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every method name is handled the same way: the path in arg is inserted and its new
			// Uri returned under EXTRA_STREAM.
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Uris count from 1, so the first row inserted ends in /1.
			return Uri.withAppendedPath(uri, "" + rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Removals and updates change nothing and report no rows touched.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
