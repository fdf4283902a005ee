/*
 * Holds a list item's SlideView, calling shrinkNow on any non-null one as it is set.
 */
package com.solvolin.Sliding;

public class SlideItem
{

	private SlideView	slideView;

	public void setSlideView(SlideView slideView)
	{
		this.slideView = slideView;
		if (slideView != null)
		{
			slideView.shrinkNow();
		}
	}

	public SlideView getSlideView()
	{
		return slideView;
	}

}
