/*
 * Shows questions as cards with the car type, mileage, content, time and reply count. getView
 * builds or reuses a ViewHolder and resets the card background. The card is highlighted only when
 * a question has unread replies. Both the card and its reply button report the question id through
 * itemAction and mark the question read first.
 */
package com.solvolin.t.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.model.QuestionDetail;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

	Context mContext;
	List<QuestionDetail> mList;

	private itemAction mAction;

	public QuestionListAdapter(Context mContext, List<QuestionDetail> mList, itemAction mAction) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mAction = mAction;
	}

	/**
	 * getCount and getView read the new list from their next call. This method does not notify the
	 * view itself.
	 */
	public void setList(List<QuestionDetail> mList) {
		this.mList = mList;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_question, null);
			holder = new ViewHolder();
			holder.bg = (View) convertView.findViewById(R.id.bg);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.lasttime = (TextView) convertView.findViewById(R.id.lasttime);
			holder.replynum = (TextView) convertView.findViewById(R.id.replynum);
			holder.lastreply = convertView.findViewById(R.id.lastreply);
			holder.replybtn = convertView.findViewById(R.id.replybtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QuestionDetail data = (QuestionDetail) getItem(position);
		holder.content.setText(data.content);
		holder.time.setText(OtherUtils.formatDate(data.createTime));
		// Reset on every bind, so a recycled row does not keep the highlight of its previous
		// question.
		holder.bg.setBackgroundResource(R.drawable.card_bg);
		// The highlight needs a nonzero replyNum, a nonzero replyTime and an unread question.
		// Example: 2 replies, a set reply time and isRead false give new_card_bg. If any of the
		// three conditions fails, the row keeps card_bg.
		if (data.replyNum == 0 || data.replyTime == 0 || data.isRead) {
		} else {
			holder.bg.setBackgroundResource(R.drawable.new_card_bg);
		}
		holder.replynum.setText("" + (data.replyNum));
		// When carType is null, the icon loads as for a missing name and the type shows "无", so a
		// recycled row keeps nothing of its previous question.
		if (data.carType != null) {
			BitmapLoader.displayImage(mContext, data.carType.brandLogo, holder.icon);
			// The parts are joined with no separator. Example: brand "A", an empty series and
			// title "B" give "AB". If all three parts are empty, the text is "无".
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
			holder.type.setText(carStr);
		} else {
			BitmapLoader.displayImage(mContext, null, holder.icon);
			holder.type.setText("无");
		}
		holder.distance.setText("" + (data.carKm));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAction != null) {
					// isRead is set only when a callback exists, and the highlight changes only on
					// the row's next bind.
					data.isRead = true;
					// A row click passes false for isReply, and the reply button passes true.
					mAction.onAction(false, data.id);
				}
			}

		});
		holder.replybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAction != null) {
					data.isRead = true;
					mAction.onAction(true, data.id);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public View bg;
		public ImageView icon;
		public TextView type;
		public TextView distance;
		public TextView content;
		public TextView time;
		public TextView lasttime;
		public TextView replynum;
		public View lastreply;
		public View replybtn;
	}

	public interface itemAction {
		public void onAction(boolean isReply, long questionId);
	}
}
