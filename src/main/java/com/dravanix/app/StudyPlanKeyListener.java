/*
 * Handles keys on the study plan popup. Back plays the return sound, closes the popup, clears
 * prepared and recycles the background bitmap. Every key returns false, so events continue to
 * other handlers.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.R;

class StudyPlanKeyListener implements View.OnKeyListener{
	final StudyPlanClickListener outer;
	private final PopupWindow window;

	StudyPlanKeyListener(StudyPlanClickListener studyPlanClickListener,
			PopupWindow popupWindow) {
		this.outer = studyPlanClickListener;
		this.window = popupWindow;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			outer.activity.playSound(R.raw.clickreturn, 0);
			window.dismiss();
			outer.activity.prepared = false;
			if (!outer.activity.cachedBitmap.isRecycled()) {
				outer.activity.cachedBitmap.recycle();
				outer.activity.cachedBitmap = null;
			}
			break;
		}
		return false;
	}
}
