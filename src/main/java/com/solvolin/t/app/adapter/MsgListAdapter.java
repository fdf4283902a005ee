/*
 * Binds message records to recycled rows, with a holder that caches the four text views so each
 * getView only sets text. The list is held by reference, not copied, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolin.t.app.R;

import java.util.List;

/**
 * System messages: a row per message with title, text, sender and time.
 */
public class MsgListAdapter extends BaseAdapter {

	/**
	 * One system message; MsgDetailActivity receives it as Gson JSON.
	 */
	public static class Model {
		/**
		 * Fields are serialized by name, so renaming one changes its JSON key.
		 */
		public String id;
		public String title;
		public String desc;
		public String from;
		public String time;
	}

	private LayoutInflater inflater;
	private List<Model> list;

	public MsgListAdapter(Context context, List<Model> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// Ids are positions, not message ids, and they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_msg, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row keeps nothing from its previous
		// message, and a null field shows as empty text.
		Model model = list.get(position);
		holder.title.setText(model.title);
		holder.desc.setText(model.desc);
		holder.from.setText(model.from);
		holder.time.setText(model.time);
		return convertView;
	}

	private class ViewHolder {
		private TextView title, desc, from, time;

		public ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			desc = (TextView) view.findViewById(R.id.desc);
			from = (TextView) view.findViewById(R.id.from);
			time = (TextView) view.findViewById(R.id.time);
		}
	}
}
