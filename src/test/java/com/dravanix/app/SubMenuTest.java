package com.dravanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.SplishActivity;
import com.dravanix.Start;
import com.dravanix.app.download.DownloadManager;
import com.dravanix.app.download.DynamicArray;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The sub-menu of a desk module (open method 4) and its tiles, from the start of the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SubMenuTest extends OnStandInServer {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Loading screen (catalog and image pack from the server), setup, desk; the desk's tile of type. */
	private Intent deskTile(String type) throws Exception {
		Start.giveMediaInfo();
		Robolectric.buildActivity(SplishActivity.class).setup();
		StartupActivity loading = Robolectric.buildActivity(StartupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, Start.runUntilStarted(loading, 15000)).setup().get();
		assertNull(Start.runUntilStarted(setup, 3000));
		((EditText) setup.findViewById(R.id.etName)).setText("小明");
		setup.enterButton.performClick();
		StudyActivity desk = Robolectric.buildActivity(StudyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle(500);
		GridView page = (GridView) desk.moduleViews.get(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			View tile = page.getChildAt(i).findViewById(R.id.imgdetail);
			if (type.equals(tile.getTag()))
				tile.performClick();
		}
		return Start.runUntilStarted(desk, 1000);
	}

	/** The book downloaded as the download screen does it: its catalog row queued and fetched. */
	private void download(String name) throws Exception {
		DownloadManager manager = new DownloadManager(app, 1, new DynamicArray<RecordEntry>(),
				new DynamicArray<RecordEntry>(), app.getServerUrl());
		manager.insertTask(new RecordEntry(name, name, 0L));
		manager.findDownloaderByName(name).start();
		for (int i = 0; i < 300 && !"1".equals(isDownloaded(name)); i++) {
			idle(20);
			Thread.sleep(20);
		}
		assertEquals("1", isDownloaded(name));
	}

	private String isDownloaded(String name) {
		android.database.Cursor c = app.getContentResolver().query(StudyProvider.bookUri, new String[] { "isdownload" },
				"name='" + name + "'", null, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/** Runs the sub-menu until its image loader has put a picture on every tile. */
	private static void awaitTiles(TsubMenuActivity menu) throws Exception {
		for (int i = 0; i < 100 && menu.icons.contains(null); i++) {
			Thread.sleep(20);
			idle(20);
		}
		idle(100);
	}

	@Test
	public void deskTileOpensTheSubMenuWhoseTilesAskForTheDownloadOrOpenTheModule() throws Exception {
		Intent intent = deskTile("快乐单词");
		assertEquals("com.dravanix.action.TsubMenu", intent.getAction());
		TsubMenuActivity menu = Robolectric.buildActivity(TsubMenuActivity.class, intent).setup().get();
		awaitTiles(menu);
		assertNotNull(menu.findViewById(R.id.rlbg).getBackground());
		assertNotNull(menu.findViewById(R.id.vTitle).getBackground());
		// One page: the two books of the type, each with its picture; no page indicator.
		assertEquals(1, menu.pagerAdapter.getCount());
		assertEquals("[word1, game1]", menu.titles.toString());
		View word = menu.viewPager.findViewById(3000);
		assertNotNull(word.getBackground());
		assertNotNull(menu.viewPager.findViewById(3001).getBackground());
		assertEquals(View.INVISIBLE, menu.container.getVisibility());

		// Not downloaded yet: the tile asks the download screen for its type.
		word.performClick();
		Intent asked = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.DRAVANIX.DOWNLOAD", asked.getAction());
		assertEquals("快乐单词", asked.getStringExtra("Type"));

		download("word1.zpf");
		menu = Robolectric.buildActivity(TsubMenuActivity.class, intent).setup().get();
		awaitTiles(menu);
		menu.viewPager.findViewById(3000).performClick();
		Intent lesson = shadowOf(app).getNextStartedActivity();
		assertEquals("com.dravanix.action.HappyEnglish.TheGJYB", lesson.getAction());
		assertEquals(menu.paths.get(0), lesson.getStringExtra("FileName"));
		assertEquals("word1", lesson.getStringExtra("ShelfType"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION, lesson.getFlags());
	}

	/** A catalog row of the sub-menu's type, as the loading screen stores it: not downloaded. */
	private void book(String name, int modId) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("type", "快乐单词");
		row.put("class", 0);
		row.put("modID", modId);
		row.put("path", "null");
		row.put("isdownload", 0);
		app.getContentResolver().insert(StudyProvider.bookUri, row);
	}

	/** Pages of eight tiles, an indicator n/m that a tap moves; a game module starts the games. */
	@Test
	public void moreThanEightBooksMakePagesAndAGameModuleOpensTheGames() throws Exception {
		book("game1.zpf", 11);
		for (int i = 2; i <= 9; i++)
			book("word" + i + ".zpf", 4);
		download("game1.zpf");
		TsubMenuActivity menu = Robolectric.buildActivity(TsubMenuActivity.class,
				new Intent("com.dravanix.action.TsubMenu").putExtra("ShelfType", "快乐单词")).setup().get();
		idle(100);
		assertEquals(2, menu.pagerAdapter.getCount());
		assertEquals(View.VISIBLE, menu.container.getVisibility());
		TextView indicator = (TextView) menu.container.getChildAt(0);
		assertEquals("1/2", indicator.getText().toString());
		// The right half of the bar is the second page.
		long now = SystemClock.uptimeMillis();
		menu.container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 5, 0));
		idle(500);
		assertEquals(1, menu.viewPager.getCurrentItem());
		assertEquals("2/2", indicator.getText().toString());

		menu.viewPager.setCurrentItem(0);
		// Taps closer than 2.1 s to the device's start (or the last tap) are dropped.
		idle(2100);
		menu.viewPager.findViewById(3000).performClick();
		Intent games = shadowOf(app).getNextStartedActivity();
		assertEquals("com.dravanix.action.games.TszGame", games.getAction());
		assertEquals("game1", games.getStringExtra("ShelfType"));
		assertEquals(0, games.getIntExtra("gates", -1));
		assertEquals(0, games.getIntExtra("wordindex", -1));
	}
}
