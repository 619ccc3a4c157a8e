/*
 * Timer task that, each time it fires, sends one global broadcast with a fixed action through the
 * TimeService it was given.
 */
package com.dravanix.service;

import android.content.Intent;

import java.util.TimerTask;

class BroadcastTask extends TimerTask {
	final TimeService service;

	BroadcastTask(TimeService service) {
		this.service = service;
	}
	@Override
	public void run() {
		Intent intent = new Intent();
		intent.setAction("com.jone.broad");
		service.sendBroadcast(intent);
	}
}
