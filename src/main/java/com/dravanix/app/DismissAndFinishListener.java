/*
 * On click, closes the popup and then finishes the activity, leaving the screen in one step.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

class DismissAndFinishListener implements View.OnClickListener {
	final StudyActivity activity;
	private final PopupWindow window;

	DismissAndFinishListener(StudyActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first takes the popup down while its activity is still alive.
		window.dismiss();
		activity.finish();
	}
}
