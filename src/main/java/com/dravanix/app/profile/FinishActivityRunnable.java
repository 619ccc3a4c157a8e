/*
 * Finishes the given profile activity when run; onBackPressed posts it with a 400 ms delay.
 */
package com.dravanix.app.profile;

class FinishActivityRunnable implements Runnable {
	final SimpleProfileActivity activity;

	FinishActivityRunnable(SimpleProfileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
