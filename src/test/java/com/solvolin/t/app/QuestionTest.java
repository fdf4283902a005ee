/*
 * Robolectric tests cover the owner question list with its tabs, paging and refresh, the question
 * detail with photos, replies, collecting and new-reply polling, and the reply screen's checks.
 * Screens are opened through start() or follow(), which add each ActivityController to started so
 * tearDown can close every one at the end. home() logs a technician in and returns only once
 * MainActivity has filled App's technician, which the payout checks read. row() and layout() lay
 * screens out at a fixed 480x800 and scroll rows into view so their views exist before a test
 * reads or clicks them.
 */
package com.solvolin.t.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mengle.lib.wiget.BaseListView;
import com.solvolin.t.app.model.QuestionDetail;
import com.solvolin.t.app.model.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	/**
	 * Controllers in the order they were opened; JUnit builds a fresh instance for every test, so
	 * each test starts with an empty list.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() {
		Jobs.reset();
	}

	/** Ends every screen a test started, so the detail's reply polling stops with the test. */
	@After
	public void tearDown() {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
	}

	/** Logged in and through MainActivity, which fills App's technician (payout info) on resume. */
	private MainActivity home(String phone) {
		Jobs.loginAs(phone);
		MainActivity main = start(MainActivity.class, null);
		// Later steps read this technician for payout checks, so the test must not go on before it
		// exists.
		Jobs.waitFor(() -> App.getInstance().getTechnician() != null);
		return main;
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Follows the screen just started to the given class. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		ActivityController<T> c = Jobs.follow(from, cls);
		started.add(c);
		return c.get();
	}

	/** The view of data row i, scrolled into sight. */
	private static View row(Activity a, int i) {
		ListView lv = Jobs.list(a);
		// Header views come before data rows, so data row i sits at adapter position i plus the
		// header count.
		int pos = i + lv.getHeaderViewsCount();
		lv.setSelection(pos);
		layout(a);
		// Children are indexed from the first visible position: position 21 with first visible 18
		// is child 3; a row still out of sight gives null.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// Exact specs force the decor view to 480x800, so every screen lays out to the same size
		// in every run.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Idling runs work posted during layout, such as the next page's request started by
		// showing the last rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger swiping across the view from left to right. */
	private static void swipeRight(View v) {
		// All events share one down time and move times grow as x/4 ms: ten moves from x 80 to 440
		// fall at 20 to 110 ms, the lift at 120 ms, y fixed at 300.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
		for (int x = 80; x <= 440; x += 40)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 440, 300, 0));
	}

	/**
	 * Casts every row to QuestionDetail, so it only fits question lists; another row type throws
	 * ClassCastException.
	 */
	private static List<Long> questionIds(Activity a) {
		List<Long> ids = new ArrayList<>();
		for (Object q : Jobs.rows(a))
			ids.add(((QuestionDetail) q).id);
		return ids;
	}

	@Test
	public void questionListTabsRefreshAndPaging() {
		OwnerQuestionActivity loggedOut = start(OwnerQuestionActivity.class, null); // nothing is fetched
		// Without a login, switching the sort and pulling to refresh must still leave the list
		// empty.
		loggedOut.findViewById(R.id.sort_btn).performClick();
		Jobs.pull(loggedOut);
		assertTrue(Jobs.rows(loggedOut).isEmpty());

		MainActivity main = home("13800000001");
		OwnerQuestionActivity.open(main);
		OwnerQuestionActivity screen = follow(main, OwnerQuestionActivity.class);
		Jobs.waitFor(() -> Jobs.rows(screen).size() == 20);
		assertEquals(301L, (long) questionIds(screen).get(0));
		assertFalse(questionIds(screen).contains(302L));
		String first = Jobs.texts(row(screen, 0));
		assertTrue(first, first.contains("冷车启动时发动机抖得厉害") && first.contains("大众朗逸") && first.contains("62000"));

		screen.findViewById(R.id.sort_btn).performClick();
		Jobs.waitFor(() -> questionIds(screen).contains(302L));
		assertEquals(List.of(302L, 303L), questionIds(screen));

		// type_btn's list has more than one page: showing row 19, the last of the first 20, loads
		// the next and the list grows to 25.
		screen.findViewById(R.id.type_btn).performClick();
		Jobs.waitFor(() -> Jobs.rows(screen).size() == 20);
		row(screen, 19);
		Jobs.waitFor(() -> Jobs.rows(screen).size() == 25);
		assertTrue(questionIds(screen).contains(422L));

		// Back at the top, a pull reloads and the list falls back to one page of 20.
		row(screen, 0);
		Jobs.pull(screen);
		Jobs.waitFor(() -> Jobs.rows(screen).size() == 20);
	}

	@Test
	public void aQuestionWithoutACarShowsNoCarOnAReusedRow() {
		// removed at the end: the tabs test counts the type 1 questions
		Store.Rec noCar = Backend.store().add("questions", "type", 1L, "consumerId", 203L, "carKm", 0L, "content", "没填车型的问题");
		try {
			MainActivity main = home("13800000001");
			OwnerQuestionActivity.open(main);
			OwnerQuestionActivity screen = follow(main, OwnerQuestionActivity.class);
			Jobs.waitFor(() -> Jobs.rows(screen).size() == 20);
			// Row 0 is laid out in the first list before switching, so the row view the car-less
			// question gets has already held another question's car; the check below shows that
			// text is replaced.
			row(screen, 0);
			screen.findViewById(R.id.sort_btn).performClick();
			Jobs.waitFor(() -> questionIds(screen).contains(noCar.l("id")));
			assertEquals("无", ((TextView) row(screen, 0).findViewById(R.id.type)).getText().toString());
		} finally {
			Backend.store().t("questions").remove(noCar);
		}
	}

	@Test
	public void questionDetailShowsPhotosAndRepliesAndCollectsOne() {
		MainActivity main = home("13800000001");
		OwnerQuestionActivity.open(main);
		OwnerQuestionActivity questions = follow(main, OwnerQuestionActivity.class);
		Jobs.waitFor(() -> Jobs.rows(questions).size() == 20);
		row(questions, 0).performClick();
		QuestionDetailActivity detail = follow(questions, QuestionDetailActivity.class);
		// At least three replies and an enabled answer button together mark question and replies
		// as loaded.
		Jobs.waitFor(() -> Jobs.rows(detail).size() >= 3 && detail.findViewById(R.id.answer).isEnabled());
		layout(detail);
		GridView photos = (GridView) detail.findViewById(R.id.imageGridView);
		String header = Jobs.texts((View) photos.getParent());
		assertTrue(header, header.contains("冷车启动时发动机抖得厉害") && header.contains("大众朗逸2015款") && header.contains("62000"));
		String replies = "";
		// Each reply row is scrolled into view before reading, because rows out of sight have no
		// views.
		for (int i = 0; i < Jobs.rows(detail).size(); i++)
			replies += Jobs.texts(row(detail, i));
		assertTrue(replies, replies.contains("火花塞老化") && replies.contains("节气门积碳"));

		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		PhotoMoreActivity more = follow(detail, PhotoMoreActivity.class);
		ViewPager pager = (ViewPager) ((ViewGroup) more.findViewById(R.id.layoutLinear)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Laying the viewer out gives the pager a width, so the swipe right can move it from item
		// 1 back to item 0.
		layout(more);
		swipeRight(pager);
		Jobs.waitFor(() -> pager.getCurrentItem() == 0);

		int i = 0;
		// Reply 501 is found by id because its position depends on reply order; the loop throws
		// IndexOutOfBoundsException if it is absent, and at is copied to a final for the lambdas.
		while (((Reply) Jobs.rows(detail).get(i)).id != 501)
			i++;
		final int at = i;
		View collect = row(detail, at).findViewById(R.id.btn_reply);
		assertTrue(collect.isEnabled());
		collect.performClick();
		Jobs.waitForToast("赞");
		Store.Rec amass = Backend.last("amass");
		assertEquals(501L, amass.l("replyId"));
		assertEquals(101L, amass.l("consumerId"));
		// After collecting, the row's reply turns hasAmass 1 and its button is disabled.
		Jobs.waitFor(() -> ((Reply) Jobs.rows(detail).get(at)).hasAmass == 1);
		assertFalse(row(detail, at).findViewById(R.id.btn_reply).isEnabled());
	}

	@Test
	public void answerIsSentAndListedInTheDetail() {
		MainActivity main = home("13800000001");
		QuestionDetailActivity.open(main, 405, false, 0);
		QuestionDetailActivity detail = follow(main, QuestionDetailActivity.class);
		Jobs.waitFor(() -> detail.findViewById(R.id.answer).isEnabled());
		// Counted before answering, so the reload can be checked to add exactly one reply.
		int before = Jobs.rows(detail).size();
		detail.findViewById(R.id.answer).performClick();
		ReplyActivity reply = follow(detail, ReplyActivity.class);
		((EditText) reply.findViewById(R.id.content)).setText("先检查机油液位，再看机油压力传感器。");
		reply.findViewById(R.id.right_nav_btn).performClick();
		Jobs.waitForToast("回复成功");
		assertTrue(reply.isFinishing());
		Store.Rec saved = Backend.last("replies");
		assertEquals(405L, saved.l("questionId"));
		assertEquals(101L, saved.l("techId"));

		// The detail started the reply screen for a result; the reply screen's code and intent are
		// handed back by hand, and the detail then reloads.
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(request, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		Jobs.waitFor(() -> Jobs.rows(detail).size() == before + 1);
		assertTrue(Jobs.texts(row(detail, 0)).contains("先检查机油液位"));
	}

	@Test
	public void anotherTechniciansNewReplyShowsTheBannerOnTheNextPoll() {
		// replies by 103 and 104 on question 407: no list another test reads changes
		Backend.store().add("replies", "questionId", 407L, "techId", 103L, "parentId", 0L, "content", "先看看故障码。");
		MainActivity main = home("13800000001");
		QuestionDetailActivity.open(main, 407, false, 0);
		QuestionDetailActivity detail = follow(main, QuestionDetailActivity.class);
		// The reply by 103 is loaded first; the one by 104 is added afterwards, so only a later
		// poll can find it.
		Jobs.waitFor(() -> !Jobs.rows(detail).isEmpty());
		Backend.store().add("replies", "questionId", 407L, "techId", 104L, "parentId", 0L, "content", "也可能是机油泵的问题。");
		View banner = detail.findViewById(R.id.newreply);
		assertNotEquals(View.VISIBLE, banner.getVisibility());
		// Advancing the main looper's clock ten seconds lets a timed poll run; the wait then gives
		// its answer time to come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Jobs.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) detail.findViewById(R.id.newreplynum)).getText().toString());
	}

	@Test
	public void pollingStopsWithTheDetail() throws Exception {
		Backend.store().add("replies", "questionId", 408L, "techId", 103L, "parentId", 0L, "content", "先看看故障码。");
		MainActivity main = home("13800000001");
		QuestionDetailActivity.open(main, 408, false, 0);
		ActivityController<QuestionDetailActivity> c;
		synchronized (Backend.store()) { // its first requests wait on the stand-in while the screen closes
			c = Jobs.follow(main, QuestionDetailActivity.class);
			c.pause().stop().destroy();
		}
		// The activity stays reachable through its controller after destroy, so its views can
		// still be read.
		TextView count = (TextView) c.get().findViewById(R.id.allreplycount);
		Jobs.waitFor(() -> count.getText().toString().equals("1")); // the replies answer after the close
		Backend.store().add("replies", "questionId", 408L, "techId", 104L, "parentId", 0L, "content", "也可能是机油泵的问题。");
		for (int i = 0; i < 40; i++) { // 40 s on the screen's clock, answers let in between: no poll shows it
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The real sleep lets requests running off the main thread finish and post back before
			// the next second is idled.
			Thread.sleep(20);
			assertNotEquals(View.VISIBLE, c.get().findViewById(R.id.newreply).getVisibility());
		}
	}

	@Test
	public void aClosedQuestionCannotBeAnswered() {
		MainActivity main = home("13800000001");
		QuestionDetailActivity.open(main, 304, false, 0, 2);
		QuestionDetailActivity detail = follow(main, QuestionDetailActivity.class);
		Jobs.waitFor(() -> {
			layout(detail);
			// Layout is redone inside the wait, since the list's text only exists once rows are
			// laid out after loading.
			return Jobs.texts(Jobs.list(detail)).contains("变速箱换挡有顿挫感");
		});
		assertFalse(detail.findViewById(R.id.answer).isEnabled());
		assertEquals("该问题已关闭", ((TextView) detail.findViewById(R.id.answer)).getText().toString());
	}

	@Test
	public void bannedWordOrEmptyReplyIsNotSent() {
		MainActivity main = home("13800000001");
		ReplyActivity.open(main, 406, 406, null);
		ReplyActivity reply = follow(main, ReplyActivity.class);
		View send = reply.findViewById(R.id.right_nav_btn);
		EditText content = (EditText) reply.findViewById(R.id.content);
		assertFalse(send.isEnabled());
		content.setText("可以帮忙办证吗");
		assertTrue(send.isEnabled());
		send.performClick();
		Jobs.waitForToast(reply.getString(R.string.colate_text_show));
		content.setText("    ");
		assertTrue(send.isEnabled());
		send.performClick(); // blanks only: nothing is sent, so nothing shows 发送中
		PopupWindow sending = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertFalse(sending != null && Jobs.texts(sending.getContentView()).contains("发送中"));
		content.setText("");
		// Clearing the field disables send again, and nothing for 406 reached the store.
		assertFalse(send.isEnabled());
		assertFalse(reply.isFinishing());
		assertTrue(Backend.store().where("replies", r -> r.l("questionId") == 406).isEmpty());
	}

	@Test
	public void withoutPayoutInfoAnswerDoesNotOpenTheReplyScreen() {
		MainActivity main = home("13800000002");
		assertFalse(App.getInstance().isInfoPerfect());
		QuestionDetailActivity.open(main, 301, false, 0);
		QuestionDetailActivity detail = follow(main, QuestionDetailActivity.class);
		Jobs.waitFor(() -> detail.findViewById(R.id.answer).isEnabled());
		detail.findViewById(R.id.answer).performClick();
		Jobs.waitForToast(detail.getString(R.string.userPayString));
		// No screen was started, so the reply screen never opened.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
