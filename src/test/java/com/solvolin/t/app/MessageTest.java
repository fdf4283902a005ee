/*
 * Robolectric tests for the message centre, system messages, the technician's own replies,
 * customer chats and settings, each run against the Backend after Jobs.reset and a login as the
 * first seeded technician. Screens are reached through each activity's static open called on a
 * bare host activity and then built from the started intent. Lists are laid out very tall so every
 * row exists as a child view whose text Jobs.texts can search. Many tests first write rows into
 * the Backend's Store, under its lock where request threads may read it, then wait for the screen
 * to show or drop them.
 */
package com.solvolin.t.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mengle.lib.wiget.BaseListView;
import com.solvolin.libs.view.PullToRefreshListView;
import com.solvolin.t.app.activity.ConsultChatActivity;
import com.solvolin.t.app.activity.ConsultChatListActivity;
import com.solvolin.t.app.network.MyReplyListRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import server.Store;

/** Message centre, system messages, my replies, chats and settings (J18-J20, J22, J23). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Before
	public void setUp() {
		Jobs.reset();
		Jobs.loginAs("13800000001");
	}

	/** The screen that a starter opens from an activity, set up. */
	private static <T extends Activity> T open(Class<T> cls, Consumer<Activity> starter) {
		// A plain Activity is enough as a host: starter calls the screen's static open on it, and
		// the started intent is then built into the real screen.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		starter.accept(from);
		return Jobs.follow(from, cls).get();
	}

	/** Lays a list out tall enough to show all its rows. */
	private static ListView laidOut(ListView list) {
		// A ListView only creates child views for rows that fit; 20000 pixels of height makes
		// every row a child, which texts and rowWith rely on.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list;
	}

	private static String texts(ListView list) {
		return Jobs.texts(laidOut(list));
	}

	private static View rowWith(ListView list, String part) {
		laidOut(list);
		// Rows are searched as child views, so the first one whose texts contain part wins; on
		// failure the message holds the whole list text.
		for (int i = 0; i < list.getChildCount(); i++)
			if (Jobs.texts(list.getChildAt(i)).contains(part))
				return list.getChildAt(i);
		throw new AssertionError("no row with " + part + " in " + Jobs.texts(list));
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The shown long-press menu of the chat (a popup window), or null. */
	private static View chatMenu(Activity screen) {
		// Idling first lets a long-press popup reach the window manager; the menu is found by its
		// copy item and counts only while still attached, so a dismissed menu gives null.
		ShadowLooper.idleMainLooper();
		ShadowWindowManagerImpl wm = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = wm.getViews();
		for (View v : views)
			if (v.findViewById(R.id.textCopy) != null && v.isAttachedToWindow())
				return v;
		return null;
	}

	@Test
	public void j18MessageCentreListsRepliesAndAmassAndOpensTheQuestion() {
		synchronized (Backend.store()) { // an afternoon collect
			// GregorianCalendar months count from zero, so the month in the time string checked
			// below is one higher than the argument, and the hour keeps its 24-hour form.
			Backend.store().find("amass", 552).put("time", new java.util.GregorianCalendar(2026, 2, 5, 15, 20).getTimeInMillis());
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MessageCentreActivity.open(from);
		// The controller is kept so the screen can later be taken through pause, stop, restart and
		// resume.
		ActivityController<MessageCentreActivity> controller = Robolectric.buildActivity(MessageCentreActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		MessageCentreActivity screen = controller.get();
		ListView list = Jobs.list(screen);
		// Waiting on both texts means the list holds both the like rows and the replies on his
		// questions.
		Jobs.waitFor(() -> texts(list).contains("（技师）赞了您的回答") && texts(list).contains("火花塞"));
		String all = texts(list);
		assertTrue(all.contains("回复@张建国:同意") && all.contains("刹车盘可能变形了"));
		assertTrue(all.contains("陈先生\n（车主）赞了您的回答"));
		assertTrue(all.contains("2026-03-05 15:20:00"));
		assertFalse(all.contains("节气门积碳，建议")); // not his own reply

		screen.findViewById(R.id.sort_btn).performClick(); // type 1: replies to his answers
		// Type 1 drops the replies on his questions, so waiting for one of them to vanish marks
		// the reload done.
		Jobs.waitFor(() -> !texts(list).contains("火花塞"));
		assertTrue(texts(list).contains("回复@张建国:同意"));
		assertFalse(texts(list).contains("刹车盘可能变形了"));
		assertTrue(texts(list).contains("（车主）赞了您的回答"));
		rowWith(list, "（车主）赞了您的回答").performClick(); // a collect row opens at the collected reply
		Intent collected = shadowOf(screen).getNextStartedActivity();
		// The collect row passes question 301 and scrToId 502, the collected reply.
		assertEquals(301, collected.getLongExtra("id", 0));
		assertEquals(502, collected.getIntExtra("scrToId", 0));
		controller.pause().stop().restart().start().resume(); // back from the question: still type 1
		// After the restart the list reloads; exactly three data rows means type 1 was kept rather
		// than falling back to type 0.
		Jobs.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		assertTrue(texts(list).contains("回复@张建国:同意"));
		assertFalse(texts(list).contains("刹车盘可能变形了"));

		screen.findViewById(R.id.type_btn).performClick(); // type 0: all replies on his questions
		Jobs.waitFor(() -> texts(list).contains("火花塞"));
		// A plain reply row opens its question with scrToId set to that reply, 501.
		rowWith(list, "火花塞").performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(301, intent.getLongExtra("id", 0));
		assertEquals(501, intent.getIntExtra("scrToId", 0));
	}

	@Test
	public void j19SystemMessagesNewestFirstAndTheirDetail() {
		MsgListActivity screen = open(MsgListActivity.class, MsgListActivity::open);
		ListView list = Jobs.list(screen);
		Jobs.waitFor(() -> list.getAdapter() != null && texts(list).contains("欢迎使用会养车技师端"));
		String all = texts(list);
		// Index order in the joined text is display order, so the two checks put the three
		// messages newest first.
		assertTrue(all.indexOf("分享赚钱活动开始啦") < all.indexOf("提现规则调整"));
		assertTrue(all.indexOf("提现规则调整") < all.indexOf("欢迎使用会养车技师端"));

		View row = rowWith(list, "提现规则调整");
		// The row's time is read before the click so the detail screen can be compared with it; it
		// must be formatted to the minute.
		String date = ((TextView) row.findViewById(R.id.time)).getText().toString();
		// performItemClick with the row and its position reaches the list's item listener as a tap
		// would.
		list.performItemClick(row, list.getPositionForView(row), 0);
		MsgDetailActivity detail = Jobs.follow(screen, MsgDetailActivity.class).get();
		assertEquals("提现规则调整", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("账户余额超过10元即可申请提现，3个工作日内到账。", ((TextView) detail.findViewById(R.id.desc)).getText().toString());
		assertEquals("会养车财务", ((TextView) detail.findViewById(R.id.from)).getText().toString());
		assertTrue(date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(date, ((TextView) detail.findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void j20MyRepliesOpenTheQuestion() {
		MyReplyListActivity screen = open(MyReplyListActivity.class, MyReplyListActivity::open);
		ListView list = Jobs.list(screen);
		Jobs.waitFor(() -> texts(list).contains("跳动量"));
		// Each row shows the customer's name followed by the reply text.
		assertTrue(texts(list).contains("陈先生\n冷车抖动多半是点火线圈"));
		assertTrue(texts(list).contains("周女士\n先测一下刹车盘跳动量"));
		assertFalse(texts(list).contains("火花塞")); // another technician's reply

		// The row with that phrase belongs to question 302.
		rowWith(list, "跳动量").performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(302, intent.getLongExtra("id", 0));
	}

	@Test
	public void messageCentreWithoutCollectsHidesTheNoDataViewOverReplies() {
		// Two replies by technicians 103 and 104 on question 421 are added before logging in as
		// 13800000003.
		Backend.store().add("replies", "questionId", 421L, "techId", 103L, "parentId", 0L, "content", "雨刮片老化了，换一副。");
		Backend.store().add("replies", "questionId", 421L, "techId", 104L, "parentId", 0L, "content", "先清洗一下挡风玻璃。");
		Jobs.loginAs("13800000003"); // nobody collected or answered his reply
		MessageCentreActivity screen = open(MessageCentreActivity.class, MessageCentreActivity::open);
		ListView list = Jobs.list(screen);
		Jobs.waitFor(() -> texts(list).contains("先清洗一下挡风玻璃"));
		screen.findViewById(R.id.sort_btn).performClick();
		// Type 1 has nothing for him, so the list goes empty; switching back must hide the no-data
		// view again once replies are shown.
		Jobs.waitFor(() -> Jobs.rows(screen).isEmpty());
		screen.findViewById(R.id.type_btn).performClick();
		Jobs.waitFor(() -> texts(list).contains("先清洗一下挡风玻璃"));
		assertEquals(View.GONE, screen.findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void myRepliesLoadTheNextPageAtTheBottom() {
		Jobs.loginAs("13800000002");
		for (int i = 1; i <= 18; i++) // with his 3 seeded replies: a page of 20 and one more
			Backend.store().add("replies", "questionId", 420L, "techId", 102L, "parentId", 0L, "content", "换机油滤芯" + i);
		MyReplyListActivity screen = open(MyReplyListActivity.class, MyReplyListActivity::open);
		// The first request fills exactly 20 rows, the page size.
		Jobs.waitFor(() -> Jobs.rows(screen).size() == 20);
		laidOut(Jobs.list(screen)); // the last row shown asks for page 2
		Jobs.waitFor(() -> Jobs.rows(screen).size() == 21);
		// The row at index 20 is reply 504, the one the first page left out.
		assertEquals(504, ((MyReplyListRequest.ReplyMode) Jobs.rows(screen).get(20)).id);
	}

	@Test
	public void loggedOutTheTabsAndThePullAskForNothing() {
		App.setIsLogin(false); // as a failed token check leaves it: the user stays stored
		MessageCentreActivity centre = open(MessageCentreActivity.class, MessageCentreActivity::open);
		// Logged out, the type switch still selects its button and the pull sends nothing; the
		// replies screen likewise stays empty.
		centre.findViewById(R.id.sort_btn).performClick();
		Jobs.pull(centre);
		assertTrue(centre.findViewById(R.id.sort_btn).isSelected());
		MyReplyListActivity replies = open(MyReplyListActivity.class, MyReplyListActivity::open);
		Jobs.pull(replies);
		assertTrue(Jobs.rows(replies).isEmpty());
	}

	/** Opens the chat with a customer from the chat list, history loaded. */
	private static ConsultChatActivity chatWith(String customer, String lastText) {
		// Waits for the customer in the chat list, taps that row and waits in the chat until the
		// given last message appears, so the history is loaded before the test acts.
		ConsultChatListActivity screen = open(ConsultChatListActivity.class, ConsultChatListActivity::open);
		Jobs.waitFor(() -> texts(Jobs.list(screen)).contains(customer));
		rowWith(Jobs.list(screen), customer).performClick();
		ConsultChatActivity chat = Jobs.follow(screen, ConsultChatActivity.class).get();
		ListView list = chat.findViewById(R.id.listView1);
		Jobs.waitFor(() -> texts(list).contains(lastText));
		return chat;
	}

	@Test
	public void j22ChatsSendCopyAndDelete() {
		ConsultChatListActivity screen = open(ConsultChatListActivity.class, ConsultChatListActivity::open);
		Jobs.waitFor(() -> texts(Jobs.list(screen)).contains("陈先生"));
		// Each chat list row shows the customer's name, then the car, then the last message.
		assertTrue(texts(Jobs.list(screen)).contains("周女士\n丰田 卡罗拉 2014款 1.6L CVT GL"));
		assertTrue(texts(Jobs.list(screen)).contains("刹车片换好后要磨合多久？"));

		ConsultChatActivity chat = chatWith("陈先生", "好的，谢谢！");
		assertEquals("用户 陈先生", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		ListView list = chat.findViewById(R.id.listView1);
		String history = texts(list);
		assertTrue(history.indexOf("周六上午有空吗") < history.indexOf("九点过来就行"));
		assertTrue(history.indexOf("九点过来就行") < history.indexOf("好的，谢谢！"));

		// A nanoTime suffix of up to three digits makes the text unlikely to match an earlier
		// message.
		String text = "下午三点可以到店" + System.nanoTime() % 1000;
		((EditText) chat.findViewById(R.id.editText)).setText(text);
		chat.findViewById(R.id.textSend).performClick();
		Jobs.waitFor(() -> texts(list).contains(text));
		// The sent message is the last row of the list.
		assertTrue(texts(list).endsWith(text + "\n"));
		// Backend.last reads the newest chats row; it carries type 2, unlike the type 1 rows the
		// other tests add as received messages, with customer 201 and technician 101.
		Store.Rec sent = Backend.last("chats");
		assertEquals(text, sent.s("content"));
		assertEquals("2", sent.s("type"));
		assertEquals("201", sent.s("userid"));
		assertEquals("101", sent.s("techId"));

		// A long press on the own-message view opens the popup; copy puts the text on the
		// clipboard and closes the popup.
		rowWith(list, text).findViewById(R.id.textMe).performLongClick();
		chatMenu(chat).findViewById(R.id.textCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertNull(chatMenu(chat));

		rowWith(list, text).findViewById(R.id.textMe).performLongClick();
		// Delete removes the row from the screen and its record from the Backend, checked by id
		// under the Store's lock.
		chatMenu(chat).findViewById(R.id.textDelect).performClick();
		Jobs.waitFor(() -> !texts(list).contains(text));
		assertTrue(texts(list).contains("好的，谢谢！"));
		synchronized (Backend.store()) {
			assertNull(Backend.store().find("chats", sent.l("id")));
		}
	}

	@Test
	public void pullingTheChatLoadsTheOlderPage() {
		synchronized (Backend.store()) {
			Store store = Backend.store();
			// The 25 messages are added only once per Store; each is one minute later than the one
			// before, so number 25 is the newest.
			if (store.where("chats", c -> c.l("userid") == 203).isEmpty())
				for (int i = 1; i <= 25; i++)
					store.add("chats", "techId", 101L, "userid", 203L, "type", 1L, "content", String.format("空调第%02d问", i))
							.put("time", System.currentTimeMillis() - (5000L - i) * 60000);
		}
		ConsultChatActivity chat = chatWith("小美", "空调第25问");
		PullToRefreshListView list = chat.findViewById(R.id.listView1);
		// The first load shows the newest 20, numbers 06 to 25, leaving 01 to 05 for the older
		// page.
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(texts(list).contains("空调第06问") && !texts(list).contains("空调第05问"));

		// Scrolling to the top and laying the list out first puts it where a downward drag is
		// taken as a pull.
		list.setSelection(0);
		laidOut(list);
		// A 400-pixel drag down from y=20 within 100 ms, then the release.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 420, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 420, 0));
		// The older five arrive above, giving 25 rows with 01 to 05 before 06.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 25);
		String all = texts(list);
		assertTrue(all.indexOf("空调第01问") < all.indexOf("空调第05问") && all.indexOf("空调第05问") < all.indexOf("空调第06问"));
	}

	@Test
	public void aMessageWithoutATimeLeavesTheOthersTheirTimes() {
		synchronized (Backend.store()) {
			// The new chat row has its time field removed, so one message has no time.
			Backend.store().add("chats", "techId", 101L, "userid", 202L, "type", 1L, "content", "轮胎多久换一次？").remove("time");
		}
		ConsultChatActivity chat = chatWith("周女士", "轮胎多久换一次？");
		View row = rowWith(chat.findViewById(R.id.listView1), "刹车片换好后要磨合多久？");
		assertEquals(View.VISIBLE, row.findViewById(R.id.textTime).getVisibility()); // the times still worked out
	}

	@Test
	public void longPressOffersDeleteOnlyOnOwnMessages() {
		ConsultChatActivity chat = chatWith("陈先生", "好的，谢谢！");
		ListView list = chat.findViewById(R.id.listView1);

		rowWith(list, "周六上午有空吗").findViewById(R.id.textOther).performLongClick(); // received
		View menu = chatMenu(chat);
		// On a received message the menu shows copy and hides delete.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.textCopy).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.textDelect).getVisibility());
	}

	@Test
	public void j23SettingsSoundNoUpdateAboutAndFeedback() {
		Backend.setVersion("1.0", null); // the app's own version
		MoreActivity more = open(MoreActivity.class, MoreActivity::open);
		assertEquals("已开启", ((TextView) more.findViewById(R.id.textSoundStatus)).getText().toString());
		// Toggling the switch flips the status text; after App.onCreate runs again a new
		// MoreActivity must still show the choice.
		more.findViewById(R.id.switchSound).performClick();
		assertEquals("已关闭", ((TextView) more.findViewById(R.id.textSoundStatus)).getText().toString());
		App.getInstance().onCreate(); // the app starting again
		MoreActivity again = open(MoreActivity.class, MoreActivity::open);
		assertEquals("已关闭", ((TextView) again.findViewById(R.id.textSoundStatus)).getText().toString());

		// With the Backend at the app's own version, the check ends in an alert that no newer
		// version exists.
		more.findViewById(R.id.check_update).performClick();
		Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您使用的是最新版本", message(ShadowAlertDialog.getLatestAlertDialog()));

		more.findViewById(R.id.about).performClick();
		AboutActivity about = Jobs.follow(more, AboutActivity.class).get();
		assertEquals("Android 1.0版本", ((TextView) about.findViewById(R.id.textName)).getText().toString());
		// The phone row asks first; the positive button starts ACTION_CALL with only the number's
		// digits.
		about.findViewById(R.id.tel).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打400-000-0000？", message(call));
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// The traffic_violation entry opens FeedbackActivity.
		more.findViewById(R.id.traffic_violation).performClick();
		FeedbackActivity feedback = Jobs.follow(more, FeedbackActivity.class).get();
		String text = "建议增加夜间模式" + System.nanoTime() % 1000;
		((EditText) feedback.findViewById(R.id.question)).setText(text);
		// The right nav button sends; success toasts, finishes the screen and stores the text with
		// techId 101.
		feedback.findViewById(R.id.right_nav_btn).performClick();
		Jobs.waitForToast("发送成功");
		assertTrue(feedback.isFinishing());
		assertEquals(text, Backend.last("feedback").s("content"));
		assertEquals("101", Backend.last("feedback").s("techId"));
	}

	@Test
	public void feedbackTooShortOrBannedIsNotSentAndTheTestCodeOpensTheTestMenu() {
		FeedbackActivity feedback = open(FeedbackActivity.class, FeedbackActivity::open);
		EditText question = feedback.findViewById(R.id.question);
		View send = feedback.findViewById(R.id.right_nav_btn);
		// The send button is enabled from six characters: five keeps it off, six turns it on and a
		// single character turns it off again.
		question.setText("12345");
		assertFalse(send.isEnabled());
		question.setText("123456");
		assertTrue(send.isEnabled());
		question.setText("慢");
		assertFalse(send.isEnabled());

		// The count is taken before the banned text is sent, so an unchanged count shows nothing
		// was stored.
		int stored = Backend.store().t("feedback").size();
		question.setText("请问在哪里可以办证呢");
		// The banned-word check answers at once with a toast, before any request.
		send.performClick();
		assertEquals("您输入的内容含有敏感词，请修改后再发送", Jobs.toastText().trim());
		ShadowLooper.idleMainLooper();
		assertEquals(stored, Backend.store().t("feedback").size());
		assertFalse(feedback.isFinishing());

		// Typing this exact code finishes feedback and opens MyTestActivity, whose list has five
		// entries.
		question.setText("*#xcctest#*");
		assertTrue(feedback.isFinishing());
		MyTestActivity test = Jobs.follow(feedback, MyTestActivity.class).get();
		assertEquals(5, test.getListAdapter().getCount());
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		MoreActivity more = open(MoreActivity.class, MoreActivity::open);
		// The Backend now reports 1.1, newer than the app; the finally block sets 1.0 back so
		// later tests see no update.
		Backend.setVersion("1.1", null);
		try {
			more.findViewById(R.id.check_update).performClick();
			Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("是否更新至1.1?", message(ShadowAlertDialog.getLatestAlertDialog()));
			assertTrue(Jobs.requested("https://www.app.example/car/api/latestTechnicianVersion"));
			// Confirming the update shows a ProgressDialog while the package downloads.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog);
			// peek leaves the intent queued for getNextStartedActivity below; by then the progress
			// has reached 100 and the dialog is closed.
			Jobs.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
			assertEquals(100, ((ProgressDialog) progress).getProgress());
			assertFalse(progress.isShowing());
			Intent install = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the downloaded file; an APK is a zip archive, so its
			// first two bytes are the zip signature.
			byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
			assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1")); // the package the stand-in served
		} finally {
			Backend.setVersion("1.0", null);
		}
	}
}
