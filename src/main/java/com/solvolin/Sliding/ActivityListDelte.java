package com.solvolin.Sliding;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cheshang8.library.R;

public class ActivityListDelte extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener
{
	private static final String	TAG					= "MainActivity";
	private ListView			mListView;
	private SlideView			mLastSlideViewWithStatusOn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView()
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onClick(View v)
	{
		final int id = v.getId();
		if (id == R.id.layoutDelete)
		{
		}
	}

	private int		x;
	private int		y;
	private boolean	onItemClick	= false;

	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		switch (ev.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			x = (int) ev.getX();
			y = (int) ev.getY();
			// Each gesture starts afresh: not yet a swipe, and no slide row until one is touched.
			onItemClick = false;
			mFocusedItemView = null;
			int pos = mListView.pointToPosition(x, y);
			if (pos != ListView.INVALID_POSITION)
			{
				Object item = mListView.getItemAtPosition(pos);
				SlideItem data;
				if (item instanceof SlideItem)
				{
					// 仅处理侧滑Item
					data = (SlideItem) item;
					// The touched slide row is remembered, and every later event of the gesture is
					// forwarded to it.
					mFocusedItemView = data.getSlideView();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			int dx = (int) ev.getX();
			// dx holds the current X, not a distance; dy is the vertical distance from
			// ACTION_DOWN.
			int dy = y - (int) ev.getY();

			int dxx = Math.abs(x - dx);
			int dyy = Math.abs(dy);

			// A drag over 30 px that is wider than it is tall counts as a swipe; from then until
			// the next ACTION_DOWN onTouch returns true.
			if (dxx > 30 && dxx > dyy)
				onItemClick = true;

			break;

		}

		if (mFocusedItemView != null)
		{
			mFocusedItemView.onRequireTouchEvent(ev);
		}
		return onItemClick ? true : super.onTouchEvent(ev);
	}

	private SlideView	mFocusedItemView;
}
