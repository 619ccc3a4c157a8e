/*
 * Finishes the activity held by a ReturnClickListener; it is posted 400 ms after the avatar
 * settings are saved.
 */
package com.dravanix.app.profile;

class FinishPageRunnable implements Runnable {
	final ReturnClickListener returnListener;

	FinishPageRunnable(ReturnClickListener returnListener) {
		super();
		this.returnListener = returnListener;
	}

	@Override
	public void run() {
		returnListener.activity.finish();
	}
}
