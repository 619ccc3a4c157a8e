package com.dravanix.ui.myControl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The desk's pager: a ViewPager that keeps the page count and the current page its footer shows.
 */
public class MyViewPager extends ViewPager {

	private int pagerCount;
	private int currentIndex;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setpagerCount(int count) {
		pagerCount = count;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}
}
