/*
 * Closes the given popup when the Back key reaches the view this listener is attached to.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

class BackKeyDismissListener implements View.OnKeyListener {
	final StudyActivity activity;
	private final PopupWindow window;

	BackKeyDismissListener(StudyActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The event action is not checked, so dismiss runs for both down and up. Returning false
		// leaves Back unconsumed for default handling.
		boolean key = keyCode == KeyEvent.KEYCODE_BACK;
		if (key && window != null) {
			window.dismiss();
		}

		return false;
	}
}
