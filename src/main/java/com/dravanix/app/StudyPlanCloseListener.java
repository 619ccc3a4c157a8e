/*
 * Closes the study plan popup, clears prepared so the next click rebuilds it, and recycles the
 * background bitmap.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

class StudyPlanCloseListener implements View.OnClickListener{
	final StudyPlanClickListener outer;
	private final PopupWindow window;

	StudyPlanCloseListener(StudyPlanClickListener studyPlanClickListener,
			PopupWindow popupWindow) {
		this.outer = studyPlanClickListener;
		this.window = popupWindow;
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed first so it stops drawing the background before its bitmap is
		// recycled.
		window.dismiss();
		outer.activity.prepared = false;
		if (!outer.activity.cachedBitmap.isRecycled()) {
			outer.activity.cachedBitmap.recycle();
			outer.activity.cachedBitmap = null;
		}
	}
}
