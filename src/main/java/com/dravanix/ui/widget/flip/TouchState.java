package com.dravanix.ui.widget.flip;

import android.graphics.PointF;

/**
 * The touch point of a FlipPageView in page units, and its pressure.
 */
class TouchState {
	final PointF position = new PointF();
	float pressure;

	final FlipPageView view;

	TouchState(FlipPageView view) {
		this.view = view;
	}
}
