/*
 * Counts received broadcasts in application.loadCount and shows the application's overlay when
 * that count equals the stored "study_time" preference. The preference is read again on every
 * broadcast, so changing it takes effect on the next one.
 */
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
		// Incremented before the comparison, so with a stored value of 3 the third broadcast
		// triggers it.
		application.loadCount++;
		application.overlayState = PrefsUtils.getInt(MyApplication.instance,
				"study_time");
		// Only exact equality triggers, so the fourth and later broadcasts in that example do
		// nothing.
		if (application.overlayState == application.loadCount) {

			// An overlay already created is made visible again instead of being built a second
			// time.
			if (application.overlayView != null) {
				application.overlayView.setVisibility(View.VISIBLE);
			} else {
				application.showOverlayView();
			}

		}
	}
}
