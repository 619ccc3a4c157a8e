package com.dravanix.app;

import android.widget.PopupWindow;

/**
 * The popup closes itself on BACK (PopupWindow does since Android 6) before the plan's key listener
 * hears the key: the plan may then open again.
 */
class StudyPlanDismissListener implements PopupWindow.OnDismissListener {
	final StudyActivity activity;

	StudyPlanDismissListener(StudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.prepared = false;
	}
}
