/*
 * Sends one stored intent through the shelf view's context when run, which lets the view delay an
 * open_book broadcast with postDelayed.
 */
package com.dravanix.app.shelf;

import android.content.Intent;

class BroadcastRunnable implements Runnable {
	private final Intent broadcastIntent;
	final ShelfSurfaceView shelfView;
	
	BroadcastRunnable(ShelfSurfaceView shelfView, Intent intent) {
		this.shelfView = shelfView;
		broadcastIntent = intent;
	}
	
	@Override
	public void run() {
		shelfView.context.sendBroadcast(broadcastIntent);
	}
}
