/*
 * Lists test entries and, on a tap, sets login or verification state before opening the login or
 * verification-result screen. onCreate fills arrayList through initListData and shows it with an
 * ArrayAdapter. onListItemClick maps the tapped position to those cases.
 */
package com.solvolin.t.app;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvolin.t.app.utils.Preferences;

import java.util.ArrayList;

/**
 * 用于测试的布局
 * */
public class MyTestActivity extends ListActivity {
	public static void open(Context context) {
		Intent intent = new Intent(context, MyTestActivity.class);
		context.startActivity(intent);
	}

	private ArrayList<String> arrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initListData();
		
		// 使用ArrayAdapter将ArrayList中的数据显示在界面上
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyTestActivity.this, android.R.layout.simple_list_item_1, arrayList);

		setListAdapter(adapter);
	}

	private void initListData() {
		// The first entry is only a heading; because the click handler subtracts one, it matches
		// no case.
		arrayList.add("====测试界面====");
		arrayList.add("登录页");
		arrayList.add("认证结果-成功");
		arrayList.add("认证结果-失败");
		arrayList.add("认证结果-等待");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 1, "登录页", becomes case 0; position 0 becomes -1 and falls to default.
		int i = position - 1;
		switch (i) {
		case 0: //登录
			App.setIsLogin(false);
			LoginActivity.open(MyTestActivity.this);
			break;

		case 1: //认证结果-成功
			// Each result case stores a different pass value and then opens TechIdentRetActivity
			// with this class's name.
			Preferences.setHasPass(6);
			TechIdentRetActivity.open(MyTestActivity.this, getClass().getName());
			break;
		case 2: //认证结果-失败
			Preferences.setHasPass(3);
			Preferences.setHasPassText("您的头像有误");
			TechIdentRetActivity.open(MyTestActivity.this, getClass().getName());
			break;
		case 3: //认证结果-等待
			Preferences.setHasPass(5);
			TechIdentRetActivity.open(MyTestActivity.this, getClass().getName());
			break;

		default:
			break;
		}

	}
}
