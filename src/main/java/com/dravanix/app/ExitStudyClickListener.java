/*
 * On click, calls the activity's shareApp with false, null and false, suppresses the transition
 * animation, and closes the popup.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

class ExitStudyClickListener implements View.OnClickListener {
	final StudyActivity activity;
	private final PopupWindow window;

	ExitStudyClickListener(StudyActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		activity.shareApp(false, null, false);
		// Passing zero for both animations makes any activity switch that shareApp starts appear
		// without animation.
		activity.overridePendingTransition(0, 0);
		window.dismiss();
	}
}
