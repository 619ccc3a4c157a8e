package com.dravanix;

/**
 * MyApplication as Robolectric creates it for each test (it picks up this name by itself): the
 * process-wide parts, which a real process sets up once, are let go before each new start.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		NetroidHolder.requestQueue = null;
		BackgroundMusic.getInstance(this).release();
		super.onCreate();
	}
}
