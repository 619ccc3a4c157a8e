/*
 * Click listener tied to an LRNavigationView; its onClick body is empty, so clicks do nothing.
 */
package com.dravanix.ui.myControl;

import android.view.View;

/**
 * 类LRNavigationFirstClickListener.java
 * 
 */
class LRNavigationFirstClickListener implements View.OnClickListener
{
	final LRNavigationView navigationView;

	LRNavigationFirstClickListener(LRNavigationView view)
	{
		this.navigationView = view;
	}

	@Override
	public void onClick(View v)
	{
	}
}
