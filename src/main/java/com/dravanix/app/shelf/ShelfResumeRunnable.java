/*
 * Resumes the shared BackgroundMusic instance when run, so the call can be posted to run later.
 */
package com.dravanix.app.shelf;

import com.dravanix.BackgroundMusic;

class ShelfResumeRunnable implements Runnable {
	final SimpleShelfActivity activity;
	
	ShelfResumeRunnable(SimpleShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		BackgroundMusic.getInstance(activity).resume();
	}
}
