package com.dravanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dravanix.app.BookDataStore;
import com.dravanix.app.StartupActivity;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.CacheStore;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The start of the app with the stand-in server running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStartTest extends OnStandInServer {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** A new process: its update flags are false until onCreate finds an update. */
	private void restart() {
		// onCreate only sets the flags when it finds an update, so they are cleared first or a
		// second start would still report the first one.
		app.setModuleUpdated(false);
		app.setCfgUpdated(false);
		app.onCreate();
	}

	private int count(String where) {
		Cursor c = app.getContentResolver().query(StudyProvider.bookUri, null, where, null, null);
		// Closed right after counting, because each call opens a new cursor on the provider.
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void startReadsTheVersionsFetchesTheModuleTableAndFlagsNewResources() {
		assertEquals("http://127.0.0.1:8808/", app.getServerUrl());
		assertEquals("2", app.getCfgVersion());
		// A fresh install counts as module version 1: the server's 2 is an update.
		assertTrue(app.isModuleUpdated());
		assertEquals(2, app.getModuleVersion());
		String table = new String(CacheStore.getInstance().readBytes(app, AppConstants.CONFIG_FILE), StandardCharsets.UTF_8);
		assertTrue(table.startsWith("托班|童话故事|0|1|story1.zpf|"));
		assertTrue(app.isCfgUpdated());
		// The resource version stays 1 on this start, while the config and module versions move to
		// 2.
		assertEquals(1, app.getResVersionCode());
		assertNotNull(app.getResourceLoader());
	}

	@Test
	public void splashOpensTheLoadingScreenThenSetupOnAFirstRunAndTheDeskLater() throws Exception {
		Start.giveMediaInfo();
		// The splash screen finishes itself at once and hands over with the STARTUP action, not a
		// component name.
		assertTrue(Robolectric.buildActivity(SplishActivity.class).setup().get().isFinishing());
		Intent startup = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.DRAVANIX.STARTUP", startup.getAction());

		StartupActivity loading = Robolectric.buildActivity(StartupActivity.class, startup).setup().get();
		assertNotNull(((ImageView) loading.findViewById(R.id.ivstartuplogo)).getDrawable());
		// A full back press, down then up, on the loading screen: the next assertions show it
		// neither finishes the screen nor starts another within 1500 ms.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(null, Start.runUntilStarted(loading, 1500));
		assertFalse(loading.isFinishing());
		ImageView hello = loading.findViewById(R.id.ivstartupimg);
		assertTrue(hello.getDrawable() instanceof BitmapDrawable);
		// With the mdpi qualifier 1 dp is 1 px, so the window is 720 px high and the picture must
		// end inside it.
		assertTrue(hello.getBottom() <= 720);
		BackgroundMusic music = BackgroundMusic.getInstance(app);
		assertEquals("android.resource://com.dravanix/" + R.raw.poweron, music.currentSource);
		assertTrue(music.player.isPlaying());

		// The first run goes on to setup only after the book table, the class keys and the data
		// file below are written.
		Intent next = Start.runUntilStarted(loading, 15000);
		assertEquals("android.intent.action.DRAVANIX.SETUP", next.getAction());
		// Seven rows, one for each record of the server's module table, none of them downloaded
		// yet.
		assertEquals(7, count(null));
		assertEquals("童话故事,国学经典,快乐单词,经典儿歌,艺术乐园", PrefsUtils.getString(app, "BookClass_VT_0"));
		assertEquals(2, PrefsUtils.getInt(app, PrefsUtils.KEY_CFG_VERSION));
		assertTrue(new File(IntentActions.dataFilePath).exists());

		// Setup done: the next start finds nothing new and opens the desk.
		app.getSharedPreferences("cfg", Context.MODE_PRIVATE).edit().putInt("INT", 1).commit();
		restart();
		assertFalse(app.isModuleUpdated() || app.isCfgUpdated());
		assertEquals("http://127.0.0.1:8808/", app.getServerUrl());
		// The same STARTUP intent as before, so only the stored state decides where the screen
		// goes.
		loading = Robolectric.buildActivity(StartupActivity.class, startup).setup().get();
		assertEquals("android.intent.action.DRAVANIX.STUDY", Start.runUntilStarted(loading, 15000).getAction());
	}

	@Test
	public void aNewModuleTableKeepsWhatWasDownloadedAndFlagsChangedBooks() {
		BookDataStore store = BookDataStore.getInstance(app);
		// The first call fills the table; the row is then changed by hand and the table read
		// again, so the second call must merge into existing rows.
		store.updateBooks();
		ContentValues downloaded = new ContentValues();
		downloaded.put("isdownload", 1);
		downloaded.put("path", "/books/story1.zpf");
		downloaded.put("time", "0");
		app.getContentResolver().update(StudyProvider.bookUri, downloaded, "name='story1.zpf'", null);
		store.updateBooks();
		assertEquals(7, count(null));
		// The hand-changed row keeps its download state and path and gets isupdata=1, while
		// poetry1, left as the first call wrote it, keeps isupdata=0.
		assertEquals(1, count("name='story1.zpf' and isdownload=1 and path='/books/story1.zpf' and isupdata=1"));
		assertEquals(1, count("name='poetry1.zpf' and isdownload=0 and isupdata=0"));
	}

	@Test
	public void aModuleTableTheServerCantGiveKeepsTheStoredOne() throws Exception {
		File content = Files.createTempDirectory("content").toFile();
		Files.copy(new File("stubs/server/content/version5.zmi").toPath(), new File(content, "version5.zmi").toPath());
		writeModuleTable("托班|童话故事|0|1|story1.zpf|");
		PrefsUtils.putInt(app, PrefsUtils.KEY_CFG_VERSION, 1);
		// The server is restarted serving only this one file, so the module table can't be fetched
		// while the stored one and KEY_CFG_VERSION 1 are in place.
		server = StandInServer.start(8808, 2525, content.getPath(), "target/mail");
		try {
			restart();
		} finally {
			// In finally so that later tests get the default server back even when the start
			// throws.
			server = StandInServer.start();
		}
		assertEquals("2", app.getCfgVersion());
		// Nothing is flagged, and the cached table is still the one written above, not emptied or
		// replaced.
		assertFalse(app.isModuleUpdated());
		assertEquals("托班|童话故事|0|1|story1.zpf|",
				new String(CacheStore.getInstance().readBytes(app, AppConstants.CONFIG_FILE), StandardCharsets.UTF_8));
	}
	private void writeModuleTable(String table) throws Exception {
		FileOutputStream out = app.openFileOutput(AppConstants.CONFIG_FILE, Context.MODE_PRIVATE);
		out.write(table.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	@Test
	public void aModuleTableWithAnEmptyNumberFieldStillBuildsTheBookTable() throws Exception {
		// story1 has no group id.
		writeModuleTable("托班|童话故事|0|1|story1.zpf|10730|1||0@托班|国学经典|0|1|poetry1.zpf|10919|1|0|2");
		BookDataStore.getInstance(app).updateBooks();
		assertEquals(2, count(null));
		// The record is kept and its numeric columns come out as 0 instead of the update failing
		// on the empty field.
		assertEquals(1, count("name='story1.zpf' and typeID=0 and modID=0"));
	}

	@Test
	public void aModuleTableOfOtherClassesSavesEachClassesTypesUnderItsOwnClass() throws Exception {
		// No book for 托班 (0); 小班 (1) and 大班 (3).
		writeModuleTable("小班|童话故事|0|1|story1.zpf|10730|1|1|0@小班|快乐单词|0|1|word1.zpf|103530|4|0|4"
				+ "@大班|国学经典|0|1|poetry1.zpf|10919|1|0|2");
		BookDataStore.getInstance(app).updateBooks();
		assertEquals(3, count(null));
		// Each class key gets that class's types joined by commas in table order; class 0 gets no
		// key of its own here.
		assertEquals("童话故事,快乐单词", PrefsUtils.getString(app, "BookClass_VT_1"));
		assertEquals("国学经典", PrefsUtils.getString(app, "BookClass_VT_3"));
	}
}
