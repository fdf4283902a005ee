/*
 * Shows one question and its replies, and polls for new replies while the screen is visible.
 * onViewInitOver loads the question into the list header through ViewHolder, and the replies into
 * mList. The first successful reply load starts the poll. The runnable r sends the newest reply id
 * to the new-reply request, and its handler either shows a tip that later fades or schedules r
 * again. isHide is set in onPause and cleared in onResume, and it is checked before each
 * reschedule. onScroll shows the activity's own header once the list header reaches the top.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolin.t.app.adapter.QuestionImageAdapter;
import com.solvolin.t.app.adapter.ReplyListAdapter;
import com.solvolin.t.app.model.Reply;
import com.solvolin.t.app.model.TechnicianQuestionAnswer;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.QuestionDetailRequest;
import com.solvolin.t.app.network.ReplyListRequest;
import com.solvolin.t.app.network.SetAmassRequest;
import com.solvolin.t.app.network.TechnicianNewReplyRequest;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.OtherUtils;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.utils.LibraryUtils;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the reply adapter's action callback, the list's load listener, its scroll listener and
 * the click handler for the answer button and the new-reply tip.
 */
public class QuestionDetailActivity extends BaseActivity implements
		ReplyListAdapter.itemAction, BaseListView.OnLoadListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	private BaseListView mListView;
	/**
	 * Question id from the intent; every request on this screen is keyed by it.
	 */
	private long mId;
	private ReplyListRequest mRequest;
	private List<Reply> mList;
	private ReplyListAdapter mAdapter;
	private ViewHolder mHolder;
	private Button mAnswer;
	private TechnicianQuestionAnswer mQuestion;
	private View headerView;
	/**
	 * Reply id to scroll to after the first reply load; 0 or less means none.
	 */
	private int scrToId;
	private int questionType = 0;
	private LinearLayout mHeader;
	private Handler mHandler;
	private TextView mNewReplyNum;
	private View mNewReply;
	private TechnicianNewReplyRequest mNrRequest;
	private TextView mAllreplycount;
	private boolean mIsPollingStart = false;// 轮询是否已经启动
	/**
	 * True between onPause and onResume; polling callbacks check it so they do not post while
	 * paused.
	 */
	private boolean isHide = false;
	private boolean mScrollToFirst = false;// 加载回复后是否滚动到回复列表

	/**
	 * Shorthand that opens the question with questionType 1.
	 */
	public static void open(Context context, long qId, boolean sf, int toid) {
		open(context, qId, sf, toid, 1);
	}

	/**
	 * These extra keys must match the ones onCreate reads.
	 */
	public static void open(Context context, long qId, boolean sf, int toid,
			int questionType) {
		Intent i = new Intent(context, QuestionDetailActivity.class);
		i.putExtra("id", qId);
		i.putExtra("scrToId", toid);
		i.putExtra("questionType", questionType);
		i.putExtra("scrollToFirst", sf);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myquestiondetail);

		Intent i = getIntent();
		mId = i.getLongExtra("id", 0);
		scrToId = i.getIntExtra("scrToId", 0);
		// When the extra is missing, the default of 2 treats the question as closed and disables
		// the answer button below.
		questionType = i.getIntExtra("questionType", 2);
		mScrollToFirst = i.getBooleanExtra("scrollToFirst", false);
		mNewReply = findViewById(R.id.newreply);
		mNewReply.setVisibility(View.GONE);
		mNewReply.setOnClickListener(this);

		mHeader = (LinearLayout) findViewById(R.id.header);
		mNewReplyNum = (TextView) findViewById(R.id.newreplynum);

		mAllreplycount = (TextView) findViewById(R.id.allreplycount);
		mAllreplycount.setText("0");
		mAnswer = (Button) findViewById(R.id.answer);
		mAnswer.setOnClickListener(this);
		mList = new ArrayList<Reply>();
		mAdapter = new ReplyListAdapter(this, mList, this);
		mListView = (BaseListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadListener(this);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.layour_questiondetailheader, null);
		mHolder = new ViewHolder(headerView);
		mListView.getRefreshableView().addHeaderView(headerView);
		mListView.setOnScrollListener(this);
		mHandler = new Handler();
		// The first poll is sent right away with current id 0L, not through r; its success handler
		// still checks isHide.
		mNrRequest = new TechnicianNewReplyRequest(mId, 0L);
		mNrRequest.request(nrRequestHandler);
		// The ViewHolder constructor has already disabled the button. This adds the closed text,
		// and setData never re-enables it for type 2.
		if(questionType == 2){
			mAnswer.setEnabled(false);
			mAnswer.setText("该问题已关闭");
		}
	}

	@Override
	protected void onViewInitOver() {
		// The two requests are independent, so the replies can arrive before the question details.
		getQuestion();
		getReply();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The poll restarts only if it had started and the screen was really paused. The post runs
		// r at once, not after 10 s. On the first resume isHide is already false, so nothing is
		// posted.
		if (isHide && mIsPollingStart)
			mHandler.post(r);
		isHide = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only r is removed. A pending dismissTip stays queued, and its animation end skips
		// rescheduling while isHide is true.
		mHandler.removeCallbacks(r);
		isHide = true;
	}

	@Override
	public void onDestroy() {
		// Removes every runnable on mHandler, including r and dismissTip, so neither runs after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 轮询机制
	BaseClient.SimpleRequestHandler nrRequestHandler = new BaseClient.SimpleRequestHandler() {
		public void onStart() {
		}

		// A positive total shows the tip and stops the 10 s cycle. Polling then resumes only
		// through dismissTip's animation end. An answer that comes while paused or destroyed
		// schedules nothing: onResume starts the polling again.
		public void onSuccess(Object obj) {
			if (isHide)
				return;
			TechnicianNewReplyRequest.TechnicianNewReplyResult data = (TechnicianNewReplyRequest.TechnicianNewReplyResult) obj;
			if (data.isOK()) {
				int total = data.getTotal();
				if (total > 0) {
					mNewReplyNum.setText("" + total);
					mNewReply.setVisibility(View.VISIBLE);
					mHandler.postDelayed(dismissTip, 5000);
				} else {
					mHandler.postDelayed(r, 10000);
				}
			} else {
				mHandler.postDelayed(r, 10000);
			}
		}

		public void onServerError(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (!isHide)
				mHandler.postDelayed(r, 10000);
		}

	};

	/**
	 * Each poll answered while shown schedules exactly one follow-up: 10 s after a zero count or
	 * error, or 5 s after the tip fades. So at most one r is pending. It passes the id of the
	 * first reply in the list, or keeps the previous id when the list is empty.
	 */
	private Runnable r = new Runnable() {

		@Override
		public void run() {
			int size = mList.size();
			if (size > 0) {
				Reply reply = mList.get(0);
				if (reply != null)
					mNrRequest.setCurrendId(reply.id);
			}
			mNrRequest.request(nrRequestHandler);
		}

	};

	private Runnable dismissTip = new Runnable() {

		@Override
		public void run() {
			// Fades the tip from opaque to transparent over 1000 ms. The end callback sets it
			// GONE; without that the view would show again when the animation finishes, since
			// fillAfter is not set.
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
			AnimationSet as = new AnimationSet(true);
			as.addAnimation(aa);
			as.setDuration(1000);
			as.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mNewReply.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mNewReply.setVisibility(View.GONE);
					if (!isHide)
						mHandler.postDelayed(r, 5000);
				}
			});
			mNewReply.startAnimation(as);
		}

	};

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	/**
	 * Each call builds a new request. Only an isNewOK result replaces mQuestion and the header, so
	 * a failure keeps the data shown before. onClick needs mQuestion before it opens the reply
	 * screen.
	 */
	private void getQuestion() {
		QuestionDetailRequest request = new QuestionDetailRequest(mId);
		request.newRequest(new BaseClient.SimpleRequestHandler() {

			public void onStart() {
			}

			public void onSuccess(Object obj) {
				QuestionDetailRequest.QuestionDetailResult result = (QuestionDetailRequest.QuestionDetailResult) obj;
				if (result.isNewOK()) {
					mQuestion = result.getData();
					if (mQuestion != null)
						mHolder.setData(QuestionDetailActivity.this, mQuestion);
				}
			}

			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String data = new String(responseBody);
				Sysout.out(data);
			}
		});
	}

	/**
	 * mRequest is kept in a field because onAction, onActivityResult, onLoadSuccess and the
	 * new-reply click reload through mRequest.refresh(), and this handler reads its current page.
	 */
	private void getReply() {
		mRequest = new ReplyListRequest(mId);
		mRequest.request(new BaseClient.SimpleRequestHandler() {

			public void onStart() {
				showNetProcDiag();
			}

			public void onSuccess(Object obj) {
				closeNetProcDiag();

				ReplyListRequest.ReplyListResult result = (ReplyListRequest.ReplyListResult) obj;

				if (result.isOK()) {
					List<Reply> list = result.getList();
					// The no-reply marker depends only on the page just received being empty.
					mHolder.setNoReply(list == null || list.size() <= 0);
					// Page 1 or lower replaces the list; later pages append. For example, page 1
					// with 20 replies gives 20 rows, and a page 2 of 20 gives 40.
					if (mRequest.getCurrentPage() <= 1) {
						mList.clear();
					}
					if (list != null)
						mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					// Shows the server's total count, which can be larger than mList.size().
					mAllreplycount.setText("" + result.getTotalCount());
					// Polling starts once, on the first successful load, and only here or after a
					// new-reply click; a load answered while paused or destroyed leaves it to onResume.
					if (!mIsPollingStart) {
						mIsPollingStart = true;
						if (!isHide)
							mHandler.postDelayed(r, 10 * 1000);
					}

					// The jump to the top is posted so it runs after the list has laid out the new
					// data.
					if (mRequest.getCurrentPage() <= 1) {
						mListView.post(new Runnable() {

							@Override
							public void run() {
								mListView.getRefreshableView()
										.setSelection(0);
							}
						});

					}

					if (mScrollToFirst) {
						mScrollToFirst = false;
						scrollToFirst();
					}
					// idx is the matching reply's position, or mList.size() when no reply matches.
					// scrToId is reset so only the first load scrolls. Indices 0 and 1, and no
					// match, are not scrolled.
					if (scrToId > 0) {
						int idx = 0;
						for (Reply reply : mList) {
							if (reply.id == scrToId)
								break;
							idx++;
						}
						scrToId = 0;
						// Example: if scrToId matches the third reply, idx is 2 and scrollToIdx(2)
						// runs; a match on the first or second reply stays put.
						if (idx > 1 && idx < mList.size()) {
							scrollToIdx(idx);
						}
					}
				}
			}

			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				closeNetProcDiag();
				String data = new String(responseBody);
				Log.v("==问题详情==回复列表错误==", data);
			}
		});
	}

	@Override
	public void onAction(String consumerid, String id) {
		// The current user's id is compared with the reply's consumer id, so a like on one's own
		// reply is refused without a request.
		GlobalUser user = Preferences.getUser();
		String userid = user.getId();
		if (userid.equals(consumerid)) {
			ShowToast.alertShortOfWhite(this, "你不能点赞自己");

		} else {
			SetAmassRequest request = new SetAmassRequest(consumerid, id);
			request.request(new BaseClient.SimpleRequestHandler() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object obj) {
					RespondData data = (RespondData) obj;
					String mes = "赞";
					// On success the toast says "赞"; otherwise it shows the server's error
					// message. Either way the replies reload through mRequest.refresh().
					if (!data.isOK()) {
						mes = data.getErrMsg();
					}
					ShowToast.alertShortOfWhite(QuestionDetailActivity.this,
							mes);
					mRequest.refresh();
				}

				@Override
				public void onServerError(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					String data = new String(responseBody);
					Sysout.out(data);
				}
			});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REPLY_RESULT_CODE with RESULT_OK is handled: it reloads the question and the
		// replies after a reply is posted. mRequest is null only if getReply has not run yet.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ReplyActivity.REPLY_RESULT_CODE:
				getQuestion();
				if (mRequest != null)
					mRequest.refresh();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onLoad(int offset, int limit) {
		return false;
	}

	@Override
	public void onLoadSuccess() {
		getQuestion();
		mRequest.refresh();
	}

	@Override
	public void onScrollToBottom() {
	}

	/**
	 * Binds the question header inside the list. Its list field is the same list object given to
	 * QuestionImageAdapter, and setData fills it in place before notifyDataSetChanged.
	 */
	private class ViewHolder implements AdapterView.OnItemClickListener {
		private List<String> list = new ArrayList<String>();

		public View header;
		public View lastreply;
		private View noreply;
		public ImageView icon;
		public TextView type;
		public TextView distance;
		public TextView content;
		public TextView time;
		public TextView lasttime;
		public TextView replynum;
		private TextView allreplycount;
		private GridView imageGridView;
		private QuestionImageAdapter adapter;
		private TechnicianQuestionAnswer classData;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			type = (TextView) view.findViewById(R.id.type);
			distance = (TextView) view.findViewById(R.id.distance);
			content = (TextView) view.findViewById(R.id.content);
			time = (TextView) view.findViewById(R.id.time);
			lasttime = (TextView) view.findViewById(R.id.lasttime);
			replynum = (TextView) view.findViewById(R.id.replynum);

			header = view.findViewById(R.id.header);
			allreplycount = (TextView) view.findViewById(R.id.allreplycount);
			lastreply = view.findViewById(R.id.lastreply);
			imageGridView = (GridView) view.findViewById(R.id.imageGridView);
			noreply = view.findViewById(R.id.noreply);

			adapter = new QuestionImageAdapter(QuestionDetailActivity.this,
					list);
			imageGridView.setAdapter(adapter);
			imageGridView.setOnItemClickListener(this);
			// The answer button stays off until setData has checked the loaded question.
			mAnswer.setEnabled(false);
		}

		public void setData(Context cxt, TechnicianQuestionAnswer data) {
			classData = data;
			// The cleaned text is written back into the data object, so later reads of content see
			// it without blanks.
			data.content = LibraryUtils.replaceBlank(data.content);
			content.setText(data.content);
			String formatDate = OtherUtils.formatDate(data.create_time);
			time.setText(formatDate);
			// The last-reply row shows only when both the reply count and the reply time are
			// nonzero. INVISIBLE keeps its space in the layout.
			if (data.reply_num != 0 && data.reply_time != 0) {
				lastreply.setVisibility(View.VISIBLE);
				String formatDate2 = OtherUtils.formatDate(data.reply_time);
				lasttime.setText(formatDate2);
			} else {
				lastreply.setVisibility(View.INVISIBLE);
				lasttime.setText("");
			}

			replynum.setText(data.reply_num + "");
			allreplycount.setText(data.reply_num + "");
			// Without a car type, the type and distance fields keep their previous text. Brand,
			// series and title are joined with no separator, and "无" is shown when all three are
			// empty.
			if (data.carType != null) {
				BitmapLoader.displayImage(cxt, data.carType.series.brand.logo, icon);
				String carStr = "";
				if (!TextUtils.isEmpty(data.carType.brandName)) {
					carStr += data.carType.brandName;
				}
				if (!TextUtils.isEmpty(data.carType.seriesName)) {
					carStr += data.carType.seriesName;
				}
				if (!TextUtils.isEmpty(data.carType.title)) {
					carStr += data.carType.title;
				}
				if (TextUtils.isEmpty(carStr)) {
					carStr = "无";
				}
				type.setText(carStr);
				distance.setText(data.car_km + "");
			}
			list.clear();
			list.addAll(data.getList());
			int size = list.size();
			if (size == 0) {
				imageGridView.setVisibility(View.GONE);
			} else {
				imageGridView.setVisibility(View.VISIBLE);
				// 每行4张图片，每行高度100dp
				int row = size / 4;
				row += (size % 4 == 0) ? 0 : 1;
				int height = row * 100;

				ViewGroup.LayoutParams params = imageGridView.getLayoutParams();
				// The grid's height is set in pixels through dip2px. With no params a new
				// MATCH_PARENT set is created; otherwise the existing height is changed in place.
				if (params == null) {
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 0);
					lp.height = OtherUtils.dip2px(QuestionDetailActivity.this,
							height);
					imageGridView.setLayoutParams(lp);
				} else
					params.height = OtherUtils.dip2px(
							QuestionDetailActivity.this, height);
				adapter.notifyDataSetChanged();
			}
			// Once the question loads, the answer button is disabled when questionType is 1 and
			// ten is false; a closed question (type 2) keeps it disabled. Every other case enables it.
			if (questionType == 1 && !data.ten) {
				mAnswer.setEnabled(false);
				mAnswer.setText("回复数已达上限");
			} else if (questionType != 2) {
				mAnswer.setEnabled(true);
			}

		}

		private void Previewpicture(String uri) {
			Intent i = new Intent(QuestionDetailActivity.this,
					PreviewPictureActivity.class);
			i.putExtra("uri", uri);
			i.putExtra("isdelet", false);
			startActivity(i);
		}

		public void setNoReply(boolean isNo) {
			if (isNo) {
				noreply.setVisibility(View.VISIBLE);
			} else {
				noreply.setVisibility(View.GONE);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps straight into the question's full image list. The grid is empty
			// until setData runs, so classData is set by the time an item can be clicked.
			ArrayList<String> imgUrlList = classData.getList();
			PhotoMoreActivity.open(QuestionDetailActivity.this, imgUrlList,
					position);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Compares the list's top in the window with the visible top of the header section. For
		// example, with the list at y=200 and the header's visible top at 202, 203 ≥ 202 shows the
		// activity header; a header top at 250 hides it.
		int[] pos = new int[2];
		// This local Rect r hides the polling Runnable field r inside this method.
		Rect r = new Rect();
		view.getLocationInWindow(pos);
		mHolder.header.getGlobalVisibleRect(r);

		if (pos[1] + 3 >= r.top) {
			mHeader.setVisibility(View.VISIBLE);
		} else {
			mHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer:// 点击回答
			App app = App.getInstance();
			if(!app.isInfoPerfect()){
				ShowToast.alertLongOfWhite(this, getResources().getString(R.string.userPayString));
			}else{
				// The reply screen opens only after the question has loaded with a consumer;
				// otherwise the click does nothing.
				if (mQuestion != null && mQuestion.consumer != null) {
					ReplyActivity.open(this, mId, mId, null);
				}
			}
			break;
		case R.id.newreply:
			mNewReply.setVisibility(View.GONE);
			// Clears the pending r and dismissTip and resets the polling flag, so the next
			// successful reply load starts polling again 10 s later.
			mHandler.removeCallbacksAndMessages(null);
			mIsPollingStart = false;
			getQuestion();
			mRequest.refresh();
			break;
		}
	}

	/**
	 * h is the visible height of the whole list header, less the visible height of its header
	 * section. Scrolling by that difference leaves the header section at the top. For example, 600
	 * px minus 120 px gives a 480 px scroll, run 100 ms later.
	 */
	private void scrollToFirst() {
		Rect r = new Rect();
		headerView.getGlobalVisibleRect(r);
		int h = r.bottom - r.top;
		mHolder.header.getGlobalVisibleRect(r);
		final int height = h - (r.bottom - r.top);

		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.getRefreshableView().smoothScrollBy(
						height, 0);
			}
		}, 100);
	}

	/**
	 * Measures the same distance as scrollToFirst but scrolls by idx times it over 1000 ms. For
	 * example, idx 3 with a 480 px distance gives 1440 px.
	 */
	private void scrollToIdx(final int idx) {
		Rect r = new Rect();
		headerView.getGlobalVisibleRect(r);
		int h = r.bottom - r.top;
		mHolder.header.getGlobalVisibleRect(r);
		final int height = h - (r.bottom - r.top);

		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.getRefreshableView().smoothScrollBy(
						height * idx, 1000);
			}
		}, 100);
	}

}
