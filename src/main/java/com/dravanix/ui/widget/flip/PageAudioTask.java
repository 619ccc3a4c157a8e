package com.dravanix.ui.widget.flip;

/**
 * Plays the narration of the page that a turn (or a jump) ended on. Its position broadcasts are
 * heard again from now on (a turn stops hearing them when it begins).
 */
class PageAudioTask implements Runnable {
	final FlipPageView view;

	PageAudioTask(FlipPageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.setReceiveBR(true);
		view.pageProvider.playPageSound(view.currentIndex);
	}
}
