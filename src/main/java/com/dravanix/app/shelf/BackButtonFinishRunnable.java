/*
 * Closes the activity held by the shelf back-button listener when run; the listener posts it 200
 * ms after release.
 */
package com.dravanix.app.shelf;

class BackButtonFinishRunnable implements Runnable {
	final BackButtonTouchListener touchListener;
	
	BackButtonFinishRunnable(BackButtonTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	@Override
	public void run() {
		touchListener.activity.finish();
	}
}
