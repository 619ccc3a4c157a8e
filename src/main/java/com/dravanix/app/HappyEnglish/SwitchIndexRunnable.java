/*
 * Re-posts itself on pageWidget until the current word's page item is loaded, then stops drawing,
 * clears pageWidget's pending messages, resets the media player, registers the screen receiver and
 * moves pageWidget to wordIndex.
 */
package com.dravanix.app.HappyEnglish;

class SwitchIndexRunnable implements Runnable {

	final TheGJYB activity;

	SwitchIndexRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		if (activity.pageItems.get(activity.wordIndex) == null) {
			activity.pageWidget.post(this);
		} else {
			activity.isDrawing = false;
			activity.pageWidget.getHandler().removeCallbacksAndMessages(activity.pageWidget);
			try {
				activity.mediaPlayer.setOnCompletionListener(null);
				activity.mediaPlayer.reset();
			} catch (Exception e1) {
			}
			activity.registerScreenReceiver();
			activity.pageWidget.setCurrentIndex(activity.wordIndex);
		}
	}
}
