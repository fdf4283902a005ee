/*
 * Keeps one pending marker, set by push messages and cleared by any tap, and copies it onto the
 * marker view whenever that view exists. A new-reply push also records the question and reply ids,
 * and a later push replaces an earlier one. A tap on a reply marker opens that question's detail;
 * every other tap opens the owners' question list.
 */
package com.solvolin.t.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolin.t.app.OwnerQuestionActivity;
import com.solvolin.t.app.QuestionDetailActivity;
import com.solvolin.t.app.R;
import com.solvolin.t.app.model.PushDataModel;

/**
 * 会养车: the technician's question hub. One entry, 我能解决的问题, opens the owners' questions. A
 * new-question or new-reply push puts a marker on it; tapping the marker of a new reply opens that
 * question.
 */
public class MainPageFragment extends BasePageFragment implements View.OnClickListener {

	public static BasePageFragment newInstance() {
		MainPageFragment fragment = new MainPageFragment();
		return fragment;
	}

	private TextView textNewMark;
	/**
	 * The marker text to show, or null for none. Kept here because a push may arrive before the
	 * view exists.
	 */
	private String markText;
	private boolean markIsReply;
	private long questionId;
	private long currentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_page, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		textNewMark = (TextView) view.findViewById(R.id.textNewMark);
		view.findViewById(R.id.textMyQuestion).setOnClickListener(this);
		textNewMark.setOnClickListener(this);
		showMark();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view reference makes showMark skip the UI while there is no view. markText
		// is kept, and onViewCreated shows it again.
		textNewMark = null;
	}

	@Override
	public void onReceivePushMsg(PushDataModel model) {
		if (model == null || model.custom_content == null) {
			return;
		}
		// Any other push type returns before showMark and leaves the current marker unchanged.
		switch (model.getType()) {
		case PushDataModel.PUSH_TYPE_NEW_QUESTION:
			markText = "有新的问题";
			markIsReply = false;
			break;
		case PushDataModel.PUSH_TYPE_NEW_REPLY:
			markText = "有新的回复";
			markIsReply = true;
			questionId = model.custom_content.questionId;
			currentId = model.custom_content.currentId;
			break;
		default:
			return;
		}
		showMark();
	}

	private void showMark() {
		if (textNewMark == null) {
			return;
		}
		if (markText == null) {
			textNewMark.setVisibility(View.GONE);
		} else {
			textNewMark.setText(markText);
			textNewMark.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// This is decided before the marker is cleared, because clearing resets markIsReply. A tap
		// on the entry itself always opens the list, even while a reply marker is shown.
		boolean openReply = v.getId() == R.id.textNewMark && markIsReply;
		markText = null;
		markIsReply = false;
		showMark();
		if (openReply) {
			QuestionDetailActivity.open(getActivity(), questionId, false, (int) currentId);
		} else {
			OwnerQuestionActivity.open(getActivity());
		}
	}
}
