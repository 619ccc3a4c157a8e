/*
 * Touch handler for the left arrow of an LRNavigationView. A press shows the focused arrow image,
 * and a release restores the normal image and moves left through handleArrowKey. Returning false
 * leaves the event unconsumed, so the view still handles it.
 */
package com.dravanix.ui.myControl;

import android.view.MotionEvent;
import android.view.View;

import com.dravanix.R;

/**
 * 类LRNavigationLeftTouchListener.java
 * 
 */
class LRNavigationLeftTouchListener implements View.OnTouchListener
{
	final LRNavigationView navigationView;

	LRNavigationLeftTouchListener(LRNavigationView view)
	{
		this.navigationView = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			navigationView.leftImage.setImageResource(R.drawable.left_focus);
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			navigationView.leftImage.setImageResource(R.drawable.left);
			navigationView.handleArrowKey(View.FOCUS_LEFT);
		}
		return false;
	}
}
