/*
 * Shows the current GlobalUser's portrait, name, points and reply count. One click handler
 * switches on the view id to send each entry row to its screen. Views are looked up once in
 * onViewCreated, and the user data is written in onResume, so data updated while another screen
 * was open shows on return. Adding an entry needs both a listener in onViewCreated and a case in
 * onClick; an id with no case does nothing.
 */
package com.solvolin.t.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.t.app.AccountMsgActivity;
import com.solvolin.t.app.MessageCentreActivity;
import com.solvolin.t.app.MoreActivity;
import com.solvolin.t.app.MsgListActivity;
import com.solvolin.t.app.MyOrderListActivity;
import com.solvolin.t.app.MyReplyListActivity;
import com.solvolin.t.app.R;
import com.solvolin.t.app.TechHomePageActivity;
import com.solvolin.t.app.activity.ConsultChatListActivity;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.GlobalUser;

/**
 * 个人空间: the user's portrait, name, points and reply count, refreshed on every resume, and the
 * entries to the profile, account, messages, replies, orders, chats and settings screens.
 */
public class MyZoneFragment extends BasePageFragment implements View.OnClickListener {

	public static BasePageFragment newInstance() {
		MyZoneFragment fragment = new MyZoneFragment();
		return fragment;
	}

	private ImageView imgPortrait;
	private TextView textName;
	private TextView textCoin;
	private TextView textReplyNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_zone, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imgPortrait = (ImageView) view.findViewById(R.id.imgPortrait);
		textName = (TextView) view.findViewById(R.id.textName);
		textCoin = (TextView) view.findViewById(R.id.textCoin);
		textReplyNum = (TextView) view.findViewById(R.id.textReplyNum);

		view.findViewById(R.id.textTechHome).setOnClickListener(this);
		view.findViewById(R.id.textAccount).setOnClickListener(this);
		view.findViewById(R.id.textMessageCentre).setOnClickListener(this);
		view.findViewById(R.id.textMsgList).setOnClickListener(this);
		view.findViewById(R.id.textMyReply).setOnClickListener(this);
		view.findViewById(R.id.textOrderList).setOnClickListener(this);
		view.findViewById(R.id.textChatList).setOnClickListener(this);
		view.findViewById(R.id.textMore).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume always follows onViewCreated, so the views showUser writes to have already been
		// found.
		showUser();
	}

	private void showUser() {
		// Read again on every call rather than kept in a field.
		GlobalUser user = GlobalUser.getUser();
		// An empty portrait url skips the load and leaves whatever image the view already has.
		if (!TextUtils.isEmpty(user.getPortrait())) {
			BitmapLoader.displayImage(getActivity(), user.getPortrait(), imgPortrait);
		}
		textName.setText(user.getName());
		// The coin value is appended after its label as it is. A null reply count shows as 0
		// rather than as the text null.
		textCoin.setText("积分：" + user.getCoin());
		textReplyNum.setText("回复：" + (user.getReplyNum() == null ? "0" : user.getReplyNum()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTechHome:
			TechHomePageActivity.open(getActivity());
			break;
		case R.id.textAccount:
			AccountMsgActivity.open(getActivity());
			break;
		case R.id.textMessageCentre:
			MessageCentreActivity.open(getActivity());
			break;
		case R.id.textMsgList:
			MsgListActivity.open(getActivity());
			break;
		case R.id.textMyReply:
			MyReplyListActivity.open(getActivity());
			break;
		case R.id.textOrderList:
			MyOrderListActivity.open(getActivity());
			break;
		case R.id.textChatList:
			ConsultChatListActivity.open(getActivity());
			break;
		case R.id.textMore:
			MoreActivity.open(getActivity());
			break;
		}
	}
}
