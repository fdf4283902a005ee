/*
 * Robolectric tests that drive MainActivity and the screens it opens against the Backend. Each
 * test starts from Jobs.reset, and most log a seeded technician in through home, then switch tabs
 * by clicking them, follow started intents and wait for requests answered on other threads. They
 * cover the first-start login flow, tab state after recreation, a rejected token, the exit dialog,
 * the event and personal-zone tabs, push handling with and without a running app, the crash record
 * shown by MoreActivity and the grid popup menu.
 */
package com.solvolin.t.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mengle.lib.wiget.BaseListView;
import com.ralnonex.blurredgridmenu.GridMenuPopup;
import com.ralnonex.blurredgridmenu.MenuItem;
import com.solvolin.t.app.activity.ConsultChatListActivity;
import com.solvolin.t.app.fragment.MainPageFragment;
import com.solvolin.t.app.fragment.MyZoneFragment;
import com.solvolin.t.app.model.PushDataModel;
import com.solvolin.t.app.push.PushReceiver;
import com.solvolin.t.app.utils.CrashHandler;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/** The start and the four tabs, exit, push, the crash record and the library parts (J1, J6, J14, J15, J24-J26). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() {
		Jobs.reset();
	}

	/** The launcher activity with a stored login, after its resume requests have answered. */
	private ActivityController<MainActivity> home(String phone) {
		// The login is stored before the activity is built, so its startup sees a logged-in user;
		// waiting for the technician means the resume requests have answered before a test reads
		// the tabs.
		Jobs.loginAs(phone);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Jobs.waitFor(() -> App.getInstance().getTechnician() != null);
		return c;
	}

	private static void tab(Activity main, int tab) {
		// Idling the looper after the click lets the work it posted run before the test reads the
		// tab's views.
		main.findViewById(tab).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String nextScreen(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Returns null when nothing was started, so an assertEquals against a class name fails on
		// null instead of throwing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void j1StartOpensLoginThenTheFourTabs() {
		// With no stored login, MainActivity starts LoginActivity; main is paused before the login
		// screen is built, as it would be when covered.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		c.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		// The SMS button asks the Backend for a code, which the Store records; the test reads it
		// back from there.
		login.findViewById(R.id.smscode).performClick();
		Jobs.waitFor(() -> Backend.smsCode("13800000001") != null);
		((EditText) login.findViewById(R.id.code)).setText(Backend.smsCode("13800000001"));
		login.findViewById(R.id.submit).performClick();
		Jobs.waitFor(login::isFinishing);

		// Resuming main after the login finishes loads the technician and the second tab's red
		// mark, and the wait needs both.
		c.resume();
		View red = main.findViewById(R.id.img_newTab2);
		Jobs.waitFor(() -> App.getInstance().getTechnician() != null && red.getVisibility() == View.VISIBLE);
		// The decor view's texts end with the four tab labels in order, so this checks their text
		// and that they come last in the layout.
		assertTrue(Jobs.texts(main.getWindow().getDecorView()).endsWith("会养车\n分享赚钱\n活动\n个人空间\n"));
		main.findViewById(R.id.textMyQuestion).performClick();
		assertEquals(OwnerQuestionActivity.class.getName(), nextScreen(main));

		tab(main, R.id.tab2);
		// Opening the second tab hides its red mark; its feed counts as loaded once it has a row
		// beyond its header and footer rows.
		assertEquals(View.GONE, red.getVisibility());
		ListView feed = ((BaseListView) main.findViewById(R.id.listview)).getRefreshableView();
		Jobs.waitFor(() -> feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
	}

	@Test
	public void recreatedOnTheLastTabShowsOneTab() {
		ActivityController<MainActivity> c = home("13800000001");
		tab(c.get(), R.id.tab4);
		// After recreation from the last tab, the restored MyZoneFragment is hidden while the
		// first tab's fragment is shown and the first tab is selected.
		c.recreate();
		ShadowLooper.idleMainLooper();
		FragmentManager fm = c.get().getSupportFragmentManager();
		assertEquals(View.GONE, fm.findFragmentByTag(MyZoneFragment.class.getName()).getView().getVisibility());
		assertEquals(View.VISIBLE, fm.findFragmentByTag(MainPageFragment.class.getName()).getView().getVisibility());
		assertTrue(c.get().findViewById(R.id.tab1).isSelected());
	}

	@Test
	public void storedUserWithAnUnknownTokenIsSentToLogin() {
		// A token the Backend never issued: the startup token check fails, the app marks itself
		// logged out and opens the login screen.
		GlobalUser.initUser("13800000001", "13800000001", "101", "0", "no-such-token", "", "", "", "0");
		Preferences.setUser(GlobalUser.getUser());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> !App.IsLogin());
		assertEquals(LoginActivity.class.getName(), nextScreen(main));
		assertTrue(Jobs.requested("https://www.service.example/car/consumers/checkToken"));
	}

	@Test
	public void j6BackAsksBeforeExiting() {
		MainActivity main = home("13800000001").get();
		// The first back press only opens the confirm dialog; its negative button dismisses it and
		// main stays open.
		main.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Jobs.texts(ask.getWindow().getDecorView()).contains("是否退出会养车技师端"));
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		// A second back press confirmed with the positive button finishes main.
		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void j14EventsAreListedAndATapOpensOne() {
		MainActivity main = home("13800000001").get();
		tab(main, R.id.tab3);
		ListView list = main.findViewById(R.id.listAction);
		// The expected titles are read from the Backend's events table, so the test follows
		// whatever events it is seeded with.
		List<Store.Rec> events = Backend.store().t("events");
		Jobs.waitFor(() -> list.getCount() == events.size());
		String shown = Jobs.texts(list);
		for (Store.Rec e : events)
			assertTrue(shown.contains(e.s("title")));

		// The count equals the number of events, so the list has no header row and position 1 is
		// events.get(1), whose url is opened with ACTION_VIEW.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(events.get(1).s("url"), open.getDataString());
	}

	@Test
	public void j15MyZoneShowsTheTechnicianAndOpensEachEntry() {
		MainActivity main = home("13800000001").get();
		tab(main, R.id.tab4);
		Store.Rec me = Backend.store().techByPhone("13800000001");
		// The reply count is the number of replies rows whose techId equals the technician's id,
		// the figure the zone shows after its label.
		long replies = Backend.store().where("replies", r -> r.l("techId") == me.l("id")).size();
		assertEquals(me.s("username"), ((TextView) main.findViewById(R.id.textName)).getText().toString());
		assertEquals("积分：" + me.s("integral"), ((TextView) main.findViewById(R.id.textCoin)).getText().toString());
		assertEquals("回复：" + replies, ((TextView) main.findViewById(R.id.textReplyNum)).getText().toString());

		// entries and screens are paired by index; nextScreen takes each intent off the queue, so
		// every click is checked against its own started activity.
		int[] entries = { R.id.textTechHome, R.id.textAccount, R.id.textMessageCentre, R.id.textMsgList,
				R.id.textMyReply, R.id.textOrderList, R.id.textChatList, R.id.textMore };
		Class<?>[] screens = { TechHomePageActivity.class, AccountMsgActivity.class, MessageCentreActivity.class,
				MsgListActivity.class, MyReplyListActivity.class, MyOrderListActivity.class,
				ConsultChatListActivity.class, MoreActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen(main));
		}
	}

	/**
	 * Builds a push payload of the given type; every push made here points at question 301.
	 */
	private static PushDataModel push(String title, int type) {
		PushDataModel model = new PushDataModel();
		model.title = title;
		model.custom_content = new PushDataModel.CustomContent();
		model.custom_content.type = type;
		model.custom_content.questionId = 301;
		return model;
	}

	@Test
	public void j24PushToastsBringsMainForwardAndTellsTheTabs() {
		ActivityController<MainActivity> c = home("13800000001");
		Context app = RuntimeEnvironment.getApplication();
		ComponentName receiver = new ComponentName(app, PushReceiver.class);
		// After the login the PushReceiver component is enabled; the end of the test checks that
		// logging out disables it.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		// The task list is set so MainActivity is both base and top of the only running task, the
		// case where the app is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		// The push model travels under the extra "model"; the receiver toasts its title and starts
		// MainActivity again with CLEAR_TOP.
		app.sendBroadcast(new Intent(PushReceiver.INTENT_PUSH).putExtra("model", push("有车主提问了", PushDataModel.PUSH_TYPE_NEW_QUESTION)));
		Jobs.waitForToast("有车主提问了");
		Intent forward = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, forward.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Delivering the forwarded intent through newIntent is what shows the new-question mark on
		// main.
		c.newIntent(forward);
		ShadowLooper.idleMainLooper();
		TextView mark = c.get().findViewById(R.id.textNewMark);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("有新的问题", mark.getText().toString());

		// Setting the app logged out disables the receiver component.
		App.setIsLogin(false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}

	@Test
	public void pushWhileTheAppIsNotRunningStartsMainWithTheTabTold() {
		Jobs.loginAs("13800000001");
		Context app = RuntimeEnvironment.getApplication();
		// With no activity running, the receiver starts a MAIN intent from the application;
		// MainActivity built from that intent shows the new-reply mark.
		app.sendBroadcast(new Intent(PushReceiver.INTENT_PUSH).putExtra("model", push("有新回复", PushDataModel.PUSH_TYPE_NEW_REPLY)));
		Jobs.waitForToast("有新回复");
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("有新的回复", ((TextView) main.findViewById(R.id.textNewMark)).getText().toString());
	}

	@Test
	public void j25CrashTextIsKeptAndMoresLongPressShowsIt() throws Exception {
		// App.onCreate installs the handler once per process; this JVM runs one App per test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("坏了：测试中的崩溃");
		});
		// The uncaught exception on its own thread reaches the installed handler; join waits until
		// that thread has ended.
		crash.start();
		crash.join();

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Logs are cleared so only what the long press writes is searched; the long press returns
		// true, leaves MoreActivity open and logs the kept crash text.
		ShadowLog.clear();
		assertTrue(more.findViewById(R.id.nav_left_btn).performLongClick());
		assertFalse(more.isFinishing());
		boolean shown = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			shown |= item.msg.contains("IllegalStateException: 坏了：测试中的崩溃");
		assertTrue(shown);
	}

	@Test
	public void j26GridMenuShowsItsItemsAndHandsATapOn() {
		Activity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		GridMenuPopup menu = GridMenuPopup.newInstance(a);
		List<MenuItem> items = new ArrayList<>();
		// Four items with ids 0 to 3 fill two rows of the two-column grid.
		for (int i = 0; i < 4; i++)
			items.add(new MenuItem(i, "菜单" + i, R.drawable.icon));
		menu.setMenu(items);
		List<MenuItem> tapped = new ArrayList<>();
		menu.setOnClickMenuListener(tapped::add);
		// show takes an anchor view and a 40x40 bitmap; afterwards the popup is the application's
		// latest popup window.
		menu.show(a.findViewById(R.id.nav_left_btn), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		assertTrue(menu.isShowing());
		assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		View content = menu.getContentView();
		// Measuring and laying the content out at 480x800 gives the grid's children real
		// positions.
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 480, 800);
		GridView grid = content.findViewById(R.id.menu_grid_view);
		assertEquals(2, grid.getNumColumns());
		assertEquals("菜单0\n菜单1\n菜单2\n菜单3\n", Jobs.texts(grid));
		// Running the main looper 100 ms forward lets the item animations progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(grid.getChildAt(0).getY() > 0); // the first row slides in too
		// Clicking the third child hands exactly that MenuItem to the listener, once.
		grid.getChildAt(2).performClick();
		assertEquals(Arrays.asList(items.get(2)), tapped);
	}
}
