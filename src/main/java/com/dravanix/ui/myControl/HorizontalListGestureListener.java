/*
 * Turns gestures over a HorizontalListView into list behaviour. Down and fling are handed back to
 * the view. A scroll adds to its nextX offset and requests a new layout. Taps and long presses are
 * matched to the child under the finger and reported to the view's listeners. It reads and writes
 * the view's package fields directly, so it shares the view's state instead of keeping its own.
 */
package com.dravanix.ui.myControl;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 类HorizontalListGestureListener.java
 * 
 */
class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final HorizontalListView listView;

	HorizontalListGestureListener(HorizontalListView horizontalListView)
	{
		this.listView = horizontalListView;
	}

	/**
	 * The view origin and the event both use raw screen coordinates, so the hit test does not
	 * depend on how the parent offsets the child.
	 */
	private boolean isEventInView(MotionEvent e, View view)
	{
		Rect rect = new Rect();
		int[] viewLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		rect.set(viewLocation[0], viewLocation[1], viewLocation[0] + view.getWidth(), viewLocation[1] + view.getHeight());
		return rect.contains((int)e.getRawX(), (int)e.getRawY());
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return listView.handleDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return listView.handleFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		int childCount = listView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = listView.getChildAt(i);
			if (!isEventInView(e, child))
				continue;
			if (listView.itemLongClickListener != null)
			{
				// Child i sits right after leftViewIndex, so with leftViewIndex 4 the third child
				// (i = 2) is reported as position 7.
				listView.itemLongClickListener.onItemLongClick(listView, child, listView.leftViewIndex + 1 + i, listView.adapter.getItemId(i + (listView.leftViewIndex + 1)));
			}
			// Only the first child that contains the press is reported.
			break;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		synchronized (listView)
		{
			// The offset is changed under the view's own lock, and requestLayout then lets the
			// layout pass apply the new nextX.
			listView.nextX += (int)distanceX;
		}
		listView.requestLayout();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		int childCount = listView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = listView.getChildAt(i);
			if (!isEventInView(e, child))
				continue;
			if (listView.itemClickListener != null)
			{
				listView.itemClickListener.onItemClick(listView, child, listView.leftViewIndex + 1 + i, listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
			}
			if (listView.itemSelectedListener != null)
			{
				listView.itemSelectedListener.onItemSelected(listView, child, listView.leftViewIndex + 1 + i, listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
			}
			// A tap reaches both the click listener and the selected listener, each only if it is
			// set.
			break;
		}
		return true;
	}
}
