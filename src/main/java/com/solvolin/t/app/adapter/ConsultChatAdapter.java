/*
 * Shows a consultation chat as a list. Each message appears either in the current user's bubble or
 * in the other party's bubble next to the technician's icon. The constructor reads the current
 * user's id and then runs initList, which keeps a time label only on the first message of each
 * half-hour window. Each row's ViewHolder records the latest touch x, so a long click on a bubble
 * can pass that position to the listener along with the message.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.model.ConsultChatListModel;
import com.solvolin.t.app.model.ConsultChatModel;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.GlobalUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultChatAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ConsultChatModel> list;
	private Context context;
	/**
	 * Stays 0 when the user's id does not parse as a long, because the exception is swallowed.
	 */
	private long uid;
	private ConsultChatListModel mTechnician;
	private OnLongClickListener onLongClickListener;

	public ConsultChatAdapter(Context context, List<ConsultChatModel> list, ConsultChatListModel technician) {
		this.list = list;
		this.context = context;
		mTechnician = technician;
		inflater = LayoutInflater.from(context);
		// initList needs uid, so the id must be parsed before it runs.
		GlobalUser user = GlobalUser.getUser();
		String id = user.getId();
		try {
			uid = Long.parseLong(id);
		} catch (Exception e) {
		}
		initList();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}

	/**
	 * Buckets messages into 30-minute windows counted back from now. The first message met in list
	 * order keeps the timeStr that initShow left, and every later message in the same bucket loses
	 * its label. Example: a message 45 minutes old gives 2,700,000 / 1,800,000 = 1. Division
	 * truncates toward zero, so bucket 0 spans from 30 minutes in the future to 30 minutes in the
	 * past. create_time must be in milliseconds to match Date.getTime.
	 */
	public void initList() {
		Map<Long, ConsultChatModel> idxMap = new HashMap<Long, ConsultChatModel>();
		long curTime = new Date().getTime();
		for (ConsultChatModel comsultChatModel : list) {
			comsultChatModel.initShow(uid);
			long idx = (curTime - comsultChatModel.create_time) / (1000 * 60 * 30);
			if (!idxMap.containsKey(idx)) {
				idxMap.put(idx, comsultChatModel);
			} else {
				comsultChatModel.timeStr = null;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_consult_chart, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(list.get(position), position);
		return convertView;
	}

	public interface OnLongClickListener {
		void onLongClick(View v, ConsultChatModel model, int x);
	}

	public class ViewHolder implements View.OnTouchListener, View.OnLongClickListener {

		private ConsultChatModel model;
		private TextView textTime, textOther, textMe;
		private View layoutMe, layoutOther;
		private ImageView imgIcon;

		public ViewHolder(View convertView) {
			imgIcon = ((ImageView) convertView.findViewById(R.id.imgIcon));
			textTime = (TextView) convertView.findViewById(R.id.textTime);
			textOther = (TextView) convertView.findViewById(R.id.textOther);
			textMe = (TextView) convertView.findViewById(R.id.textMe);
			layoutOther = convertView.findViewById(R.id.layoutOther);
			layoutMe = convertView.findViewById(R.id.layoutMe);
			// Loaded once per holder, not per bind, so every row shows the one technician icon
			// given to the adapter.
			BitmapLoader.displayImage(context, mTechnician.icon, imgIcon);
			textOther.setOnLongClickListener(this);
			textMe.setOnLongClickListener(this);
			convertView.setOnTouchListener(this);
			// The bubbles are long-clickable and take their touches from the row, so they report them.
			textOther.setOnTouchListener(this);
			textMe.setOnTouchListener(this);
		}

		/**
		 * Rows are recycled, so both branches set the visibility of the time label and of both
		 * bubbles.
		 */
		public void setData(ConsultChatModel model, int pos) {
			this.model = model;
			if (!TextUtils.isEmpty(model.timeStr)) {
				textTime.setText(model.timeStr);
				textTime.setVisibility(View.VISIBLE);
			} else {
				textTime.setVisibility(View.GONE);
			}
			// Type 2 goes in the "me" bubble. Any other value goes in the other party's bubble.
			if (model.type == 2) {
				textMe.setText(model.content);
				layoutOther.setVisibility(View.GONE);
				layoutMe.setVisibility(View.VISIBLE);
			} else {
				textOther.setText(model.content);
				layoutMe.setVisibility(View.GONE);
				layoutOther.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (onLongClickListener != null) {
				onLongClickListener.onLongClick(v, model, onTouchX);
			}
			// Returns false, so the long click is not reported as consumed.
			return false;
		}

		/**
		 * Shared by the row and both bubbles. It holds the x of the last touch that reached any of
		 * them.
		 */
		private int onTouchX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Position is relative to the touched view: on a long click, the bubble that it passes
			// on. It is passed to the listener on the next long click.
			onTouchX = (int) event.getX();
			// Returns false so the touch carries on to normal handling, which is what lets the
			// long click fire.
			return false;
		}

	}

}
