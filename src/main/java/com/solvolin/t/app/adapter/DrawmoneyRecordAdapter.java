/*
 * Binds withdrawal and income records to list rows. getView reuses a row's ViewHolder, and setData
 * picks the operation label and status text from the record's remark and status codes.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.network.data.DrawmoneyRecordData;

import java.util.List;

public class DrawmoneyRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DrawmoneyRecordData> list;
	private Context context;

	public DrawmoneyRecordAdapter(Context context, List<DrawmoneyRecordData> list) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the root layout parameters from the XML are not applied.
			convertView = inflater.inflate(R.layout.listitem_draw_money_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DrawmoneyRecordData data = list.get(position);
		holder.setData(data);
		return convertView;
	}

	public class ViewHolder {

		private TextView textOper, textMoney, textTime, textContent;
		private DrawmoneyRecordData data;

		public ViewHolder(View convertView) {
			textOper = (TextView) convertView.findViewById(R.id.textOper);
			textMoney = (TextView) convertView.findViewById(R.id.textMoney);
			textTime = (TextView) convertView.findViewById(R.id.textTime);
			textContent = (TextView) convertView.findViewById(R.id.textContent);
		}

		public void setData(DrawmoneyRecordData data2) {
			data = data2;
			// A remark of 1 is shown as income. Any other remark is shown as a withdrawal.
			textOper.setText(data.remark == 1?"收入":"提现");
			// The amount is followed by the yuan unit.
			textMoney.setText(data.getMoney() + "元");
			textTime.setText(data.createtime);
			// For income the status reads "credited". For a withdrawal, status 3 reads as
			// succeeded and any other status as still under review.
			textContent.setText(data.remark == 1 ? "已入账" : (data.status == 3 ? "提现成功" : "提现正在审核中..."));
		}

	}

}
