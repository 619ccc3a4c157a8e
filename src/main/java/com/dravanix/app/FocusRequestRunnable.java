/*
 * Runnable that makes the activity's nameView focusable, moves focus to it, and logs under the tag
 * FocusX.
 */
package com.dravanix.app;

import android.util.Log;

class FocusRequestRunnable implements Runnable {
	final StudyActivity activity;

	FocusRequestRunnable(StudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.nameView.setFocusable(true);
		activity.nameView.requestFocus();
		Log.i("FocusX", "A");
	}
}
