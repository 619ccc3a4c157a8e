package com.dravanix;

import android.os.AsyncTask;
import android.provider.Settings;

import com.dravanix.app.BookDataStore;
import com.dravanix.app.flipbook.ImageLoaderPro;
import com.dravanix.db.StudyDatabaseHelper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * MyApplication as Robolectric creates it for each test (it picks up this name by itself): the
 * process-wide single instances, which a real process makes once, are let go before each new
 * start, so that none keeps the files of an earlier test's context. Sound effects are on, as a
 * device has them. The app's AsyncTasks run on AsyncTask's own serial executor, counted, so that
 * the host can tell when they are done (Start.runUntilStarted).
 */
public class TestMyApplication extends MyApplication {
	/** The app's AsyncTasks that are waiting or running. */
	final AtomicInteger asyncTasks = new AtomicInteger();

	@Override
	public void onCreate() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			asyncTasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					asyncTasks.decrementAndGet();
				}
			});
		});
		NetroidHolder.requestQueue = null;
		forget(BackgroundMusic.class);
		forget(BookDataStore.class);
		forget(ImageLoaderPro.class);
		forget(StudyDatabaseHelper.class);
		Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
		super.onCreate();
	}

	private static void forget(Class<?> type) {
		try {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
