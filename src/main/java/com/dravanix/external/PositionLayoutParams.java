package com.dravanix.external;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Layout parameters that put a view at a pixel position from the top-left corner of its
 * FrameLayout.
 */
public class PositionLayoutParams extends FrameLayout.LayoutParams {

	/** The position counts from the parent's corner, not from the view's place in the layout. */
	public boolean absolute;

	public PositionLayoutParams(int width, int height) {
		super(width, height, Gravity.LEFT | Gravity.TOP);
	}

	public void setPositionX(int x) {
		leftMargin = x;
	}

	public void setPositionY(int y) {
		topMargin = y;
	}
}
