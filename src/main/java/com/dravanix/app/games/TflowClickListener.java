/*
 * Resets TflowView's scroll offset on each click and advances its direction through a fixed cycle.
 */
package com.dravanix.app.games;

import android.view.View;

class TflowClickListener implements View.OnClickListener {
	final TflowView view;

	TflowClickListener(TflowView v) {
		view=v;
	}

	// cycles the flow direction: -1 -> -2 -> 1 -> 2 -> 0 (stopped) -> -1
	@Override
	public void onClick(View v) {
		TflowView flow=(TflowView) v;
		flow.offset=0;
		if(-1==flow.direction)
			flow.direction=-2;
		else if(-2==flow.direction)
			flow.direction=1;
		else if(1==flow.direction)
			flow.direction=2;
		else if(2==flow.direction){
			// Stopping and restarting both need an invalidate, because onDraw is what cancels or
			// reposts the tick task.
			flow.direction=0;
			flow.postInvalidate();
		}
		else if(0==flow.direction){
			flow.direction=-1;
			flow.postInvalidate();
		}
	}
}
