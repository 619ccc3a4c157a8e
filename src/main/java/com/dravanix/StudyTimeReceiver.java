package com.dravanix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravanix.common.utils.PrefsUtils;

class StudyTimeReceiver extends BroadcastReceiver {
	final MyApplication application;

	StudyTimeReceiver(final MyApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		application.loadCount++;
		application.pendingCount = PrefsUtils.getInt(MyApplication.instance,
				"study_time");
		// Shows the overlay only when the broadcast count exactly equals the stored study_time
		// value.
		if (application.pendingCount == application.loadCount) {

			if (application.floatView != null) {
				application.floatView.setVisibility(View.VISIBLE);
			} else {
				// Create the overlay only if none exists yet.
				application.addOverlayView();
			}

		}
	}
}
