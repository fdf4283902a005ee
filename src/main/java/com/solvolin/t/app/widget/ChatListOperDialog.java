/*
 * A popup offering copy and delete actions for a chat item, which reports the chosen action as an
 * int code to an OnOperListening. show picks the visible actions from bit flags and places the
 * popup over the anchor view. Any click, including one on the background view, dismisses the
 * popup.
 */
package com.solvolin.t.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solvolin.t.app.R;

/**
 * 聊天列表操作选择弹出框
 */
public class ChatListOperDialog extends PopupWindow implements View.OnClickListener {

	private Context context;
	private OnOperListening onOperListening;
	private View view, textCopy, textDelect, view1;
	private LayoutInflater inflater;

	public ChatListOperDialog(Context context) {
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		view = inflater.inflate( R.layout.dialog_delect_chat, null );
		
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);// 获取焦点,否则无法点击 
		this.setOutsideTouchable(false);// 设置点击外面不让其退出
		this.update();

		// A click on the root view also reaches onClick; it matches no case but still dismisses.
		view.setOnClickListener(this);

		view1 = view.findViewById( R.id.view1 );
		textCopy = view.findViewById( R.id.textCopy );
		textDelect = view.findViewById( R.id.textDelect );
		
		textCopy.setOnClickListener( this );
		textDelect.setOnClickListener(this);
	}

	public void setOnDetectListening( OnOperListening onOperListening) {
		this.onOperListening = onOperListening;
	}

	/**
	 * openType is a bit mask: bit 1 shows copy and bit 2 shows delete, and view1 appears only when
	 * both are set, i.e. openType 3.
	 */
	public void show(View anchor, int onTouchX, int openType) {
		
		view1.setVisibility( openType == 3 ? View.VISIBLE : View.GONE );
		
		textCopy.setVisibility( ( openType & 1 ) == 1 ? View.VISIBLE : View.GONE );
		
		textDelect.setVisibility( ( openType & 2 ) == 2 ? View.VISIBLE : View.GONE );
		
		if (anchor != null) {
			// A y offset of minus the anchor height moves the popup from below the anchor up to
			// the anchor's top edge.
			showAsDropDown(anchor,0, 0-anchor.getHeight());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textCopy:
				if (( onOperListening != null )) {
					// Copy reports 0 and delete reports 1; with no listener set the popup just
					// closes.
					onOperListening.OnOper( 0 );
				}
			break;
			case R.id.textDelect:
				if( ( onOperListening != null ) ){
					onOperListening.OnOper( 1 );
				}
			
			break;
		}
		dismiss();
	}

	public interface OnOperListening {
		void OnOper( int operType );
	}
}
