/*
 * Turns a Back key press on the attached view into a click on the given button, so Back does
 * whatever that button's click handler does.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

class BackKeyButtonListener implements View.OnKeyListener {
	final StudyActivity activity;
	private final Button button;

	BackKeyButtonListener(StudyActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean action = event.getAction() == KeyEvent.ACTION_DOWN;
		boolean key = keyCode == KeyEvent.KEYCODE_BACK;
		boolean flag = false;

		// Only the down event clicks and is consumed. The up event and all other keys return false
		// and go on to default handling.
		if (action && key) {
			button.performClick();
			flag = true;
		}

		return flag;
	}
}
