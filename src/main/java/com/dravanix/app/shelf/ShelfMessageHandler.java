/*
 * Runs shelf commands on the looper it is given, which ShelfSurfaceView takes from its render
 * HandlerThread: code 1 runs animateSwipe(false), code 2 runs animateSwipe(true), and code 3 plays
 * the enter sound; other codes are ignored.
 */
package com.dravanix.app.shelf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravanix.BaseActivity;
import com.dravanix.R;

class ShelfMessageHandler extends Handler {
	private final Context appContext;
	final ShelfSurfaceView shelfView;
	
	ShelfMessageHandler(ShelfSurfaceView shelfView, Looper looper, Context context) {
		super(looper);
		this.shelfView = shelfView;
		appContext = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1 /*left swipe*/:
			shelfView.renderer.animateSwipe(false);
			break;
			
		case 2 /*right swipe*/:
			shelfView.renderer.animateSwipe(true);
			break;
			
		case 3 /*enter*/:
			((BaseActivity)appContext).playSound(R.raw.clickentermoudle, 0);
			break;
			
		}
	}
}
