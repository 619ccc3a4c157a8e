/*
 * Runnable that taps the activity's playButton through performClick, so its click listener runs.
 */
package com.dravanix.app.audioplay;

class PlayButtonClickRunnable implements Runnable {
	final AudioPlayActivity activity;

	PlayButtonClickRunnable(AudioPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.playButton.performClick();
	}
}
