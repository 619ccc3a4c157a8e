package com.dravanix.app.HappyEnglish;

import android.media.MediaPlayer;

class PlaybackAdvanceListener implements MediaPlayer.OnCompletionListener {

	final TheGJYB activity;

	PlaybackAdvanceListener(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (activity.isFinishing() || activity.currentStep != 0 && activity.currentStep != 2)
			return;
		// Each finished clip in steps 0 and 2 clicks the next active item; after the last one, the
		// listener detaches itself.
		activity.selectedIndex++;
		if (activity.selectedIndex < activity.activeIds.length) {
			activity.findViewById(activity.activeIds[activity.selectedIndex]).performClick();
		} else {
			activity.mediaPlayer.setOnCompletionListener(null);
		}
	}
}
