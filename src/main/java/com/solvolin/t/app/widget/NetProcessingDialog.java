/*
 * A full-screen overlay with one line of text, shown while a network operation runs. It wraps a
 * PopupWindow built once in the constructor. setParent must be called before show, and show does
 * nothing until the parent has a non-zero size, or while the overlay is already visible. toggle
 * switches between show and dismiss.
 */
package com.solvolin.t.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.solvolin.t.app.R;

import java.io.IOException;

public class NetProcessingDialog implements View.OnClickListener {

	private PopupWindow mPopupWindow;
	private Context context;
	/**
	 * Text used by show(); show(String) changes only the displayed text, not this field.
	 */
	private String tiptext="请稍候...";
	private TextView textView;
	private View parent;


	public NetProcessingDialog(Context context) {

		this.context = context;
		// The exceptions init declares are caught and only printed.
		try {
			init();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setParent(View parent){
		this.parent = parent;
	}
	
	public void setText(String text){
		this.tiptext = text;
	}

	private void init() throws JsonSyntaxException, IOException {

		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater
				.inflate( R.layout.net_processing_layout, null);
		textView = (TextView) view.findViewById(R.id.text);
		// MATCH_PARENT in both directions and a focusable window make the overlay cover the screen
		// and take input, and with outside touches off the content below cannot be touched.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#80b7bbc2")));
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
	}

	@Override
	public void onClick(View v) {
		
	}


	public void show() {
		textView.setText(tiptext);
		if(parent!=null){
			// A zero size means the parent has not been measured yet; the call is skipped, not
			// retried.
			if(parent.getWidth()>0 && parent.getHeight()>0){
                if (!mPopupWindow.isShowing()) {
                    mPopupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);
                }
			}
		}
	}
	
	public void show(String content) {
		textView.setText(content);
		if(parent!=null){
			if(parent.getWidth()>0 && parent.getHeight()>0){
                if (!mPopupWindow.isShowing()) {
                    mPopupWindow.showAtLocation(parent,Gravity.LEFT,0,0);
                }
			}
		}
	}

	public void dismiss(){
		try {
			// Any exception from dismissing is printed and swallowed, so callers need not guard
			// the call.
			mPopupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void toggle(){
		// Goes through show(), so the text returns to tiptext.
		if(!mPopupWindow.isShowing()){
			show();
		}else{
			dismiss();
		}
	}
}
