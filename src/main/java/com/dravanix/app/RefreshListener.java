package com.dravanix.app;

import android.view.View;

/**
 * On click, queues message 3 on the activity's mainHandler and then calls killBlockedProcess.
 */
class RefreshListener implements View.OnClickListener {
	final StudyActivity activity;

	RefreshListener(StudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mainHandler.sendEmptyMessage(3);
		activity.killBlockedProcess();
	}
}
