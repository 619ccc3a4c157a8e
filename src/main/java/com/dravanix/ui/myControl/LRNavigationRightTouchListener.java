/*
 * Touch handler for the right arrow of an LRNavigationView. A press shows the focused image, and a
 * release restores the normal image and moves right through handleArrowKey. Returning false leaves
 * the event unconsumed for the view's own handling.
 */
package com.dravanix.ui.myControl;

import android.view.MotionEvent;
import android.view.View;

import com.dravanix.R;

/**
 * 类LRNavigationRightTouchListener.java
 * 
 */
class LRNavigationRightTouchListener implements View.OnTouchListener
{
	final LRNavigationView navigationView;

	LRNavigationRightTouchListener(LRNavigationView view)
	{
		this.navigationView = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			navigationView.rightImage.setImageResource(R.drawable.right_focus);
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			navigationView.rightImage.setImageResource(R.drawable.right);
			navigationView.handleArrowKey(View.FOCUS_RIGHT);
		}
		return false;
	}
}
