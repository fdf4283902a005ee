/*
 * Shows two lists as one, reply messages first and then AmassData entries, all in the same row
 * layout. getItem and getView use the same split by position to decide which list and which row
 * style apply. A click on a row passes the item's question id, user name and an id to the
 * itemAction callback.
 */
package com.solvolin.t.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.model.ReplyMessage;
import com.solvolin.t.app.network.AmassListRequest;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;
import com.makeramen.PhotoView;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	Context mContext;
	List<ReplyMessage> mList;
	private List<AmassListRequest.AmassData> mList2;

	private itemAction mAction;

	public MessageListAdapter(Context mContext, List<ReplyMessage> mList, List<AmassListRequest.AmassData> mList2,
			itemAction mAction) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mAction = mAction;
		this.mList2 = mList2;
	}

	@Override
	public int getCount() {
		// Example: 3 replies and 2 AmassData entries give 5 rows.
		return mList.size() + mList2.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions from mList.size() onward index mList2. With 3 replies, position 4 returns
		// mList2.get(1).
		if (position >= mList.size()) {
			return mList2.get(position - mList.size());
		} else {
			return mList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_mymessage, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows can come from either list, so each branch sets the visibility of content,
		// rank and both text labels itself.
		if (position >= mList.size()) {
			final AmassListRequest.AmassData item = (AmassListRequest.AmassData) getItem(position);
			BitmapLoader.displayImage(mContext, item.consumer.icon, holder.icon);
			holder.name.setText(item.consumer.userName);
			holder.content.setVisibility(View.GONE);
			// A consumer type of 1 shows textView1. Any other type shows textView2.
			if (item.consumer.type == 1L) {
				holder.textView1.setVisibility(View.VISIBLE);
				holder.textView2.setVisibility(View.GONE);
			} else {
				holder.textView1.setVisibility(View.GONE);
				holder.textView2.setVisibility(View.VISIBLE);
			}
			holder.rank.setVisibility(View.GONE);
			holder.time.setText(item.getCreateTime());
			// A new listener is set on each bind, so the click reports the item now shown rather
			// than the row's earlier item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAction != null) {
						// For AmassData the third argument is the replyId.
						mAction.onAction(item.questionId, item.consumer.userName, item.replyId);
					}
				}
			});
		} else {
			final ReplyMessage item = (ReplyMessage) getItem(position);
			BitmapLoader.displayImage(mContext, item.technician.icon, holder.icon);
			holder.name.setText(item.technician.userName);
			// The current user's own reply shows "(me)" in place of an occupation level.
			if (item.technician.myself) {
				holder.rank.setText("(我)");
			} else {
				holder.rank.setText(item.technician.getOccupationLevel());
			}
			holder.rank.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			holder.textView1.setVisibility(View.GONE);
			holder.textView2.setVisibility(View.GONE);
			holder.time.setText(OtherUtils.formatDate(item.createTime));
			holder.content.setText(item.content);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAction != null) {
						// For a reply message the third argument is the reply's own id, cast to
						// int.
						mAction.onAction(item.questionId, item.technician.userName, (int) item.id);
					}
				}
			});
		}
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
		public View btn_reply;

		public ViewHolder(View convertView) {
			textView1 = (TextView) convertView.findViewById(R.id.textView1);
			textView2 = (TextView) convertView.findViewById(R.id.textView2);
			icon = (PhotoView) convertView.findViewById(R.id.icon);
			name = (TextView) convertView.findViewById(R.id.name);
			rank = (TextView) convertView.findViewById(R.id.rank);
			time = (TextView) convertView.findViewById(R.id.time);
			content = (TextView) convertView.findViewById(R.id.content);
			btn_reply = convertView.findViewById(R.id.btn_reply);
		}
	}

	/**
	 * Both list branches call onAction.
	 */
	public interface itemAction {
		public void onAction(long questionId, String userName, int id);

		public void onActionReply(long questionId, long replyId, String content);
	}
}
