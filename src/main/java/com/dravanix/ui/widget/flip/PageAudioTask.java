package com.dravanix.ui.widget.flip;

/**
 * Plays the narration of the page that a turn (or a jump) ended on.
 */
class PageAudioTask implements Runnable {
	final FlipPageView view;

	PageAudioTask(FlipPageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.pageProvider.playPageSound(view.currentIndex);
	}
}
