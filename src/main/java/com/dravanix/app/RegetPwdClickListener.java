package com.dravanix.app;

import android.view.View;

import com.dravanix.R;

/**
 * On click, opens the activity's password retrieval dialog with the reget_pwd_dialog layout.
 */
class RegetPwdClickListener implements View.OnClickListener {
	final StudyActivity activity;

	RegetPwdClickListener(StudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showRetrievePwdDialog(R.layout.reget_pwd_dialog);
	}
}
