/*
 * Shows the details of a single technician order. open() turns the order into JSON and passes it
 * as an intent extra; onCreate parses it back. The inner ViewHolder looks up the views and fills
 * them from the order, its consumer and its car type.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.t.app.model.CarType;
import com.solvolin.t.app.model.Consumer;
import com.solvolin.t.app.model.TechnicianOrder;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;

/**
 * 技师预约单详情
 * 
 */
public class TechnicianOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	public static void open(Context context, TechnicianOrder order) {
		Intent intent = new Intent(context, TechnicianOrderDetailActivity.class);
		// Passing the order as a JSON string means the model needs no Parcelable support; order
		// must be non-null here or toJson() throws.
		intent.putExtra("order", order.toJson());
		context.startActivity(intent);
	}

	private TechnicianOrder mOrder;
	private ViewHolder mHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technician_order_detail);
		String orderJson = getIntent().getStringExtra("order");
		// If parsing yields null, setData skips everything and the views keep their layout
		// defaults.
		mOrder = TechnicianOrder.fromJson(orderJson, TechnicianOrder.class);
		mHolder = new ViewHolder();
		mHolder.setData(this, mOrder);
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	/**
	 * This is a non-static inner class so it can call the activity's findViewById, and it must be
	 * built after setContentView.
	 */
	private class ViewHolder {
		public TextView orderdate;
		public TextView no;
		public TextView status;
		public ImageView img;
		public TextView info;
		public TextView name;
		public TextView distance;
		public TextView message;

		public ViewHolder() {
			orderdate = (TextView) findViewById(R.id.orderdate);
			no = (TextView) findViewById(R.id.no);
			status = (TextView) findViewById(R.id.status);
			img = (ImageView) findViewById(R.id.img);
			info = (TextView) findViewById(R.id.info);
			name = (TextView) findViewById(R.id.name);
			distance = (TextView) findViewById(R.id.distance);
			message = (TextView) findViewById(R.id.message);
		}

		public void setData(Context context, TechnicianOrder order) {
			if (order != null) {
				orderdate.setText(OtherUtils.formatDateShowYear(order.createTime));
				no.setText(order.technicianOrderCode);
				status.setText(order.getStatus());
				status.setTextColor(order.getStatusColor());
				Consumer consumer = order.consumer;
				// With no consumer, the avatar and name views are left as they are.
				if (consumer != null) {
					BitmapLoader.displayImage(context, consumer.icon, img);
					name.setText(consumer.userName);
				}
				CarType carType = order.carType;
				if (carType != null) {
					//xxxx 牌 xxxx系列 x.xT x自动
					String c = "";
					if (!TextUtils.isEmpty(carType.brandName)) {
						c = c + carType.brandName;
					}
					if (!TextUtils.isEmpty(carType.seriesName)) {
						c = c + carType.seriesName;
					}
					if (!TextUtils.isEmpty(carType.title)) {
						c = c + carType.title;
					}
					if (TextUtils.isEmpty(c)) {
						c = "无";
					}
					info.setText(c);
				}

				distance.setText(order.carKm + "公里");
				message.setText(order.message);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

}
