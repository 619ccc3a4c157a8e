/*
 * Started service that owns a Timer which sends a fixed-action broadcast through BroadcastTask.
 * Each start command cancels any earlier timer and schedules a new one, and onDestroy cancels the
 * current one.
 */
package com.dravanix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

public class TimeService extends Service {
	private final int pollInterval = 32;
	Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != timer) {
			timer.cancel();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != timer) {
			timer.cancel();
		}
		timer = new Timer();
		// Broadcasts right away and then every 20 s. Each start command replaces the earlier timer.
		timer.schedule(new BroadcastTask(this), 0, 20 * 1000);
		return super.onStartCommand(intent, flags, startId);
	}
}
