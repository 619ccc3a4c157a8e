/*
 * Last touch point, starting at the origin, and a scale kept for a MyPageSurfaceView.
 */
package com.dravanix.ui.myControl;

import android.graphics.PointF;

/**
 * 类TouchState.java
 * 
 */
class TouchState
{
	PointF				lastPoint;
	float				scale;

	final MyPageSurfaceView	surfaceView;

	TouchState(MyPageSurfaceView pageSurfaceView)
	{
		surfaceView = pageSurfaceView;
		lastPoint = new PointF();
	}
}
