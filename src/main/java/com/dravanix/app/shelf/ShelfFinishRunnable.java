/*
 * Finishes the shelf activity when run, so the call can be posted to run later.
 */
package com.dravanix.app.shelf;

class ShelfFinishRunnable implements Runnable {
	final SimpleShelfActivity activity;
	
	ShelfFinishRunnable(SimpleShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.finish();
	}
}
