/*
 * Supplies the menu-grid cells: each bound cell shows an item's title and icon, then slides up
 * into place in a staggered entrance animation. A Holder is made once per inflated cell and kept
 * as the view's tag. It waits for layout, runs the animation, switches the icon's scale type while
 * pressed, and passes cell clicks to the shared OnClickMenuListener with the item at its last
 * bound position.
 */
package com.ralnonex.blurredgridmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cheshang8.library.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class GridMenuAdapter extends ArrayAdapter<MenuItem>
{

	private LayoutInflater							mInflater;

	/**
	 * Set by setOnClickMenuListener; while it is null, cell clicks are ignored.
	 */
	private OnClickMenuListener	mOnClickMenuListener;

	Random random = new Random();

	public GridMenuAdapter(Context context)
	{
		super(context, 0);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setOnClickMenuListener(OnClickMenuListener l)
	{
		mOnClickMenuListener = l;
	}

	/**
	 * Reuses the recycled cell's Holder when there is one, and asks for the entrance animation
	 * again on every bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder viewHolder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_grid_menu, null, false);
			viewHolder = new Holder(convertView);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (Holder) convertView.getTag();
		}

		viewHolder.menuTitle.setText(getItem(position).title);
		viewHolder.menuIcon.setImageResource(getItem(position).icon);
		viewHolder.setStartAnim(position);
		return convertView;
	}

	public class Holder implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, View.OnClickListener, View.OnTouchListener
	{
		public Holder(View convertView)
		{
			this.convertView = convertView;
			convertView.setOnClickListener(this);
			convertView.setOnTouchListener(this);
			menuTitle = (TextView) convertView.findViewById(R.id.item_grid_title);
			menuIcon = (SquaredImageView) convertView.findViewById(R.id.item_grid_icon);
		}

		private TextView menuTitle;
		private SquaredImageView menuIcon;
		private View convertView;
		/**
		 * Position from the latest bind; it sets the animation delay and decides which item a
		 * click reports.
		 */
		private int idx;
		/**
		 * True while an entrance animation runs, so a rebind during it does not start a second
		 * one.
		 */
		private boolean isRuning = false;

		// 等待布局完成（高度不为 0）后再开始入场动画
		private void setStartAnim(final int pos)
		{
			idx = pos;
			convertView.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (convertView.getHeight() == 0)
					{
						// Height 0 means the cell is not laid out yet, so the check is repeated
						// every 10 ms.
						convertView.postDelayed(this, 10);
					}
					else
					{
						runing();
					}
				}

			}, 10);
		}

		private void runing()
		{
			// Staggers the cells by position: position 0 starts at once, position 3 after 150 ms.
			convertView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setAnim();
				}

			}, idx * 50);
		}

		private void setAnim()
		{
			if (isRuning == false)
			{
				isRuning = true;
				float y = convertView.getY();
				ValueAnimator animator = new ValueAnimator();
				// Moves from 600 px below the resting Y, overshoots 50 px above it, then settles;
				// e.g. resting at 200 gives 800 → 150 → 200 over 500 ms.
				animator.setFloatValues(y + 600, y - 50, y);
				animator.setDuration(500);
				animator.addUpdateListener(this);
				animator.addListener(this);
				animator.start();
			}
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation)
		{
			convertView.setY((Float) animation.getAnimatedValue());
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{

		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			isRuning = false;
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
		public void onClick(View v)
		{
			if (mOnClickMenuListener != null)
			{
				MenuItem item = getItem(idx);
				mOnClickMenuListener.onClickMenu(item);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// The icon uses FIT_CENTER while pressed and goes back to CENTER on release or
				// cancel.
				menuIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MASK:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				menuIcon.setScaleType(ImageView.ScaleType.CENTER);
				break;

			}
			// Returning false leaves the event unconsumed, so the cell's click listener still
			// fires.
			return false;
		}

	}
}
