/*
 * Robolectric tests drive the technician's profile editor, the account screen with its money
 * records, and the order list, then check both what the screens show and what Backend recorded.
 * Each test starts from Jobs.reset(), logs a seeded phone in, opens a screen from a plain launcher
 * activity and builds the started screen with Jobs.follow. Saves that change a seeded technician
 * run inside restoring(), which copies that technician's stored record first and writes it back
 * afterwards. Loaded data arrives asynchronously, so every check of it sits behind Jobs.waitFor or
 * Jobs.waitForToast.
 */
package com.solvolin.t.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mengle.lib.wiget.BaseListView;
import com.renvoria.FileOperateUtil;
import com.solvolin.t.app.network.BaseListRequest;
import com.solvolin.t.app.network.data.DrawmoneyRecordData;
import com.solvolin.t.app.utils.GlobalUser;

import net.pelroto.piccut.CutBmpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/** J16 profile, J17 account and money records, J21 orders. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		Jobs.reset();
	}

	/** A plain screen of the logged-in app to start the area's screens from. */
	private static Activity start(String phone) {
		Jobs.loginAs(phone);
		// setup() takes the activity through create, start and resume and makes it visible; it
		// serves only to start the screens under test.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- J16 profile ----

	private static TechHomePageActivity profile(String phone) {
		Activity from = start(phone);
		TechHomePageActivity.open(from);
		TechHomePageActivity home = Jobs.follow(from, TechHomePageActivity.class).get();
		Jobs.waitFor(() -> home.findViewById(R.id.editQQ) != null);
		return home;
	}

	private static EditText field(Activity home, int tab, int id) {
		// The tab is clicked first so the page holding the field is the one shown; idling the main
		// looper runs the work the click posted before the lookup.
		home.findViewById(tab).performClick();
		ShadowLooper.idleMainLooper();
		return (EditText) home.findViewById(id);
	}

	/** Camera shot for a photo view, then the crop screen's confirm. */
	private static void takePhoto(TechHomePageActivity home, int photoView) throws Exception {
		home.findViewById(photoView).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takeapic).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		// A real 400x300 JPEG is written at the path FileOperateUtil gives for shot.jpg, so the
		// screen finds a decodable file under the name the result carries; try-with-resources
		// closes the stream before the result is delivered.
		try (FileOutputStream out = new FileOutputStream(FileOperateUtil.getPathOfName(home, "shot.jpg"))) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result goes back under request code 1360 with the file name in the imgName extra;
		// handling it starts the crop screen, whose intent is captured next.
		shadowOf(home).receiveResult(camera, 1360, new Intent().putExtra("imgName", "shot.jpg"));
		Intent cut = shadowOf(home).getNextStartedActivity();
		CutBmpActivity crop = Robolectric.buildActivity(CutBmpActivity.class, cut).setup().get();
		crop.findViewById(com.cheshang8.library.R.id.textConfirm).performClick();
		// Robolectric does not pass results between separately built activities, so the crop
		// screen's result code and intent are read after its confirm and handed to the profile
		// screen by hand.
		shadowOf(home).receiveResult(cut, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private static void save(TechHomePageActivity home) {
		// textFinish is expected to raise a confirmation dialog; the save goes on from its
		// positive button.
		home.findViewById(R.id.textFinish).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The fields of the last ArchivesSave. */
	private static String lastSave() {
		Store.Rec saved = new Store.Rec();
		saved.putAll(Backend.last("saves"));
		// Dropping id and time leaves the fields the tests compare as one string; the expected
		// strings rely on the key order Store.Rec prints.
		saved.remove("id");
		saved.remove("time");
		return saved.toString();
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so a body can call takePhoto
	 * directly.
	 */
	interface Body {
		void run() throws Exception;
	}

	/** Runs a body that saves a seeded technician's profile, then puts the stored profile back. */
	private static void restoring(String phone, Body body) throws Exception {
		// tech is the record the store hands out and is changed in place below; before is a copy
		// of its fields taken ahead of the body.
		Store.Rec tech = Backend.store().techByPhone(phone);
		Store.Rec before = new Store.Rec();
		before.putAll(tech);
		try {
			body.run();
		} finally {
			// Holding the store's lock, which other tests also take around store changes, keeps
			// anyone else locking it from seeing the record between clear() and putAll(); finally
			// restores it even when an assertion fails.
			synchronized (Backend.store()) {
				tech.clear();
				tech.putAll(before);
			}
		}
	}

	@Test
	public void profileSaveSendsOnlyTheChangedFields() throws Exception {
		restoring("13800000001", () -> {
			TechHomePageActivity home = profile("13800000001");
			field(home, R.id.tab1, R.id.editQQ).setText("20002");
			takePhoto(home, R.id.imgIcon);
			field(home, R.id.tab2, R.id.editZfb).setText("pay101@example.com");
			field(home, R.id.tab3, R.id.editShopName).setText("国建汽修");
			save(home);
			Jobs.waitFor(home::isFinishing);
			String icon = Backend.last("saves").s("icon");
			assertTrue(Backend.store().images.containsKey(icon));
			// Only techId and the four edited fields may appear; anything left unchanged on the
			// screen must stay out of the request.
			assertEquals("{techId=101, zfb_number=pay101@example.com, icon=" + icon + ", qq=20002, provider_name=国建汽修}",
					lastSave());
			Jobs.waitForToast("保存成功");

			// A second screen is opened, so the values below come from the stored profile rather
			// than the fields of the one that closed.
			TechHomePageActivity again = profile("13800000001");
			assertEquals("20002", field(again, R.id.tab1, R.id.editQQ).getText().toString());
			assertEquals(icon, TechHomePageActivity.technician.icon);
			assertEquals("pay101@example.com", field(again, R.id.tab2, R.id.editZfb).getText().toString());
			assertEquals("国建汽修", field(again, R.id.tab3, R.id.editShopName).getText().toString());
		});
	}

	@Test
	public void profileWithEmptyServerFieldsSaves() throws Exception {
		// 102 has no QQ, WeChat, ID number, ID photo or payout on the server.
		restoring("13800000002", () -> {
			TechHomePageActivity home = profile("13800000002");
			takePhoto(home, R.id.idCardUpImg);
			field(home, R.id.tab2, R.id.editZfb).setText("pay102@example.com");
			// tab3 is visited without editing, so the untouched shop name must not become a
			// provider_name entry.
			field(home, R.id.tab3, R.id.editShopName);
			save(home);
			Jobs.waitFor(home::isFinishing);
			String photo = Backend.last("saves").s("id_photo_zheng");
			assertTrue(Backend.store().images.containsKey(photo));
			assertEquals("{techId=102, zfb_number=pay102@example.com, id_photo_zheng=" + photo + "}", lastSave());
		});
	}

	@Test
	public void incompletePayoutIsNotSent() {
		TechHomePageActivity home = profile("13800000001");
		// Holding the last save lets assertSame prove afterwards that no new save was recorded.
		Store.Rec last = Backend.last("saves");
		field(home, R.id.tab2, R.id.editZfb).setText("");
		field(home, R.id.tab2, R.id.editBankNumber).setText("6222000011112222");
		field(home, R.id.tab2, R.id.editBankName).setText("工商银行");
		save(home);
		Jobs.waitForToast("支付信息不完整");
		assertSame(last, Backend.last("saves"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void profileThatDoesNotLoadCloses() {
		Activity from = start("13800000001");
		GlobalUser.getUser().setToken("no-such-token");
		TechHomePageActivity.open(from);
		TechHomePageActivity home = Jobs.follow(from, TechHomePageActivity.class).get();
		Jobs.waitForToast("登录已失效");
		assertTrue(home.isFinishing());
	}

	// ---- J17 account ----

	private static AccountMsgActivity account(String phone) {
		Activity from = start(phone);
		AccountMsgActivity.open(from);
		AccountMsgActivity account = Jobs.follow(from, AccountMsgActivity.class).get();
		// The total reads 0元 until the account loads, so any other text means the figures have
		// arrived; the helper therefore needs an account whose total is not 0.
		Jobs.waitFor(() -> !text(account, R.id.textAllMoney).equals("0元"));
		return account;
	}

	private static double money(Activity a, int id) {
		// Strips the 元 suffix and parses the rest, e.g. 120.50元 gives 120.5; text with no number
		// throws NumberFormatException.
		return Double.parseDouble(text(a, id).replace("元", ""));
	}

	/** Opens the records screen behind a button and waits for its first page. */
	private static DrawmoneyRecordActivity records(AccountMsgActivity account, int button) {
		account.findViewById(button).performClick();
		DrawmoneyRecordActivity rec = Jobs.follow(account, DrawmoneyRecordActivity.class).get();
		// The records screen's private request field is read by reflection; its current page
		// becoming 1 marks the first page as loaded.
		BaseListRequest request = ReflectionHelpers.getField(rec, "request");
		Jobs.waitFor(() -> request.getCurrentPage() == 1);
		return rec;
	}

	@Test
	public void withdrawTheBalance() {
		AccountMsgActivity account = account("13800000001");
		double balance = money(account, R.id.textMoney), out = money(account, R.id.textOutMoney);
		assertTrue(balance > 10);
		assertTrue(account.findViewById(R.id.submit).isEnabled());
		account.findViewById(R.id.submit).performClick();
		Jobs.waitForToast("提现申请已提交，请等待审核");
		// The whole balance moves into the withdrawn total: e.g. balance 120.5 and withdrawn 30
		// end as 0 and 150.5, compared within 0.001.
		Jobs.waitFor(() -> money(account, R.id.textMoney) == 0);
		assertEquals(out + balance, money(account, R.id.textOutMoney), 0.001);
		assertFalse(account.findViewById(R.id.submit).isEnabled());

		DrawmoneyRecordActivity rec = records(account, R.id.layoutOutMoney);
		assertTrue(Jobs.texts(Jobs.list(rec)).startsWith(String.format("提现\n%.2f元\n", balance)));
		assertTrue(Jobs.texts(Jobs.list(rec)).contains("提现正在审核中..."));
	}

	@Test
	public void recordsByType() {
		AccountMsgActivity account = account("13800000001");
		// Expected counts come from the store's ledger for technician 101: entries with remark 1
		// must be the ones layoutAllMoney lists, all others belong to layoutOutMoney.
		List<Store.Rec> ledger = Backend.store().where("ledger", e -> e.l("techId") == 101);
		long incomes = ledger.stream().filter(e -> e.l("remark") == 1).count();
		assertEquals(ledger.size(), Jobs.rows(records(account, R.id.right_nav_btn)).size());
		List<DrawmoneyRecordData> in = Jobs.rows(records(account, R.id.layoutAllMoney));
		assertEquals(incomes, in.stream().filter(r -> r.remark == 1).count());
		assertEquals(incomes, in.size());
		List<DrawmoneyRecordData> out = Jobs.rows(records(account, R.id.layoutOutMoney));
		assertEquals(ledger.size() - incomes, out.size());
		assertTrue(out.stream().noneMatch(r -> r.remark == 1));

		DrawmoneyRecordActivity none = records(account("13800000002"), R.id.layoutOutMoney);
		assertEquals(View.VISIBLE, none.findViewById(R.id.noData).getVisibility());
		assertEquals("暂无提现记录", text(none, R.id.textNoData));
	}

	// ---- J21 orders ----

	@Test
	public void ordersToDetail() {
		Jobs.loginAs("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab4).performClick();
		Jobs.waitFor(() -> main.findViewById(R.id.textOrderList) != null);
		main.findViewById(R.id.textOrderList).performClick();
		ActivityController<MyOrderListActivity> orders = Jobs.follow(main, MyOrderListActivity.class);
		MyOrderListActivity list = orders.get();
		Jobs.waitFor(() -> Jobs.list(list).getAdapter().getCount() > 1);
		assertEquals("3", text(list, R.id.ordernum));
		assertEquals(4, Jobs.list(list).getAdapter().getCount());
		assertTrue(Jobs.texts(Jobs.list(list)).contains("TO20150801001\n未完成\n陈先生\n大众朗逸2015款 1.6L 自动舒适版\n62000公里\n周六上午来做保养\n"));

		shadowOf(Jobs.list(list)).performItemClick(2);
		TechnicianOrderDetailActivity detail = Jobs.follow(list, TechnicianOrderDetailActivity.class).get();
		assertEquals("TO20150720002", text(detail, R.id.no));
		assertEquals("已完成", text(detail, R.id.status));
		assertEquals("周女士", text(detail, R.id.name));
		assertEquals("丰田卡罗拉2014款 1.6L CVT GL", text(detail, R.id.info));
		assertEquals("35000公里", text(detail, R.id.distance));
		assertEquals("更换刹车片", text(detail, R.id.message));

		// Back from the detail the list reloads its first page; it may lay out before the answer.
		orders.pause().stop().restart().start().resume();
		ListView lv = Jobs.list(list);
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() + 1);
		// Either rows or the empty view end the wait, so a reload that comes back empty fails at
		// the next assertion instead of waiting on.
		Jobs.waitFor(() -> Jobs.list(list).getAdapter().getCount() > 1
				|| list.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(4, Jobs.list(list).getAdapter().getCount());
	}
}
