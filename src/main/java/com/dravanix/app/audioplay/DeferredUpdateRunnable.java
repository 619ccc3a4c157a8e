/*
 * Runnable that calls loadPlaylistIfEmpty on the AudioPlayActivity it was given.
 */
package com.dravanix.app.audioplay;

class DeferredUpdateRunnable implements Runnable {
	final AudioPlayActivity activity;

	DeferredUpdateRunnable(AudioPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadPlaylistIfEmpty();
	}
}
