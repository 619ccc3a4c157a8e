/*
 * Keeps a MyPageControlView's indicators in step with a ViewPager. Each selected page is passed to
 * updateIndicators, while scroll progress and scroll-state changes are ignored.
 */
package com.dravanix.ui.myControl;

import android.support.v4.view.ViewPager;

/**
 * 类PageControlPageChangeListener.java
 * 
 */
class PageControlPageChangeListener implements ViewPager.OnPageChangeListener
{
	final MyPageControlView	pageControl;

	PageControlPageChangeListener(MyPageControlView pageControl)
	{
		this.pageControl = pageControl;
	}

	@Override
	public void onPageSelected(int page)
	{
		pageControl.updateIndicators(page);
	}

	@Override
	public void onPageScrolled(int page, float percent, int position)
	{
	}

	@Override
	public void onPageScrollStateChanged(int status)
	{
	}
}
