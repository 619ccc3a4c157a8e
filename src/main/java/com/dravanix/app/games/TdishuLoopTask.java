package com.dravanix.app.games;

/**
 * Runs 500 ms after the sprite is fully raised and starts lowering it.
 */
class TdishuLoopTask implements Runnable {
	final TdishuSlideTask slideTaskTask;

	TdishuLoopTask(TdishuSlideTask s) {
		slideTaskTask=s;
	}

	@Override
	public void run() {
		slideTaskTask.view.startSlideDown();
	}
	
}
