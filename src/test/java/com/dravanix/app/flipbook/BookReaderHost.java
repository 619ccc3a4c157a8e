package com.dravanix.app.flipbook;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dravanix.GlHost;
import com.dravanix.IntentActions;
import com.dravanix.Start;
import com.dravanix.service.PlayerService;
import com.dravanix.service.PoetryPlayerService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * A book reader in the host, on books fetched from the stand-in server: the main looper, the
 * player service that the reader starts, and the host's frames of its screen.
 */
abstract class BookReaderHost<A extends Activity> {
	private static StandInServer server;
	final Application app = RuntimeEnvironment.getApplication();
	A activity;
	Bitmap screen;
	ServiceController<PlayerService> player;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void fetchResources() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Start.fetch("ResData5.zpf", IntentActions.dataFilePath);
	}

	/** Runs the main looper and the services that it started, drawing a frame every 50 ms. */
	void step(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
				// Play, pause and stop all go to the one player.
				assertNotEquals(PoetryPlayerService.class.getName(), started.getComponent().getClassName());
				if (started.getComponent().getClassName().equals(PlayerService.class.getName())) {
					player = player == null ? Robolectric.buildService(PlayerService.class, started).create()
							: player.withIntent(started);
					player.startCommand(0, 1);
				}
			}
			Thread.sleep(2);
			screen = GlHost.drawFrame(activity);
		}
	}

	/** Waits for a turn (the flip animation runs on real time) and a frame after it. */
	void settle() throws InterruptedException {
		Thread.sleep(300);
		step(100);
	}

	void save(String name) throws Exception {
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	boolean shows(Rect area, int color) {
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				int p = screen.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
						+ Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
					return true;
				}
			}
		}
		return false;
	}

	void touch(int action, float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void tap(View view) {
		float x = view.getWidth() / 4f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	int query(Uri uri, String column, String where) {
		try (Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, null)) {
			return c.moveToNext() ? c.getInt(0) : -1;
		}
	}
}
