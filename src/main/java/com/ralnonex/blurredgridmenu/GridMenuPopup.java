/*
 * Shows a full-screen popup that holds a menu grid over a blurred copy of a given bitmap, and
 * slides the grid up out of view before dismissing. setMenu feeds the menu list into a
 * GridMenuAdapter, which shares this popup's listener. Closing goes through onClick, reached by a
 * tap on the root view, by dismissStart, or by a short tap on the grid. When the slide ends, the
 * listener gets onClickMenu(null), the grid's Y is restored and the window is dismissed.
 */
package com.ralnonex.blurredgridmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cheshang8.library.R;
import com.solvolin.utils.FastBlur;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class GridMenuPopup extends PopupWindow implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, View.OnTouchListener
{

	private GridMenuAdapter							mGridMenuAdapter;

	private OnClickMenuListener	mOnClickMenuListener;

	private View					view;

	private Context					context;

	private ImageView				blurringView;

	private GridView				gridView;

	private List<MenuItem>			mMenus	= new ArrayList<MenuItem>();

	public GridMenuPopup(Context context)
	{
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.fragment_grid_menu, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		update();

		initView();
		// Taps on the root view start the closing slide.
		view.setOnClickListener(this);
	}

	public void setIcon(int resId)
	{
		ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView1.setImageResource(resId);
	}

	public static GridMenuPopup newInstance(Context context)
	{
		return new GridMenuPopup(context);
	}

	public void setOnClickMenuListener(OnClickMenuListener l)
	{
		this.mOnClickMenuListener = l;
		// initView has already built the adapter, so it gets the same listener for item clicks.
		mGridMenuAdapter.setOnClickMenuListener(l);
	}

	/**
	 * Turns false after the first failed blur; from then on show skips blurring for this popup.
	 */
	private boolean	canBlur	= true;

	private void initView()
	{
		mGridMenuAdapter = new GridMenuAdapter(context);
		blurringView = (ImageView) view.findViewById(R.id.blurring_view);
		gridView = (GridView) view.findViewById(R.id.menu_grid_view);
		mGridMenuAdapter.addAll(mMenus);
		gridView.setAdapter(mGridMenuAdapter);
		gridView.setOnTouchListener(this);
	}

	public void show(View v, Bitmap bitmap)
	{
		// A null anchor skips both the blur and the showing.
		if (v != null)
		{
			// A failed blur is swallowed so the popup still opens, only without the blurred
			// background.
			if (canBlur)
			{
				try
				{
					blur(bitmap, blurringView);
				}
				catch (Exception e)
				{
					canBlur = false;
				}
			}
			super.showAsDropDown(v, 0, 0);
		}
	}

	private View	anchor;

	public void setPerent(View v)
	{
		anchor = v;
	}

	public void show(Bitmap bitmap)
	{
		// Uses the anchor from setPerent; if none was set, nothing is shown.
		show(anchor, bitmap);
	}

	public void setMenu(List<MenuItem> menus)
	{
		this.mMenus = menus;
		int size = menus.size();
		// Columns change only for exact counts: 4 items give 2 columns (4 / 2.0 == 2) and 9 give 3
		// (9 / 3.0 == 3); any other size keeps the grid's current setting.
		if (size > 2)
		{
			if (size / 2.0 == 2)
			{
				gridView.setNumColumns(2);
			}
			else if (size / 3.0 == 3)
			{
				gridView.setNumColumns(3);
			}
		}
		mGridMenuAdapter.clear();
		mGridMenuAdapter.addAll(menus);
		mGridMenuAdapter.notifyDataSetChanged();
	}

	private void blur(Bitmap bkg, ImageView view)
	{
		float radius = 15;
		Bitmap overlay = FastBlur.doBlurOfRenderScript(context, bkg, radius);
		view.setImageBitmap(overlay);
	}

	public void dismissStart()
	{
		onClick(null);
	}

	private float y;

	private boolean	isClosing	= false;

	/**
	 * 将菜单向上滑出，动画结束后关闭弹窗
	 */
	@Override
	public void onClick(View v)
	{
		// A tap while the menu is already sliding out starts nothing more.
		if (isClosing)
		{
			return;
		}
		isClosing = true;
		// The starting Y is kept so onAnimationEnd can put the grid back for the next show.
		y = gridView.getY();
		ValueAnimator animator = new ValueAnimator();
		// Ends with the grid moved up by its full height, so its bottom edge sits at the parent's
		// top.
		animator.setFloatValues(y, -gridView.getHeight());
		animator.setDuration(300);
		animator.addUpdateListener(this);
		animator.addListener(this);
		animator.start();
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{

	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		if (mOnClickMenuListener != null)
		{
			// A null item signals that the menu closed.
			mOnClickMenuListener.onClickMenu(null);
		}
		gridView.setY(y);
		isClosing = false;
		dismiss();
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		gridView.setY((Float) animation.getAnimatedValue());
	}

	private float	x;

	private float	y2;

	private boolean	isOut	= false;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y2 = event.getY();
			isOut = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float xx = event.getX();
			float yy = event.getY();
			// Movement over 30 px on either axis makes the gesture a drag, so ACTION_UP will not
			// close the menu.
			if (Math.abs(x - xx) > 30 || Math.abs(y2 - yy) > 30)
			{
				isOut = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isOut)
			{
				dismissStart();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_MASK:
			break;
		}
		// Returns false so the grid still handles the touch itself.
		return false;
	}

}
