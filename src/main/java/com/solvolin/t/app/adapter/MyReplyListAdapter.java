/*
 * Lists the replies from MyReplyListRequest in the shared message row layout, showing each
 * consumer's icon, name, content and formatted time. Rank and both extra labels are always hidden.
 * A row click reports the question id, the consumer name, a fixed 0 and the employ status to the
 * itemAction callback.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.network.MyReplyListRequest;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;
import com.makeramen.PhotoView;

import java.util.List;

public class MyReplyListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyReplyListRequest.ReplyMode> mList;
	private itemAction mAction;

	public MyReplyListAdapter(Context mContext, List<MyReplyListRequest.ReplyMode> mList, itemAction mAction) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mAction = mAction;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// This is the same layout MessageListAdapter uses, which is why the views it does not
			// use must be hidden on bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_mymessage, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyReplyListRequest.ReplyMode item = mList.get(position);
		holder.setDate(item);
		return convertView;
	}

	private class ViewHolder {
		public PhotoView icon;
		public TextView textView1;
		public TextView textView2;
		public TextView name;
		public TextView rank;
		public TextView time;
		public String id;
		public TextView content;

		/**
		 * Kept so that setDate can attach the click listener to the whole row.
		 */
		private View convertView;

		/**
		 * The click listener reads this field when the click happens, so after a row is rebound a
		 * click reports the newest item.
		 */
		private MyReplyListRequest.ReplyMode mode;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
			textView1 = (TextView) convertView.findViewById(R.id.textView1);
			textView2 = (TextView) convertView.findViewById(R.id.textView2);
			icon = (PhotoView) convertView.findViewById(R.id.icon);
			name = (TextView) convertView.findViewById(R.id.name);
			rank = (TextView) convertView.findViewById(R.id.rank);
			time = (TextView) convertView.findViewById(R.id.time);
			content = (TextView) convertView.findViewById(R.id.content);
		}

		/**
		 * Sets every visibility on each call, because a recycled row may hold state from a
		 * previous bind.
		 */
		public void setDate(MyReplyListRequest.ReplyMode item) {
			mode = item;
			BitmapLoader.displayImage(mContext, item.consumer.icon, icon);
			name.setText(item.consumer.userName);
			rank.setVisibility(View.GONE);
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			content.setText(item.content);
			time.setText(OtherUtils.formatDate(item.createTime));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAction != null) {
						// The third argument is always 0 in this adapter.
						mAction.onAction(mode.questionId, mode.consumer.userName, 0, mode.employstatus);
					}
				}
			});
		}
	}

	public interface itemAction {
		public void onAction(long questionId, String userName, int value, int employStatus);

		public void onActionReply(long questionId, long replyId, String content);
	}
}
