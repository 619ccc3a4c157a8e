package com.dravanix.app.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
public class CoverFlowActivityTest {
	private static StandInServer server;
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final File story = new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName("story1.zpf"));

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startApp() throws Exception {
		Start.giveMediaInfo();
		Start.runLoadingScreen();
	}

	static CoverFlowActivity open(String type) {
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
		for (long t = 0; t < ms; t += 16) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int i = 0; i < 100 && !looper.isIdle(); i++)
				looper.runOneTask();
		}
	}

	static CoverFlowItemView tile(View wrapper) {
		return (CoverFlowItemView) ((CoverFlowItemWrapper) wrapper).getChildAt(0);
	}

	/** Taps the middle cover, past the carousel's guard against rapid taps (1 s of the wall clock). */
	static CoverFlowItemView tap(CoverFlowActivity activity) throws InterruptedException {
		Thread.sleep(1000);
		CoverFlow coverFlow = activity.coverFlow;
		View middle = coverFlow.getSelectedView();
		float x = coverFlow.getWidth() / 2f, y = coverFlow.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
		return tile(middle);
	}

	/** Whether the screen played the sound (the sound pool reports it loaded). */
	public static boolean played(BaseActivity activity, int rawId) {
		shadowOf(activity.soundPool).notifyResourceLoaded(rawId, true);
		return shadowOf(activity.soundPool).wasResourcePlayed(rawId);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			idle(20);
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/** Downloads a catalog book through the app's download queue, as the download screen does. */
	public static void download(String name) throws Exception {
		MyApplication app = MyApplication.getInstance();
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
		// The tile showed the progress up to 100 %, then the finished download hid it.
		await(() -> story.exists() && tile.getProgressBar().getProgress() == 100);
		assertEquals("100%", tile.getStatusText().getText().toString());
		assertEquals(View.GONE, tile.getProgressBar().getVisibility());
		assertEquals(View.GONE, tile.getStatusText().getVisibility());
		assertEquals(View.GONE, tile.getDownloadIcon().getVisibility());
		assertTrue(shows(tile, "story1"));

		tap(activity);
		Intent module = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.DRAVANIX.STORYBOOK", module.getAction());
		assertEquals(story.getPath(), module.getStringExtra("FileName"));
		assertEquals("story1", module.getStringExtra("ShelfType"));
		assertEquals(0, module.getIntExtra("modID", -1));
		assertTrue(played(activity, R.raw.clickentermoudle));
	}
}
