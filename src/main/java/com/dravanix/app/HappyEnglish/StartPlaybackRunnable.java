/*
 * Runs on the UI thread for ScoreLoaderThread once scores are loaded, calling resetFirstRun on the
 * activity.
 */
package com.dravanix.app.HappyEnglish;

class StartPlaybackRunnable implements Runnable {

	final ScoreLoaderThread loader;

	StartPlaybackRunnable(ScoreLoaderThread thread) {
		loader = thread;
	}

	@Override
	public void run() {
		loader.activity.resetFirstRun();
	}

}
