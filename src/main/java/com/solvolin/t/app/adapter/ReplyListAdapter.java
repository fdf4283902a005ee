/*
 * Shows a list of Reply items, inflating a new row on every getView call and filling it through an
 * inner holder from the reply and its technician. The current user's id is read once at
 * construction and checked together with each technician's myself flag to spot the user's own
 * replies. Own rows hide the description and distance and get a disabled button with a drawable at
 * its left. For rows that have a technician, a tap on the button is passed to itemAction with the
 * technician id and reply id as strings.
 */
package com.solvolin.t.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.model.Reply;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.utils.LibraryUtils;
import com.makeramen.PhotoView;

import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
	/**
	 * Receives the technician id and the reply id, both turned into decimal strings, when a row's
	 * button is tapped.
	 */
	public static interface itemAction {
		void onAction(String techId, String replyId);
	}
	
	List<Reply> mList;
	Context mContext;
	/**
	 * Current user's id, compared with each technician's id to detect the user's own replies.
	 */
	long uid = 0;

	private itemAction mAction;
	Drawable left;

	public ReplyListAdapter(Context c, List<Reply> list, itemAction action) {
		mContext = c;
		mList = list;
		mAction = action;
		// The stored user id must be numeric text; otherwise Long.parseLong throws
		// NumberFormatException and the adapter is never built.
		uid = Long.parseLong(Preferences.getUser().getId());
		left = mContext.getResources().getDrawable(R.drawable.agree_button1);//点赞按钮
		// The bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, uses the drawable's own bounds and draws nothing when they are empty.
		left.setBounds(0, 0, left.getMinimumWidth(),
				left.getMinimumHeight());
	}

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setList(List<Reply> l) {
		mList = l;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no visibility or enabled
		// state set for another reply carries over into this row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_share_reply, null);
		ViewHolder holder = new ViewHolder();
		holder.icon = (PhotoView) view.findViewById(R.id.icon);
		holder.info = (TextView) view.findViewById(R.id.info);// 描述
		holder.name = (TextView) view.findViewById(R.id.name);// 名称
		holder.rank = (TextView) view.findViewById(R.id.rank);// 技师等级
		holder.time = (TextView) view.findViewById(R.id.time);// 回复时间
		holder.content = (TextView) view.findViewById(R.id.content);// 内容
		holder.location = (TextView) view.findViewById(R.id.location);// 距离
		holder.btn_reply = (TextView) view.findViewById(R.id.btn_reply);// 回复, 点赞
		Reply item = (Reply) getItem(position);
		holder.setDate(item);
		return view;
	}

	private class ViewHolder {
		public PhotoView icon;
		public TextView info, name, rank, time, content, location, btn_reply;
		private Reply item;

		public void setDate(Reply item) {
			this.item = item;
			if (item.technician != null) {
				BitmapLoader.displayImage(mContext, item.technician.icon, icon);
				name.setText(item.technician.userName);
				btn_reply.setText(item.amassNum + "");
				if (item.technician.id == uid || item.technician.myself) {
					rank.setText("(我)");
					info.setVisibility(View.GONE);
					location.setVisibility(View.GONE);
					btn_reply.setEnabled(false);
					btn_reply.setCompoundDrawables(left, null, null, null);
				} else {
					rank.setText(item.technician.getOccupationLevel());
					if(item.technician.description != null && !item.technician.description.isEmpty()){
						info.setVisibility(View.VISIBLE);
						info.setText(item.technician.description);
					}else{
						info.setVisibility(View.GONE);
					}
					location.setVisibility(View.VISIBLE);
					// Shows kilometres with one decimal: a distance of 2345 becomes 23 after
					// dividing by 100 and rounding, then 2.3, and is displayed as "2.3km".
					location.setText(Math.round(item.technician.distance / 100) / 10.0f + "km");
					btn_reply.setVisibility(View.VISIBLE);
					// A hasAmass value of 1 marks a reply already liked, so its button stays
					// disabled.
					if (item.hasAmass == 1) {
						btn_reply.setEnabled(false);
					} else {
						btn_reply.setEnabled(true);
					}

				}

				// Technicians of type 1 lose the distance and the button in both branches above,
				// including on the user's own row.
				if (item.technician.type == 1) {
					location.setVisibility(View.GONE);
					btn_reply.setVisibility(View.GONE);
				}
				btn_reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAction != null) {
							mAction.onAction(item.technician.id + "", item.id
									+ "");
						}
					}
				});

			} else {
				info.setVisibility(View.GONE);
				location.setVisibility(View.GONE);
				btn_reply.setVisibility(View.GONE);
			}
			time.setText(OtherUtils.formatDate(item.createTime));
			// The cleaned text is stored back into the Reply, so the list item itself changes, not
			// only what is displayed.
			item.content = LibraryUtils.replaceBlank(item.content);// 去掉/n
			content.setText(item.content);
		}
	}
}
