/*
 * Posted task that simulates a click on the view whose id is the first entry of activeIds.
 */
package com.dravanix.app.HappyEnglish;

class ClickFirstItemRunnable implements Runnable {

	final TheGJYB activity;

	ClickFirstItemRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.findViewById(activity.activeIds[0]).performClick();
	}

}
