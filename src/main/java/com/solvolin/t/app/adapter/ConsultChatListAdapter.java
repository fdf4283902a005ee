/*
 * Binds chat models to recycled rows through a holder that caches the five child views and also
 * acts as the row's click listener. setData stores the current model in the holder, so a recycled
 * row opens the chat it now shows, not the one it was inflated for. The list is held by reference,
 * so changes to it appear after notifyDataSetChanged.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.activity.ConsultChatActivity;
import com.solvolin.t.app.model.ConsultChatListModel;
import com.solvolin.t.app.utils.BitmapLoader;

import java.util.List;

/**
 * One-to-one chats: a row per customer with avatar, name, car, last message and time. Tapping a
 * row opens that chat.
 */
public class ConsultChatListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ConsultChatListModel> mList;

	public ConsultChatListAdapter(Context context, List<ConsultChatListModel> list) {
		this.mContext = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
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
		// Ids are positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_consult_chat_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(mList.get(position));
		return convertView;
	}

	private class ViewHolder implements View.OnClickListener {
		private ImageView icon;
		private TextView name, textCarType, content, time;
		private ConsultChatListModel data;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			textCarType = (TextView) view.findViewById(R.id.textCarType);
			content = (TextView) view.findViewById(R.id.content);
			time = (TextView) view.findViewById(R.id.time);
			// The listener is set once per row view and reads the holder's data only when clicked.
			view.setOnClickListener(this);
		}

		public void setData(ConsultChatListModel data) {
			this.data = data;
			BitmapLoader.displayImage(mContext, data.icon, icon);
			name.setText(TextUtils.isEmpty(data.username) ? data.number : data.username);
			// Brand "A" and carname "B" give "A B"; carname alone gives " B", which trim turns
			// into "B"; neither gives an empty line.
			String car = "";
			if (!TextUtils.isEmpty(data.brand)) {
				car += data.brand;
			}
			if (!TextUtils.isEmpty(data.carname)) {
				car += " " + data.carname;
			}
			textCarType.setText(car.trim());
			content.setText(data.content);
			time.setText(data.getTime());
		}

		@Override
		public void onClick(View v) {
			ConsultChatActivity.open(mContext, data);
		}
	}
}
