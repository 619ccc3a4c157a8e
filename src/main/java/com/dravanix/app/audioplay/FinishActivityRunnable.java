/*
 * Runnable that finishes the AudioPlayActivity it holds when run.
 */
package com.dravanix.app.audioplay;

class FinishActivityRunnable implements Runnable {
	final AudioPlayActivity activity;

	FinishActivityRunnable(AudioPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
