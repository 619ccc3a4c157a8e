/*
 * Redraws TflowView every tickDelay ms. It stops when state or direction is 0, and sets state 0
 * once the view is hidden.
 */
package com.dravanix.app.games;

class TflowTickTask implements Runnable {
	final TflowView view;

	TflowTickTask(TflowView v) {
		view=v;
	}

	@Override
	public void run() {
		if( 0==view.state|| 0==view.direction)
			return;
		view.invalidate();
		if(view.autoRestart)
			view.performClick();
		if(view.isShown())
			view.postDelayed(this, view.tickDelay);
		else
			view.state=0;
	}
	
}
