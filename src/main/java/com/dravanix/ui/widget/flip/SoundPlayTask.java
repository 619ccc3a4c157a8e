package com.dravanix.ui.widget.flip;

import com.dravanix.BaseActivity;

/**
 * Plays the book's page-turn sound once a turn has ended.
 */
class SoundPlayTask implements Runnable {
	final FlipPageView view;

	SoundPlayTask(FlipPageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		((BaseActivity) view.context).playVoice(view.getSoundBytes(), 0);
	}
}
