/*
 * Second click listener tied to an LRNavigationView; its onClick is empty, so clicks have no
 * effect.
 */
package com.dravanix.ui.myControl;

import android.view.View;

/**
 * 类LRNavigationSecondClickListener.java
 * 
 */
class LRNavigationSecondClickListener implements View.OnClickListener
{
	final LRNavigationView navigationView;

	LRNavigationSecondClickListener(LRNavigationView view)
	{
		this.navigationView = view;
	}

	@Override
	public void onClick(View v)
	{
	}
}
