/*
 * Runnable that calls postInvalidate on lrcView of the receiver's activity; postInvalidate may be
 * called from any thread.
 */
package com.dravanix.app.audioplay;

class ProgressRedrawRunnable implements Runnable {
	final AudioProgressReceiver owner;

	ProgressRedrawRunnable(AudioProgressReceiver audioProgressReceiver) {
		owner = audioProgressReceiver;
	}

	@Override
	public void run() {
		owner.activity.lrcView.postInvalidate();
	}
}
