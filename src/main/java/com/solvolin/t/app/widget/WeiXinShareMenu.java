/*
 * Full-screen popup menu with two share entries and a cancel entry. A tap on a share entry reports
 * a choice number to an optional listener, and any of the three entries then closes the popup.
 * showPopupWindow toggles it open below an anchor view, or shut.
 */
package com.solvolin.t.app.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solvolin.t.app.R;

public class WeiXinShareMenu extends PopupWindow implements View.OnClickListener{

    private Context context;
    private View conentView;
	private OnShareItemClickListener onItemClickListener;
	
    public WeiXinShareMenu(Activity context){
        this.conentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_wei_xin_share, null);
        int h=context.getWindowManager().getDefaultDisplay().getHeight();
        int w=context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and touchable outside, so the popup takes key input and a touch outside its
        // window can dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();
        initView();
    }
    
    private void initView() {
    	conentView.findViewById(R.id.textShareAction).setOnClickListener(this);
    	conentView.findViewById(R.id.textShareToWeixin).setOnClickListener(this);
    	conentView.findViewById(R.id.textShareCancel).setOnClickListener(this);
	}

	public void showPopupWindow(View parent) {
        // A call while the popup is showing closes it instead of opening it again.
        if (!isShowing()) {
            this.showAsDropDown(parent);
        } else {
            this.dismiss();
        }
    }

	@Override
	public void onClick(View v) {
		// The share action entry reports 0 and the other share entry reports 1; cancel reports
		// nothing.
		switch (v.getId()) {
		case R.id.textShareToWeixin:
			onShareItem(1);
			break;
		case R.id.textShareAction:
			onShareItem(0);
			break;
		case R.id.textShareCancel:
			
			break;
		default:
			break;
		}
		// All three registered entries reach this line, so each tap closes the popup.
		dismiss();
	}
	
    public void setOnItemClickListener(OnShareItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

    private void onShareItem(int pos){
    	// With no listener set, the choice is dropped.
    	if(onItemClickListener!=null){
    		onItemClickListener.onItemClick(pos);
    	}
    }
    
	public interface OnShareItemClickListener{
    	void onItemClick(int pos);
    }
}
