/*
 * Turns a list of TechnicianOrder objects into rows. Each row has a ViewHolder that finds its
 * views once and is refilled from one order on every bind. The order supplies its own status text
 * and colour, while the holder builds the car description and the distance text itself. The list
 * is kept by reference and read on each getCount and getView, so the caller edits it and then
 * notifies the adapter.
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
import com.solvolin.t.app.model.CarType;
import com.solvolin.t.app.model.TechnicianOrder;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;

import java.util.List;

/**
 * Booking orders: a row per order with date, code, coloured status, customer, car and message.
 * Row taps are handled by the list's item listener.
 */
public class TechnicianOrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TechnicianOrder> mList;

	public TechnicianOrderListAdapter(Context mContext, List<TechnicianOrder> mList, itemAction mAction) {
		this.mContext = mContext;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_technician_order, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder rewrites every view on each bind, so nothing shown for an earlier order
		// survives in a recycled row.
		holder.setData(mList.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView orderdate, no, status, name, info, distance, message;
		private ImageView img;

		public ViewHolder(View view) {
			orderdate = (TextView) view.findViewById(R.id.orderdate);
			no = (TextView) view.findViewById(R.id.no);
			status = (TextView) view.findViewById(R.id.status);
			img = (ImageView) view.findViewById(R.id.img);
			name = (TextView) view.findViewById(R.id.name);
			info = (TextView) view.findViewById(R.id.info);
			distance = (TextView) view.findViewById(R.id.distance);
			message = (TextView) view.findViewById(R.id.message);
		}

		public void setData(TechnicianOrder order) {
			orderdate.setText(OtherUtils.formatDateShowYear(order.createTime));
			no.setText(order.technicianOrderCode);
			status.setText(order.getStatus());
			status.setTextColor(order.getStatusColor());
			// Without a consumer the image and name are cleared explicitly, because the row may be
			// recycled from an order that had one.
			if (order.consumer != null) {
				BitmapLoader.displayImage(mContext, order.consumer.icon, img);
				name.setText(order.consumer.userName);
			} else {
				img.setImageBitmap(null);
				name.setText("");
			}
			// Brand, series and model title are joined with no separator, skipping empty parts.
			// For example brand "A", an empty series and title "B" give "AB"; a null car type, or
			// all parts empty, falls back to 无.
			String c = "";
			CarType carType = order.carType;
			if (carType != null) {
				if (!TextUtils.isEmpty(carType.brandName)) {
					c = c + carType.brandName;
				}
				if (!TextUtils.isEmpty(carType.seriesName)) {
					c = c + carType.seriesName;
				}
				if (!TextUtils.isEmpty(carType.title)) {
					c = c + carType.title;
				}
			}
			if (TextUtils.isEmpty(c)) {
				c = "无";
			}
			info.setText(c);
			distance.setText(order.carKm + "公里");
			message.setText(order.message);
		}
	}

	public interface itemAction {
		public void onAction(long order_id);
	}
}
