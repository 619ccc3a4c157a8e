/*
 * Click handler that only dismisses the popup window given at construction; the activity's state
 * is left as it was.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

class ClosePopupListener implements View.OnClickListener {
	final StudyActivity activity;
	private final PopupWindow window;

	ClosePopupListener(StudyActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		window.dismiss();
	}
}
