/*
 * Runnable that hands the activity's backgroundBitmap to recycleBitmap when run, and does nothing
 * else.
 */
package com.dravanix.app.audioplay;

class DelayedPlayRunnable implements Runnable {
	final AudioPlayActivity activity;

	DelayedPlayRunnable(AudioPlayActivity audioPlayActivity) {
		activity = audioPlayActivity;
	}

	@Override
	public void run() {
		activity.recycleBitmap(activity.backgroundBitmap);
	}
}
