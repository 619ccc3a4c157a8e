/*
 * In step 0, fetches the first word line's voice clip natively, keeps it in voiceData for later
 * replay and plays it.
 */
package com.dravanix.app.HappyEnglish;

import com.dravanix.common.utils.NativeMethodUtils;

class LoadVoiceRunnable implements Runnable {

	final TheGJYB activity;

	LoadVoiceRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		if (activity.currentStep != 0 || activity.wordLines == null)
			return;

		String line = activity.wordLines[0];
		// The line splits at textOffset: characters from textOffset + 2 go first, those before
		// textOffset second, and the two between are dropped.
		activity.voiceData = NativeMethodUtils.MiaoHongGetVoiceData(activity.handle, line.substring(activity.textOffset + 2), line.substring(0, activity.textOffset));
		activity.playVoice(activity.voiceData);
	}
}
