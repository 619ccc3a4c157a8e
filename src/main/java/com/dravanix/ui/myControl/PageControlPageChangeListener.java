package com.dravanix.ui.myControl;

import android.support.v4.view.cl;

/**
 * 类PageControlPageChangeListener.java
 * 
 */
class PageControlPageChangeListener implements cl
{
	final MyPageControlView	pageControl;

	PageControlPageChangeListener(MyPageControlView pageControl)
	{
		this.pageControl = pageControl;
	}

	@Override
	public void a(int page)
	{
		// Passes the page number to updateIndicators. The other two callbacks are left empty.
		pageControl.updateIndicators(page);
	}

	@Override
	public void a(int page, float percent, int position)
	{
	}

	@Override
	public void b(int status)
	{
	}
}
