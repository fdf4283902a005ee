/*
 * Shows one message that arrives as JSON and toggles a small action menu. open puts the serialized
 * message under the "item" extra. onCreate parses it back with Gson into MsgListAdapter.Model and
 * fills the four text views from its fields.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.adapter.MsgListAdapter;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * item must be the JSON form of MsgListAdapter.Model, as MsgListActivity builds it.
	 */
	public static void open(Context context, String item) {
		Intent intent = new Intent(context, MsgDetailActivity.class);
		intent.putExtra("item", item);
		context.startActivity(intent);
	}

	View menu;
	TextView title, desc, from, time;
	MsgListAdapter.Model item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail_layout);

		menu = findViewById(R.id.menu);
		findViewById(R.id.more_menu).setOnClickListener(this);
		findViewById(R.id.del).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.mask).setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		desc  = (TextView) findViewById(R.id.desc);
		from  = (TextView) findViewById(R.id.from);
		time  = (TextView) findViewById(R.id.time);

		String gstr = getIntent().getStringExtra("item");
		Gson gson = new Gson();
		// With no extra the string is null and Gson returns null, so the views keep their layout
		// text.
		item = gson.fromJson(gstr, new TypeToken<MsgListAdapter.Model>() {
		}.getType());
		if (item != null) {
			title.setText(item.title);
			desc.setText(item.desc);
			from.setText(item.from);
			time.setText(item.time);
		}
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onClick(View v) {
		// more_menu shows the menu; cancel and del both hide it again.
		switch (v.getId()) {
			case R.id.cancel:
				menu.setVisibility(View.GONE);
				break;
			case R.id.more_menu:
				menu.setVisibility(View.VISIBLE);
				break;
			case R.id.del:
				menu.setVisibility(View.GONE);
				break;
		}
	}
}
