/*
 * Re-enables view 4001 when run, but only if the activity is still in step 4.
 */
package com.dravanix.app.HappyEnglish;

class EnableItem4001Runnable implements Runnable {

	final TheGJYB activity;

	EnableItem4001Runnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		if (4 == activity.currentStep)
			activity.findViewById(4001).setEnabled(true);
	}
}
