/*
 * Robolectric tests cover the share feed tab, a share's detail with comments, replies and praise,
 * posting a share with camera and album photos, and sharing to WeChat. feed() logs in, opens
 * MainActivity's second tab and returns the ShareFragment's inner ListView once shares are listed;
 * detail() taps a feed row, builds ShareDetailActivity from the started intent and waits for its
 * comments. drag() feeds synthetic MotionEvent sequences to views, and popupView() finds views of
 * popup windows among the window manager's root views. Album is registered as the media provider
 * so the album picker lists two pictures and the test learns which file the camera was handed.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.mengle.lib.wiget.BaseListView;
import com.solvolin.libs.selectimgpic.PhotoActivity;
import com.solvolin.libs.selectimgpic.TestPicActivity;
import com.solvolin.t.app.fragment.ShareFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Texts of two seeded shares, used to find their rows; the feed must list S601 above S603.
	 */
	private static final String S601 = "全车钣金喷漆", S603 = "刹车片";

	@Before
	public void setUp() {
		Jobs.reset();
	}

	/** Logs in, opens the home screen, waits for the technician's info, opens the share tab and returns its list. */
	private static ListView feed(String phone) {
		Jobs.loginAs(phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> App.getInstance().getTechnician() != null);
		main.findViewById(R.id.tab2).performClick();
		// Right after the tab click the fragment may not be added yet, or not have its view, so
		// both are waited for.
		Jobs.waitFor(() -> shareTab(main) != null && shareTab(main).getView() != null);
		ListView list = ((BaseListView) shareTab(main).getView().findViewById(R.id.listview)).getRefreshableView();
		// reload() sees the count drop to 1 while the list is empty, so more than 1 means shares
		// have arrived.
		Jobs.waitFor(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	private static ShareFragment shareTab(MainActivity main) {
		return (ShareFragment) main.getSupportFragmentManager().findFragmentByTag(ShareFragment.class.getName());
	}

	/** The row of a list that shows a text. */
	private static View row(ListView list, String text) {
		// populateItems lays the list out so its children exist; only rows in the visible window
		// are searched, so a row out of sight fails like a missing one.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (Jobs.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row shows " + text);
	}

	/** A finger drags from (x0,y0) to (x1,y1) on a view and lifts. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five moves split the path evenly, 20 ms apart: from (100,10) to (100,600) y steps by 118
		// through 128, 246, 364, 482 and 600, and the lift comes at 120 ms.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Pulls the feed down to reload it; the list empties until page 1 is back. */
	private static void reload(ListView list) {
		// A 590 px downward drag from near the top is the pull; the count of 1 right after it
		// proves the reload began before page 1 is awaited.
		drag(list, 100, 10, 100, 600);
		assertEquals(1, list.getAdapter().getCount());
		Jobs.waitFor(() -> list.getAdapter().getCount() > 1);
	}

	/**
	 * Focuses a text field, as a tap on it does; as the window's first text field it also has the focus when the
	 * screen opens on a device (the app targets SDK 22). Robolectric reports the focus only as told.
	 */
	private static void focus(Activity a, int id) {
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	/** A view of a shown popup window (a window of its own, over the activity's). */
	private static View popupView(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// Windows are scanned from the last added, so the newest popup wins over the activity's
		// window and older popups holding the same id.
		for (int i = windows.size() - 1; i >= 0; i--)
			if (windows.get(i).findViewById(id) != null)
				return windows.get(i).findViewById(id);
		throw new AssertionError("no popup shows " + id);
	}

	/** Taps a feed row and follows to the detail screen it opens, with its comments loaded. */
	private static ActivityController<ShareDetailActivity> detail(ListView list, String text) {
		row(list, text).performClick();
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		ActivityController<ShareDetailActivity> c = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup();
		focus(c.get(), R.id.editReview);
		ListView replies = ((BaseListView) c.get().findViewById(R.id.listview)).getRefreshableView();
		Jobs.waitFor(() -> replies.getAdapter().getCount() > 3);
		// The controller is returned rather than the activity, so tests can pause and resume the
		// detail around screens it starts.
		return c;
	}

	private static View thread(ShareDetailActivity d, String text) {
		return row(((BaseListView) d.findViewById(R.id.listview)).getRefreshableView(), text);
	}

	@Test
	public void feedSwipesPicturesAndPraiseIsStored() {
		ListView list = feed("13800000001");
		View row = row(list, S601);
		assertTrue(Jobs.texts(list).indexOf(S601) < Jobs.texts(list).indexOf(S603)); // newest first
		TextView now = row.findViewById(R.id.textNowPage), total = row.findViewById(R.id.textTotalPage);
		assertEquals("1/2", now.getText() + "/" + total.getText());
		// Dragging the shown card 500 px to the left flings it away and brings up the second
		// picture.
		drag(((SwipeFlingAdapterView) row.findViewById(R.id.viewPager)).getSelectedView(), 100, 50, -400, 60);
		Jobs.waitFor(() -> "2/2".equals(now.getText() + "/" + total.getText()));

		TextView praise = row.findViewById(R.id.textPraise);
		assertEquals("0", praise.getText().toString());
		// The count rises to 1 at the tap, before the server answers; the toast follows.
		praise.performClick();
		assertEquals("1", praise.getText().toString());
		Jobs.waitForToast("点赞成功");
		assertEquals(601L, Backend.last("praises").l("shareId"));
		// After a reload the server's count is still 1 and the button stays disabled for a share
		// already praised.
		reload(list);
		praise = row(list, S601).findViewById(R.id.textPraise);
		assertEquals("1", praise.getText().toString());
		assertFalse(praise.isEnabled());
	}

	@Test
	public void refusedPraiseIsRolledBack() {
		Store.Rec share;
		synchronized (Backend.store()) {
			share = Backend.store().add("shares", "userId", 102L, "content", "别处赞过的分享", "image", "s601a.jpg", "thumbnail", "s601a_s.jpg");
		}
		ListView list = feed("13800000001");
		TextView praise = row(list, "别处赞过的分享").findViewById(R.id.textPraise);
		synchronized (Backend.store()) { // praised on another phone since the feed loaded
			Backend.store().add("praises", "consumerId", 101L, "shareId", share.l("id"), "discussId", 0L);
		}
		// The tap raises the count at once; the server's refusal then restores 0 and enables the
		// button again.
		praise.performClick();
		assertEquals("1", praise.getText().toString());
		Jobs.waitForToast("您已经点过赞了");
		assertEquals("0", praise.getText().toString());
		assertTrue(praise.isEnabled());
	}

	@Test
	public void detailTakesCommentReplyAndCommentPraise() {
		ActivityController<ShareDetailActivity> c = detail(feed("13800000001"), S601);
		ShareDetailActivity d = c.get();
		assertTrue(Jobs.texts(thread(d, "手艺不错！")).contains("李卫东回复张建国谢谢张师傅"));
		((EditText) d.findViewById(R.id.editReview)).setText("漆面处理得真好");
		d.findViewById(R.id.buttSend).performClick();
		Jobs.waitFor(() -> "评论成功".equals(((TextView) d.findViewById(R.id.textReplyRet)).getText().toString()));
		Jobs.waitFor(() -> Jobs.texts(d.findViewById(R.id.listview)).contains("漆面处理得真好"));
		// The new comment's id is kept for the praise check at the end.
		long mine = Backend.last("discuss").l("id");

		thread(d, "手艺不错！").findViewById(R.id.textReview).performClick();
		// The detail is paused while the review screen is in front and resumed afterwards, and the
		// wait after resuming expects the reply in the thread.
		c.pause();
		ShareReviewActivity review = Robolectric.buildActivity(ShareReviewActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((EditText) review.findViewById(R.id.content)).setText("用的什么漆？");
		review.findViewById(R.id.right_nav_btn).performClick();
		Jobs.waitFor(review::isFinishing);
		Jobs.waitForToast("评论成功");
		c.resume();
		Jobs.waitFor(() -> Jobs.texts(thread(d, "手艺不错！")).contains("张建国回复李卫东用的什么漆？"));

		thread(d, "漆面处理得真好").findViewById(R.id.textPraise).performClick();
		Jobs.waitForToast("点赞成功");
		// Praising a comment records a praise whose discussId is that comment's id.
		assertEquals(mine, Backend.last("praises").l("discussId"));
	}

	/**
	 * The device's media store: lists the album's pictures, and maps a file an app hands the camera to a
	 * content uri (for apps targeting SDK < 30 the framework asks it to, through "scan_file").
	 */
	public static class Album extends ContentProvider {
		/**
		 * Paths the query returns, in order; static so the test fills it before the provider is
		 * built, which is why the test clears it first.
		 */
		static final List<String> PICTURES = new ArrayList<>();
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call, whatever its method, records its arg and answers with the same content
			// uri.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/99"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ids count from 1 in list order, so the first picture gets _ID 1.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (int i = 0; i < PICTURES.size(); i++)
				c.addRow(new Object[] { "" + (i + 1), PICTURES.get(i) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Writes a JPEG picture, as the camera does or as one lies in the album. */
	private static void picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 64x48 black RGB image is written through ImageIO, giving a real JPEG that decodes;
		// missing parent folders are made first.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	@Test
	public void postShareWithCameraAndAlbumPhotos() throws Exception {
		Album.PICTURES.clear();
		for (String n : new String[] { "a.jpg", "b.jpg" }) {
			File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + n);
			picture(f);
			Album.PICTURES.add(f.getPath());
		}
		// Registered under the media authority that MediaStore uris use, so the app's media
		// queries and calls reach Album.
		Robolectric.buildContentProvider(Album.class).create("media");
		ListView list = feed("13800000001");
		Activity main = (Activity) list.getContext();
		main.findViewById(R.id.textAddShare).performClick();
		ActivityController<IssueShareActivity> c = Robolectric.buildActivity(IssueShareActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		IssueShareActivity issue = c.get();
		focus(issue, R.id.content);
		((EditText) issue.findViewById(R.id.content)).setText("更换正时皮带，记录一下");
		GridView grid = issue.findViewById(R.id.gridShowImg);

		issue.findViewById(R.id.textAddImg).performClick();
		popupView(R.id.takeapic).performClick();
		// First camera try: the file the camera was handed is filled with bytes that are no image.
		Intent unsaved = shadowOf(issue).getNextStartedActivityForResult().intent;
		Files.write(new File(Album.scanned).toPath(), "不是图片".getBytes()); // a shot the camera left unreadable
		ShadowBitmapFactory.setAllowInvalidImageData(false); // it decodes to nothing, as on a device
		// The issue screen is paused while the camera is in front and resumed after the result, as
		// when coming back on a device.
		c.pause();
		shadowOf(issue).receiveResult(unsaved, Activity.RESULT_OK, null);
		c.resume();
		assertEquals(1, grid.getAdapter().getCount()); // the add cell only

		issue.findViewById(R.id.textAddImg).performClick();
		popupView(R.id.takeapic).performClick();
		Intent camera = shadowOf(issue).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Second try: a real JPEG lies where the camera was pointed, so the shot joins the grid.
		picture(new File(Album.scanned));
		c.pause();
		shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, null);
		c.resume();

		Jobs.waitFor(() -> grid.getChildCount() == 2); // the shot and the add cell
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		popupView(R.id.album).performClick();
		c.pause();
		TestPicActivity album = Robolectric.buildActivity(TestPicActivity.class, shadowOf(issue).getNextStartedActivity()).setup().get();
		GridView pics = album.findViewById(R.id.gridPic);
		Jobs.waitFor(() -> pics.getChildCount() == 2);
		// Both album pictures are picked, so the grid then holds the shot, two pictures and the
		// add cell.
		pics.getChildAt(0).findViewById(R.id.image).performClick();
		pics.getChildAt(1).findViewById(R.id.image).performClick();
		album.findViewById(R.id.btnFinish).performClick();
		c.resume();

		Jobs.waitFor(() -> grid.getChildCount() == 4);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		c.pause();
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(issue).getNextStartedActivity()).setup().get();
		// Deleting the photo opened from position 1 leaves two photos and the add cell.
		photo.findViewById(R.id.btnDelete).performClick();
		photo.findViewById(R.id.btnFinish).performClick();
		c.resume();
		Jobs.waitFor(() -> grid.getChildCount() == 3);

		// With no way to the upload server the upload fails: the wait ends, nothing is posted
		Store.Rec last = Backend.last("shares");
		// The proxy properties are cleared in finally, so the next post and later tests connect
		// directly even if the toast wait fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			issue.findViewById(R.id.right_nav_btn).performClick();
			Jobs.waitForToast("图片上传失败");
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertSame(last, Backend.last("shares"));

		issue.findViewById(R.id.right_nav_btn).performClick();
		Jobs.waitFor(issue::isFinishing);
		Jobs.waitForToast("分享成功");
		// The stored image field holds one comma-separated name per remaining photo, two here.
		assertEquals(2, Backend.last("shares").s("image").split(",").length);
		reload(list);
		shadowOf(list).populateItems();
		assertTrue(Jobs.texts(list.getChildAt(1)).contains("更换正时皮带，记录一下"));
	}

	@Test
	public void postingNeedsPayoutInfo() {
		Activity main = (Activity) feed("13800000002").getContext();
		main.findViewById(R.id.textAddShare).performClick();
		// Technician 102 lacks payout info, so the add button only shows the toast and starts
		// nothing.
		Jobs.waitForToast("请先在个人空间完善支付信息");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shareToWechatFromTheDetail() {
		ShareDetailActivity d = detail(feed("13800000001"), S603).get();
		d.findViewById(R.id.imgShare).performClick();
		popupView(R.id.textShareToWeixin).performClick();
		// The last WXAPI log line holds the request sent; its scene, link, title and description
		// are checked.
		String req = ShadowLog.getLogsForTag("WXAPI").get(ShadowLog.getLogsForTag("WXAPI").size() - 1).msg;
		assertTrue(req, req.startsWith("sendReq app=YOUR_WEIXIN_APP_ID scene=1 url=http://www.carapp.example/CarPort/Share"));
		assertTrue(req, req.contains("title=车有问题  问会养车 description=换了一套刹车片，分享一下步骤。"));
	}
}
