package com.dravanix;

import com.dravanix.db.StudyDatabaseHelper;

import java.lang.reflect.Field;

/**
 * MyApplication as Robolectric creates it for each test (it picks up this name by itself): the
 * process-wide parts, which a real process sets up once, are let go before each new start.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		NetroidHolder.requestQueue = null;
		try {
			Field database = StudyDatabaseHelper.class.getDeclaredField("instance");
			database.setAccessible(true);
			database.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		BackgroundMusic.getInstance(this).release();
		super.onCreate();
	}
}
