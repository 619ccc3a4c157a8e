/*
 * Posted task that re-enables view 4001 and clicks it, but only while the activity is still in
 * step 4.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

class ClickItem4001Runnable implements Runnable {

	final TheGJYB activity;

	ClickItem4001Runnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		if (4 != activity.currentStep)
			return;
		
		View v = activity.findViewById(4001);
		v.setEnabled(true);
		v.performClick();
	}

}
