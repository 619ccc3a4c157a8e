package com.dravanix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the time the screen was off out of the study time of a RecordStudyTimeActivity.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	final RecordStudyTimeActivity activity;

	ScreenStateReceiver(RecordStudyTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			activity.lastTime = System.currentTimeMillis();
		} else if (activity.lastTime != 0) {
			activity.pausedDuration += System.currentTimeMillis() - activity.lastTime;
			activity.lastTime = 0;
		}
	}
}
