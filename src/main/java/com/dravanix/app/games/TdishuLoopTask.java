/*
 * Starts the slide-down of the view whose slide-up TdishuSlideTask has just finished.
 */
package com.dravanix.app.games;

class TdishuLoopTask implements Runnable {
	final TdishuSlideTask slideTask;

	TdishuLoopTask(TdishuSlideTask slideTask) {
		this.slideTask=slideTask;
	}

	@Override
	public void run() {
		slideTask.view.startSlideDown();
	}
	
}
