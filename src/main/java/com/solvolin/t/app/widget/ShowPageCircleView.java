/*
 * Compound view that shows a current page number and a total page count in two text views,
 * inflated from one layout into itself.
 */
package com.solvolin.t.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolin.t.app.R;

public class ShowPageCircleView extends LinearLayout{

	private Context context;
	private TextView textNowPage;
    private TextView textTotalPage;
    
	public ShowPageCircleView(Context context) {
		this(context,null);
	}

	public ShowPageCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private void initView(){
		View view=LayoutInflater.from(context).inflate(R.layout.view_showpage_circle, this);
		textNowPage=(TextView)view.findViewById(R.id.textNowPage);
		textTotalPage=(TextView)view.findViewById(R.id.textTotalPage);
	}
	
	public void setTotalPage(int totalPage) {
		// Concatenating with an empty string turns the number into text; setText with a bare int
		// would look it up as a string resource ID instead.
		textTotalPage.setText(totalPage+"");
	}
	
	public void setNowPage(int nowPage) {
		textNowPage.setText(nowPage+"");
	}

}
