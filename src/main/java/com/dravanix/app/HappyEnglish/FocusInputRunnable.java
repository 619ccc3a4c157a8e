/*
 * Posted task that moves input focus to the activity's viewPager.
 */
package com.dravanix.app.HappyEnglish;

class FocusInputRunnable implements Runnable {

	final TheGJYB activity;

	FocusInputRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.viewPager.requestFocus();
	}

}
