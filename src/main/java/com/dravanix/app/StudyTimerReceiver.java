/*
 * On each broadcast, refreshes the activity's time plan and, when time management is on, runs its
 * check and advances one counter. studyMinutes counts while no rest prompt is shown, and restTimer
 * counts while one is. When restTimer reaches restLimit, the prompt flag is cleared and the timer
 * starts over.
 */
package com.dravanix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StudyTimerReceiver extends BroadcastReceiver {
	final StudyActivity activity;

	StudyTimerReceiver(StudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateTimePlan();
		if (activity.hasTimeManager) {
			// 时间管理
			activity.checkTimeManagement();
			// These tests run after checkTimeManagement, so a prompt it raises is counted as rest
			// in this same tick.
			if (!activity.promptShown) {
				activity.studyMinutes++;
			}
			if (activity.promptShown) {
				activity.restTimer++;
			}
			// For example, with restLimit 5 the fifth tick with the prompt shown clears it and
			// resets restTimer to 0.
			if (activity.restTimer == activity.restLimit) {
				activity.promptShown = false;
				activity.restTimer = 0;
			}

		}
	}
}
