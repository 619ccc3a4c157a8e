package com.dravanix.app.flipbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.GlHost;
import com.dravanix.IntentActions;
import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.service.PlayerService;
import com.dravanix.service.PoetryPlayerService;
import com.dravanix.ui.myControl.LRNavigationView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * A book reader in the host, on books fetched from the stand-in server: the main looper, the
 * player service that the reader starts, and the host's frames of its screen.
 */
abstract class BookReaderHost<A extends TalkingBookActivity> extends OnStandInServer {
	/** The select colour of the books' text (as the renderer draws 0xC0392B). */
	static final int SELECTED = 0xFF2B39C0;
	final Application app = RuntimeEnvironment.getApplication();
	A activity;
	Bitmap screen;
	ServiceController<PlayerService> player;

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

	/**
	 * On a page just turned to: its narration (sound) plays from playcfg, the first row read is
	 * highlighted, then the second as the narration moves on, and the page turns at its end.
	 */
	void readAloud(byte[] sound, Rect firstRow, Rect secondRow, String name) throws Exception {
		step(1000);
		File playcfg = new File(AppConstants.dataPath + "playcfg");
		assertEquals(sound.length, playcfg.length());
		assertEquals(DataSource.toDataSource(app, Uri.parse(playcfg.getPath())),
				shadowOf(PlayerService.mediaPlayer).getDataSource());
		assertTrue(shows(firstRow, SELECTED));
		assertFalse(shows(secondRow, SELECTED));
		for (int t = 0; t < 60 && !shows(secondRow, SELECTED); t++) {
			step(50);
		}
		save(name);
		assertTrue("the second row is read", shows(secondRow, SELECTED));
		assertFalse(shows(firstRow, SELECTED));
		for (int t = 0; t < 100 && activity.flipView.getCurrentIndex() == 1; t++) {
			step(50);
		}
		settle();
		assertEquals("turned at the end of the narration", 2, activity.flipView.getCurrentIndex());
	}

	/** The page corner dragged from the right to the left, let through the rapid-tap guard. */
	void dragCorner() throws InterruptedException {
		Start.allowNextTap();
		touch(MotionEvent.ACTION_DOWN, 1150, 600);
		touch(MotionEvent.ACTION_MOVE, 900, 560);
		touch(MotionEvent.ACTION_MOVE, 500, 500);
		touch(MotionEvent.ACTION_UP, 300, 480);
		settle();
	}

	/**
	 * On page 1, the last free page of a trial: a drag and a tap on page 2 in the thumbnails that
	 * the menu key opens are refused with "Free is over".
	 */
	void refusesPastTheLastFreePage(Supplier<ViewGroup> thumbnails) throws InterruptedException {
		ShadowToast.reset();
		dragCorner();
		assertEquals("Free is over", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.flipView.getCurrentIndex());
		ShadowToast.reset();
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_MENU);
		step(50);
		thumbnails.get().getChildAt(2).findViewById(R.id.poetryimg).performClick();
		settle();
		assertEquals("a locked page isn't reached from the thumbnails", 1, activity.flipView.getCurrentIndex());
		assertEquals("Free is over", ShadowToast.getTextOfLatestToast());
	}

	/** A press on the share button of the last page: the share chooser opens. */
	void share() throws InterruptedException {
		Start.allowNextTap();
		touch(MotionEvent.ACTION_DOWN, 380, 575);
		touch(MotionEvent.ACTION_UP, 380, 575);
		step(400);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
	}

	/**
	 * On the open settings panel of a book with two languages: both switches turned off and the
	 * second language picked relabel the panel and redraw the page; a tap outside closes it, and
	 * leaving the book (its controller) keeps the three in the book's row.
	 */
	void changeSettingsAndLeave(View panel, String book, ActivityController<A> controller) throws Exception {
		assertEquals("发音设置", ((TextView) panel.findViewById(R.id.textView1)).getText().toString());
		assertEquals("翻页设置", ((TextView) panel.findViewById(R.id.textView2)).getText().toString());
		tap(panel.findViewById(R.id.mySlideSwitchread));
		tap(panel.findViewById(R.id.mySlideSwitchturnpage));
		Bitmap before = screen;
		tap(((LRNavigationView) panel.findViewById(R.id.spinner1)).getRightView());
		step(100);
		assertEquals(1, PrefsUtils.getInt(activity, PrefsUtils.KEY_LANGUAGE_ID));
		assertEquals("Read aloud", ((TextView) panel.findViewById(R.id.textView1)).getText().toString());
		assertFalse("the page in the new language", before.sameAs(screen));
		save(book.substring(0, book.indexOf('.')) + "-settings-english");
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 650, 0));
		assertEquals(View.GONE, panel.getVisibility());
		controller.pause().stop().destroy();
		String where = "path='" + AppConstants.DOWNLOAD_DIR + book + "'";
		assertEquals(0, query(StudyProvider.bookUri, "has_sound", where));
		assertEquals(0, query(StudyProvider.bookUri, "is_auto", where));
		assertEquals(1, query(StudyProvider.bookUri, "language_id", where));
		PrefsUtils.putInt(app, PrefsUtils.KEY_LANGUAGE_ID, 0);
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
