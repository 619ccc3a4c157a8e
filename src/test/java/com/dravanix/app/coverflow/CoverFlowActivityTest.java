/*
 * Tests the book carousel, opened for a shelf type after the loading screen, with story1.zpf
 * removed from the download folder before each test. Tests drive the Gallery-based CoverFlow with
 * flings, key presses, scrolls and synthetic taps. idle() moves the main looper's clock forward in
 * 16 ms frames, and await() interleaves those frames with real sleeps so download threads can
 * progress. download(), tap() and the assertions share the app's download queues, where an empty
 * extra items list marks a finished task. Sounds are checked through the activity's sound pool.
 */
package com.dravanix.app.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupWindow;
import com.dravanix.OnStandInServer;
import com.dravanix.app.BookDataStore;
import com.dravanix.db.StudyProvider;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import com.dravanix.BaseActivity;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.db.entity.RecordEntry;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

/** The book carousel, opened as the desk tile of a book type opens it, after the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CoverFlowActivityTest extends OnStandInServer {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/**
	 * Download path of the one story book of the type; tests check this file to see whether a
	 * download finished or was left undone.
	 */
	private final File story = new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName("story1.zpf"));

	@Before
	public void startApp() throws Exception {
		// The download folder's path is fixed when the app's classes load, so it outlives a test.
		story.delete();
		Start.giveMediaInfo();
		Start.runLoadingScreen();
	}

	static CoverFlowActivity open(String type) {
		// The action and ShelfType extra that the desk tile sends; idle(100) then lays out the
		// covers.
		Intent intent = new Intent("com.dravanix.action.CoverFlow2").putExtra("ShelfType", type);
		CoverFlowActivity activity = Robolectric.buildActivity(CoverFlowActivity.class, intent).setup().get();
		idle(100);
		return activity;
	}

	/**
	 * Runs the main looper for ms in 16 ms frames. Gallery's fling posts itself again at once, which
	 * an idle looper whose clock stands still would run for ever.
	 */
	public static void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// For example, idle(100) runs seven frames, at 0, 16, up to 96; each frame runs at most
		// 100 tasks, so a fling that posts itself again cannot loop for ever.
		for (long t = 0; t < ms; t += 16) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int i = 0; i < 100 && !looper.isIdle(); i++)
				looper.runOneTask();
		}
	}

	static CoverFlowItemView tile(View wrapper) {
		// The cover view is the wrapper's first child.
		return (CoverFlowItemView) ((CoverFlowItemWrapper) wrapper).getChildAt(0);
	}

	/** Taps the middle cover, past the carousel's guard against rapid taps. */
	static CoverFlowItemView tap(CoverFlowActivity activity) {
		Start.allowNextTap();
		CoverFlow coverFlow = activity.coverFlow;
		View middle = coverFlow.getSelectedView();
		// Down and up at the centre, 50 ms apart, so the carousel reads a tap on the middle cover.
		float x = coverFlow.getWidth() / 2f, y = coverFlow.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
		// Returns the tile that was selected before the tap, so its progress can be followed after
		// the tap's effects.
		return tile(middle);
	}

	/** Whether the screen played the sound (the sound pool reports it loaded). */
	public static boolean played(BaseActivity activity, int rawId) {
		// A sound only counts as played once the pool reports it loaded, so the load is reported
		// first.
		shadowOf(activity.soundPool).notifyResourceLoaded(rawId, true);
		return shadowOf(activity.soundPool).wasResourcePlayed(rawId);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Each check is preceded by 20 ms of looper time and 20 ms of real time.
		Start.waitUntil(condition, () -> {
			idle(20);
			Thread.sleep(20);
		});
	}

	/** Downloads a catalog book through the app's download queue, as the download screen does. */
	public static void download(String name) throws Exception {
		MyApplication app = MyApplication.getInstance();
		// Each record with the name is queued and its downloader started; the wait ends when the
		// file exists and the extra queue is empty.
		for (RecordEntry record : app.getAllItems()) {
			if (record.getValue().equals(name)) {
				app.getResourceLoader().insertTask(record);
				app.getResourceLoader().findDownloaderByName(name).start();
			}
		}
		await(() -> new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName(name)).exists()
				&& app.getExtraItems().size() == 0);
	}

	private static Bitmap image(String name) {
		// Expected covers are read from the server's content folder, so tiles are compared by
		// pixels.
		return BitmapFactory.decodeFile("stubs/server/content/ResData5.zpf/image/" + name);
	}

	private static boolean shows(CoverFlowItemView tile, String name) {
		return ((BitmapDrawable) tile.getCoverImage().getDrawable()).getBitmap().sameAs(image(name));
	}

	@Test
	public void carouselShowsTheCoversOfTheTypeAndBrowsesOneStepAtATime() {
		CoverFlowActivity activity = open("童话故事");
		CoverFlow coverFlow = activity.coverFlow;
		// One book of the type in the middle, not downloaded yet; the two other slots are empty.
		View middle = coverFlow.getSelectedView();
		assertTrue(shows(tile(middle), "story1"));
		assertEquals(View.VISIBLE, tile(middle).getDownloadIcon().getVisibility());
		View right = coverFlow.getChildAt(coverFlow.indexOfChild(middle) + 1);
		assertTrue(shows(tile(right), "bookloader_nobook"));

		// Side covers fade by the layout's unselectedAlpha (0.5) with their distance from the middle.
		Transformation t = new Transformation();
		coverFlow.getChildStaticTransformation(right, t);
		// Distance of the right cover's centre from the carousel's centre, divided by half of the
		// carousel's width plus the cover's width: 0 in the middle and 1 just off screen; for
		// example, dist 0.4 gives alpha 0.8.
		float dist = (right.getLeft() + right.getWidth() / 2f - coverFlow.getWidth() / 2f)
				/ ((coverFlow.getWidth() + right.getWidth()) / 2f);
		assertEquals(1 - 0.5f * dist, t.getAlpha(), 0.01f);

		int selected = coverFlow.getSelectedItemPosition();
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 300, 0);
		MotionEvent move = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_MOVE, 200, 300, 0);
		// A long fling to the left is one step to the next cover, with the select sound.
		coverFlow.onFling(down, move, -8000, 0);
		idle(1000);
		assertEquals(selected + 1, coverFlow.getSelectedItemPosition());
		assertTrue(played(activity, R.raw.selectbook));

		shadowOf(activity.soundPool).clearPlayed();
		// The left key moves back one cover, with the same sound.
		coverFlow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		idle(1000);
		assertEquals(selected, coverFlow.getSelectedItemPosition());
		assertTrue(played(activity, R.raw.selectbook));

		// A scroll moves the covers 16 px, whatever its distance.
		int left = coverFlow.getSelectedView().getLeft();
		coverFlow.onScroll(down, move, 700, 0);
		assertEquals(left - 16, coverFlow.getSelectedView().getLeft());
	}

	@Test
	public void tappingACoverDownloadsTheBookWithProgressOnItsTileThenOpensItsModule() throws Exception {
		CoverFlowActivity activity = open("童话故事");
		CoverFlowItemView tile = tap(activity);
		assertTrue(played(activity, R.raw.clickenter));
		// The tile showed the progress (the download queue sends it as a percentage), then the
		// finished download hid it.
		await(() -> story.exists() && tile.getProgressBar().getProgress() > 0
				&& tile.getProgressBar().getVisibility() == View.GONE);
		// The hidden status text keeps the last percentage.
		assertEquals(tile.getProgressBar().getProgress() + "%", tile.getStatusText().getText().toString());
		assertEquals(View.GONE, tile.getStatusText().getVisibility());
		assertEquals(View.GONE, tile.getDownloadIcon().getVisibility());
		assertTrue(shows(tile, "story1"));

		tap(activity);
		// A second tap on the downloaded book opens its module, with the book's name as ShelfType
		// and module id 0.
		Intent module = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.DRAVANIX.STORYBOOK", module.getAction());
		assertEquals(story.getPath(), module.getStringExtra("FileName"));
		assertEquals("story1", module.getStringExtra("ShelfType"));
		assertEquals(0, module.getIntExtra("modID", -1));
		assertTrue(played(activity, R.raw.clickentermoudle));
	}

	private String column(String column) {
		// Reads one column of the story1.zpf row from the book table.
		Cursor c = app.getContentResolver().query(StudyProvider.bookUri, new String[] { column }, "name='story1.zpf'", null, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	private static RecordEntry record(String name) {
		// Null when no record has the name.
		for (RecordEntry record : MyApplication.getInstance().getAllItems())
			if (record.getValue().equals(name))
				return record;
		return null;
	}

	@Test
	public void aChangedBookAsksFirstOkDownloadsTheUpdateCancelOpensTheFileBackCloses() throws Exception {
		download("story1.zpf");
		// The next start finds another time for the book in the catalog.
		ContentValues older = new ContentValues();
		older.put("time", "0");
		app.getContentResolver().update(StudyProvider.bookUri, older, "name='story1.zpf'", null);
		BookDataStore.getInstance(app).updateBooks();
		CoverFlowActivity activity = open("童话故事");

		tap(activity);
		PopupWindow prompt = shadowOf(app).getLatestPopupWindow();
		assertTrue(prompt.isShowing());
		// Cancel closes the prompt and opens the existing file.
		prompt.getContentView().findViewById(R.id.bcanclepc).performClick();
		assertFalse(prompt.isShowing());
		Intent module = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.DRAVANIX.STORYBOOK", module.getAction());
		assertEquals(story.getPath(), module.getStringExtra("FileName"));

		tap(activity);
		prompt = shadowOf(app).getLatestPopupWindow();
		// Back closes the prompt without opening anything.
		prompt.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(prompt.isShowing());

		tap(activity);
		prompt = shadowOf(app).getLatestPopupWindow();
		// OK downloads the update, after which isupdata returns to "0".
		prompt.getContentView().findViewById(R.id.bokpc).performClick();
		assertFalse(prompt.isShowing());
		await(() -> "0".equals(column("isupdata")) && app.getExtraItems().size() == 0);
		assertTrue(story.exists());
	}

	@Test
	public void tapsThatCannotOpenOrDownload() throws Exception {
		CoverFlowActivity activity = open("童话故事");
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		// With no network, the tap shows the check_version_failed toast.
		network.setActiveNetworkInfo(null);
		tap(activity);
		assertEquals(app.getString(R.string.check_version_failed), ShadowToast.getTextOfLatestToast());
		network.setActiveNetworkInfo(online);

		// A book whose task waits in the queue is busy.
		app.getMainItems().add(record("story1.zpf"));
		tap(activity);
		assertTrue(played(activity, R.raw.clickinvalid));
		app.getMainItems().poll();
		assertEquals(0, app.getExtraItems().size());
		assertFalse(story.exists());

		// A downloaded book with an unset module id opens nothing.
		download("story1.zpf");
		ContentValues unset = new ContentValues();
		// A module id of -1 makes the tap open no activity.
		unset.put("modID", -1);
		app.getContentResolver().update(StudyProvider.bookUri, unset, "name='story1.zpf'", null);
		tap(open("童话故事"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tappingABookThatNoDownloadRecordNamesStartsNoOtherBooksDownload() throws Exception {
		// With the book's record removed, the tap must start no downloader for any other record;
		// each record's name is the assertion's message.
		app.getAllItems().remove(record("story1.zpf"));
		CoverFlowActivity activity = open("童话故事");
		tap(activity);
		for (RecordEntry other : app.getAllItems())
			assertNull(other.getValue(), activity.downloadManager.findDownloaderByName(other.getValue()));
		assertEquals(0, app.getExtraItems().size());
	}

	@Test
	public void aFailedDownloadPutsTheDownloadIconBackOnTheTile() throws Exception {
		CoverFlowActivity activity = open("童话故事");
		// With the server down, the download fails, the icon returns and the progress bar is
		// hidden; finally restarts the server into the inherited field.
		server.stop();
		try {
			CoverFlowItemView tile = tap(activity);
			await(() -> tile.getDownloadIcon().getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, tile.getProgressBar().getVisibility());
			assertEquals(0, app.getExtraItems().size());
			assertFalse(story.exists());
		} finally {
			server = StandInServer.start();
		}
	}
}
