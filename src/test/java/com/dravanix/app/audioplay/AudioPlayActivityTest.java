/*
 * Tests the audio player screen under Robolectric, starting each test from a new install through
 * the loading screen. Tests download catalog songs through the app's download queue from the local
 * server, open AudioPlayActivity, and check its list, lyrics, buttons and play modes against
 * AudioPlayerService's static media player. The activity starts the service with intents that
 * Robolectric only records, so deliver() passes them on and run() interleaves delivery with the
 * main looper's clock. Any step that may start or stop the service must therefore be followed by
 * run, await or deliver. The play mode and the saved song are kept in preferences keyed by the
 * shelf type.
 */
package com.dravanix.app.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.app.ImageCallback;
import com.dravanix.app.ImageLoader;
import com.dravanix.app.SetupActivity;
import com.dravanix.app.StartupActivity;
import com.dravanix.app.StudyActivity;
import com.dravanix.app.download.DownloadTask;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.service.AudioPlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** The audio player from the app's start, with the stand-in server's songs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AudioPlayActivityTest extends OnStandInServer {
	/**
	 * The action the desk's songs tile sends; opened with it, the screen shows lyrics.
	 */
	static final String SING = "android.intent.action.DRAVANIX.AUDIOPLAY";
	/**
	 * Opened with this action, the screen hides its lyrics and uses another background, as the
	 * last test checks.
	 */
	static final String TALK = "com.dravanix.action.AUDIOPLAY";
	static final String SONGS = "经典儿歌";
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/**
	 * Stays null until deliver() sees a start intent for AudioPlayerService, and is set back to
	 * null when the service stops itself; plays() and the assertNull checks depend on this.
	 */
	private ServiceController<AudioPlayerService> service;
	/** What the loading screen opens next: setup, on this first start. */
	private Intent setup;
	/**
	 * Start id counter, raised once per delivered command so each command gets its own id.
	 */
	private int starts;

	/**
	 * A new install (the storage folder outlives a test here): the loading screen fetches the image
	 * pack, imports the catalog and reads the download lists.
	 */
	@Before
	public void startApp() throws Exception {
		// Empties the download folder so that download() and the not-downloaded tests find no song
		// left by an earlier test.
		for (File file : new File(AppConstants.DOWNLOAD_DIR).listFiles())
			file.delete();
		Start.giveMediaInfo();
		// The intent returned here is kept in setup and later builds the setup form.
		setup = Start.runUntilStarted(Robolectric.buildActivity(StartupActivity.class,
				new Intent("android.intent.action.DRAVANIX.STARTUP")).setup().get(), 15000);
		assertNotNull(setup);
	}

	/** Ends the service's progress thread. */
	@After
	public void stopPlayer() {
		// Null when no service was started or the last one stopped itself, so there is nothing to
		// destroy.
		if (service != null)
			service.destroy();
	}

	/** A child of the first class, set up now, taps the songs' tile on the desk. */
	Intent tapSongsTile() throws Exception {
		Activity form = Robolectric.buildActivity(SetupActivity.class, setup).setup().get();
		Start.runUntilStarted(form, 3000);
		((EditText) form.findViewById(R.id.etName)).setText("小明");
		form.findViewById(R.id.ibEnter).performClick();
		// The desk is built from the intent the form started, and run(500) lets it lay out its
		// tiles.
		Activity desk = Robolectric.buildActivity(StudyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		run(500);
		// The tile is found by its tag, which equals the shelf type.
		desk.getWindow().getDecorView().findViewWithTag(SONGS).performClick();
		run(300);
		// Returns the intent the tile started without opening it, so a test can check its extras
		// first.
		return shadowOf(app).getNextStartedActivity();
	}

	/** What the desk's songs tile sends (ShelfAdapter.openItem, as tapSongsTile shows). */
	static Intent fromDesk(String action) {
		// FileName is the literal text "null", not a null value, and ModID is 16, matching what
		// the tile sends.
		return new Intent(action).putExtra("ControlType", 1).putExtra("ShelfType", SONGS)
				.putExtra("FileName", "null").putExtra("ModID", 16);
	}

	/** Downloads a catalog book as the download screen queues it. */
	String download(String name) throws Exception {
		for (RecordEntry entry : app.getRecentItems()) {
			if (entry.getValue().equals(name)) {
				// Each catalog record with this name is reset to index 0 and queued in the
				// resource loader.
				entry.setIndex(0);
				app.getResourceLoader().insertTask(entry);
			}
		}
		DownloadTask task = app.getResourceLoader().findDownloaderByName(name);
		task.start();
		// Done, and the queue told (its active queue empties then).
		await(() -> task.isIdle() && app.getExtraItems().isEmpty());
		// Tests pass this path as FileName and compare it with the player's data source.
		String path = AppConstants.DOWNLOAD_DIR + AppConstants.encodeName(name);
		assertTrue(new File(path).exists());
		return path;
	}

	AudioPlayActivity open(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume; run(1000) then lets it load
		// its playlist and delivers any service start.
		AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
		run(1000);
		return activity;
	}

	/**
	 * Hands each intent that the app started AudioPlayerService with to it, as Android does; a
	 * service that stopped itself is destroyed.
	 */
	void deliver() {
		// Drains every recorded service start in order.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			// Starts of other services are skipped.
			if (!intent.getComponent().getClassName().equals(AudioPlayerService.class.getName()))
				continue;
			if (service == null)
				service = Robolectric.buildService(AudioPlayerService.class, intent).create();
			service.withIntent(intent).startCommand(0, ++starts);
			// Checked after each command, so a close or an end-of-list stop clears the field at
			// once.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
		}
	}

	/** Runs the app for ms of its time, its threads getting real time between 100 ms steps. */
	void run(long ms) throws InterruptedException {
		// For example, run(300) makes three steps of 100 ms of looper time and a 10 ms real sleep
		// each; run(0) only delivers.
		for (long t = 0; t < ms; t += 100) {
			deliver();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives background threads, such as downloads and the service's
			// progress thread, time to work.
			Thread.sleep(10);
		}
		// Delivers the starts posted during the last step.
		deliver();
	}

	void await(Callable<Boolean> condition) throws Exception {
		// Start.waitUntil checks the condition again after each run(100) until it holds.
		Start.waitUntil(condition, () -> run(100));
	}

	/** Whether the service plays the source. */
	boolean plays(String source) {
		// The media player is static and can outlive its service, so a live service is required as
		// well as a matching data source.
		return service != null && AudioPlayerService.mediaPlayer.isPlaying()
				&& shadowOf(AudioPlayerService.mediaPlayer).getDataSource().equals(DataSource.toDataSource(source));
	}

	static String text(AudioPlayActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theDeskSongsTileListsTheSongsOfItsTypeWithTheAnimationAndBackground() throws Exception {
		// Only the intent is checked here; it is opened just below.
		Intent intent = tapSongsTile();
		assertEquals(SING, intent.getAction());
		assertEquals(1, intent.getIntExtra("ControlType", -1));
		assertEquals(SONGS, intent.getStringExtra("ShelfType"));
		AudioPlayActivity activity = open(intent);
		// Two catalog songs of the type are listed without either being downloaded, and merely
		// opening the screen starts no service.
		assertEquals(2, activity.listView.getAdapter().getCount());
		assertEquals("song1", activity.playlist.get(0).getTitle());
		assertEquals("http://127.0.0.1:8808/song2.mp3", activity.playlist.get(1).getUrl());
		ImageView animation = activity.findViewById(R.id.audioIvs);
		assertNotNull(animation.getDrawable());
		// At mdpi the animation sits 150 px down, and the background is as wide as the 1280 dp
		// screen.
		assertEquals(150, animation.getTop());
		assertEquals(1280, activity.findViewById(R.id.frameLayout1).getBackground().getIntrinsicWidth());
		assertNull(service);
	}

	@Test
	public void aDownloadedSongOpensAloneShowsItsLyricsAndTimeAndPlays() throws Exception {
		// Opened with a FileName, the playlist holds only that file.
		String path = download("song1.mp3");
		AudioPlayActivity activity = open(new Intent(SING).putExtra("FileName", path).putExtra("ShelfType", SONGS));
		assertEquals(1, activity.playlist.size());
		assertEquals("song1", activity.playlist.get(0).getTitle());
		assertEquals("00:02", text(activity, R.id.tv_totalTime));
		assertEquals(2000, activity.seekBar.getMax());
		assertEquals(View.VISIBLE, activity.lrcView.getVisibility());
		assertEquals(1, activity.lrcView.getLineIndex(1500));
		assertTrue(plays(path));
		assertTrue(activity.player.isPlaying());
	}

	/** Next and previous take one click a second. */
	void click(AudioPlayActivity activity, int id) throws Exception {
		// allowNextTap lifts the one-tap-a-second guard; run(300) then delivers the service
		// command the click sent.
		Start.allowNextTap();
		activity.findViewById(id).performClick();
		run(300);
	}

	@Test
	public void theButtonsListAndSeekBarDriveThePlayerService() throws Exception {
		String first = download("song1.mp3");
		String second = download("song2.mp3");
		AudioPlayActivity activity = open(fromDesk(SING));
		// The play button toggles: the first click plays, the second pauses and the third resumes
		// the same song.
		click(activity, R.id.ib_play);
		assertTrue(plays(first));
		assertTrue(activity.player.isPlaying());
		click(activity, R.id.ib_play);
		assertFalse(AudioPlayerService.mediaPlayer.isPlaying());
		assertFalse(activity.player.isPlaying());
		click(activity, R.id.ib_play);
		assertTrue(plays(first));

		click(activity, R.id.ib_next);
		assertTrue(plays(second));
		assertEquals(1, activity.playlistAdapter.getSelectedPosition());
		// Next on the last song keeps it playing, so the default mode does not wrap; previous then
		// returns to the first song.
		click(activity, R.id.ib_next);
		assertTrue(plays(second));
		click(activity, R.id.ib_per);
		assertTrue(plays(first));
		// Clicking a list row plays the song at that position.
		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
		run(300);
		assertTrue(plays(second));

		// A drag to 1200 ms followed by a release sends the seek, and deliver() passes it to the
		// service.
		shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 1200, true);
		shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
		deliver();
		assertEquals(1200, AudioPlayerService.mediaPlayer.getCurrentPosition());

		// The close button stops the service and finishes the screen.
		click(activity, R.id.image_close);
		assertNull(service);
		assertTrue(activity.isFinishing());
	}

	/** Plays on for ms of the app's time. */
	void playFor(long ms) throws Exception {
		// Moves the looper clock ahead in one jump, so a 3000 ms call passes the end of a 2 s
		// song; run(0) then delivers the resulting service starts, and idle() runs the tasks they
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		run(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLyricLineFollowsTheProgressAndASongWithoutLyricsHidesThem() throws Exception {
		String path = download("song1.mp3");
		AudioPlayActivity song = open(new Intent(SING).putExtra("FileName", path).putExtra("ShelfType", SONGS));
		// The lyric offset before any progress, the base for the shift checked below.
		float top = song.lrcView.getOffsetY();
		playFor(1200);
		// The service's progress thread (100 ms of the wall clock apart) reports the position reached.
		Start.waitUntil(() -> AudioUtil.getSeconds(song.seekBar.getProgress()) == 1, () -> {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertEquals("00:01", text(song, R.id.tv_currentTime));
		// One line has passed, so the lyrics have moved up by the word size plus 10.
		assertEquals(top - song.lrcView.getSIZEWORD() - 10, song.lrcView.getOffsetY(), 0);
		assertEquals(0, song.lrcView.getLineOffset());

		String plain = download("song2.mp3");
		// Overwrites the downloaded song2 with a zip holding only the voice/music entry, keeping
		// the audio but no lyrics.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain))) {
			zip.putNextEntry(new ZipEntry("voice/music"));
			zip.write(Files.readAllBytes(Paths.get("stubs/server/content/song2.mp3/voice/music")));
		}
		AudioPlayActivity activity = open(new Intent(SING).putExtra("FileName", plain).putExtra("ShelfType", SONGS));
		assertEquals(View.INVISIBLE, activity.lrcView.getVisibility());
		assertTrue(plays(plain));
	}

	@Test
	public void thePlayModePopupSetsTheModeOfTheShelfThatPicksTheNextSongAtAnEnd() throws Exception {
		String first = download("song1.mp3");
		String second = download("song2.mp3");
		AudioPlayActivity activity = open(fromDesk(SING));
		// The mode button opens a popup of five modes, 253 px wide; choosing position 2 closes it,
		// saves 2 under the shelf's PlayMod key and changes the button's icon.
		activity.modeButton.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView modes = popup.getContentView().findViewById(R.id.listview);
		assertEquals(5, modes.getAdapter().getCount());
		assertEquals(253, popup.getWidth());
		modes.performItemClick(null, 2, 2);
		assertFalse(popup.isShowing());
		assertEquals(2, PrefsUtils.getInt(app, "AudioPM_" + SONGS + "PlayMod"));
		assertEquals(R.drawable.play_order_selector, shadowOf(activity.modeButton.getDrawable()).getCreatedFromResId());

		click(activity, R.id.ib_play);
		assertTrue(plays(first));
		// 3000 ms passes the 2 s song's end; mode 2 moves on to the second song, and at the end of
		// the last song it stops the service and clears isPlaying.
		playFor(3000);
		deliver();
		assertTrue(plays(second));
		playFor(3000);
		deliver();
		assertNull(service);
		assertFalse(activity.isPlaying);

		// A newly opened screen reads the saved mode back and shows its icon.
		AudioPlayActivity again = open(fromDesk(SING));
		assertEquals(R.drawable.play_order_selector, shadowOf(again.modeButton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aSongNotDownloadedIsCheckedOnTheServerPlayedFromItAndQueuedForDownload() throws Exception {
		String url = "http://127.0.0.1:8808/song1.mp3";
		AudioPlayActivity activity = open(fromDesk(SING));
		// A song that is not downloaded plays from its URL and is queued for download; the book
		// row's isdownload becomes "1" once the queue empties.
		activity.listView.performItemClick(activity.listView.getChildAt(0), 0, 0);
		await(() -> plays(url));
		await(() -> "1".equals(DbUtils.queryString(app, StudyProvider.bookUri, null, "isdownload", "name='song1.mp3'"))
				&& app.getExtraItems().isEmpty());
		assertTrue(new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName("song1.mp3")).exists());

		// Waiting in the download queue already: it only plays.
		for (RecordEntry entry : app.getRecentItems())
			if (entry.getValue().equals("song2.mp3"))
				app.getMainItems().add(entry);
		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
		await(() -> plays("http://127.0.0.1:8808/song2.mp3"));
		assertEquals(1, app.getMainItems().size());
		assertFalse(new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName("song2.mp3")).exists());
	}

	@Test
	public void aPausedSongNotDownloadedResumesItselfNotTheFirstSong() throws Exception {
		String url = "http://127.0.0.1:8808/song2.mp3";
		// Waiting in the download queue already: it only plays.
		for (RecordEntry entry : app.getRecentItems())
			if (entry.getValue().equals("song2.mp3"))
				app.getMainItems().add(entry);
		// The saved song is stored as "index|title"; "1|song2" selects index 1 on opening, and a
		// pause followed by play resumes that URL.
		PrefsUtils.putString(app, "AudioTT_" + SONGS, "1|song2");
		AudioPlayActivity activity = open(fromDesk(SING));
		assertEquals(1, activity.currentIndex);
		click(activity, R.id.ib_play);
		await(() -> plays(url));
		click(activity, R.id.ib_play);
		assertFalse(AudioPlayerService.mediaPlayer.isPlaying());
		click(activity, R.id.ib_play);
		await(() -> plays(url));
	}

	@Test
	public void aSongNotDownloadedWithoutNetworkOrServerShowsTheNetworkError() throws Exception {
		AudioPlayActivity activity = open(fromDesk(SING));
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, the click shows the network_inactive toast and starts nothing.
		shadowOf(network).setActiveNetworkInfo(null);
		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
		run(300);
		assertEquals(app.getString(R.string.network_inactive), ShadowToast.getTextOfLatestToast());
		assertNull(service);
		assertFalse(activity.player.isPlaying());

		shadowOf(network).setActiveNetworkInfo(connected);
		// With the network back but the server down, the click is still refused with the same
		// toast and nothing is queued; the finally block restarts the server, replacing the
		// inherited server field.
		server.stop();
		try {
			int toasts = ShadowToast.shownToastCount();
			activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
			await(() -> ShadowToast.shownToastCount() == toasts + 1);
		} finally {
			server = StandInServer.start();
		}
		assertEquals(app.getString(R.string.network_inactive), ShadowToast.getTextOfLatestToast());
		assertNull(service);
		assertTrue(app.getMainItems().isEmpty() && app.getExtraItems().isEmpty());
	}

	@Test
	public void theSavedSongIsSelectedOnReturnUnlessTheListIsShorter() throws Exception {
		download("song1.mp3");
		download("song2.mp3");
		// The controller is kept so the screen can be taken through pause, stop and destroy, which
		// saves "1|song2" under the shelf's AudioTT_ key.
		ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class, fromDesk(SING)).setup();
		run(1000);
		AudioPlayActivity activity = controller.get();
		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
		run(300);
		controller.pause().stop().destroy();
		run(500);
		assertEquals("1|song2", PrefsUtils.getString(app, "AudioTT_" + SONGS));

		activity = open(fromDesk(SING));
		assertEquals(1, activity.currentIndex);
		assertEquals(1, activity.playlistAdapter.getSelectedPosition());

		// Index 2 is past the end of the two-song list, so the first song is selected.
		PrefsUtils.putString(app, "AudioTT_" + SONGS, "2|song3");
		assertEquals(0, open(fromDesk(SING)).currentIndex);
	}

	/** The mode's choice at the end of the song at index. */
	int next(AudioPlayActivity activity, int mode, int index) throws Exception {
		// Sets the mode, plays the song at index, runs past its end and returns the index the mode
		// chose.
		PrefsUtils.putInt(app, "AudioPM_" + SONGS + "PlayMod", mode);
		activity.listView.performItemClick(activity.listView.getChildAt(index), index, index);
		run(300);
		playFor(3000);
		deliver();
		return activity.currentIndex;
	}

	@Test
	public void atTheEndOneStopsOneLoopRepeatsListLoopWrapsAndRandomPicksASong() throws Exception {
		String first = download("song1.mp3");
		String second = download("song2.mp3");
		AudioPlayActivity activity = open(fromDesk(SING));
		// Mode 0 stops at the end and shows the start icon again, mode 1 repeats the same song,
		// mode 3 wraps from the last song to the first, and mode 4 must pick each of the two songs
		// at least once in 16 endings.
		assertEquals(0, next(activity, 0, 0));
		assertNull(service);
		assertFalse(activity.isPlaying);
		assertEquals(R.drawable.play_start_normal, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
		assertEquals(1, next(activity, 1, 1));
		assertTrue(plays(second));
		assertEquals(0, next(activity, 3, 1));
		assertTrue(plays(first));
		boolean[] picked = new boolean[2];
		for (int i = 0; i < 16; i++) {
			int index = next(activity, 4, 0);
			assertTrue(plays(index == 0 ? first : second));
			picked[index] = true;
		}
		assertTrue(picked[0] && picked[1]);
	}

	@Test
	public void theTalkActionOpensWithoutLyricsOnItsOwnBackground() throws Exception {
		// Each screen is checked against its action: the talk screen hides its lyrics with GONE,
		// shows the time in white, and has a background bitmap different from the song screen's.
		AudioPlayActivity talk = open(fromDesk(TALK));
		AudioPlayActivity sing = open(fromDesk(SING));
		assertEquals(View.GONE, talk.lrcView.getVisibility());
		assertEquals(Color.WHITE, talk.totalTimeView.getCurrentTextColor());
		assertEquals(View.VISIBLE, sing.lrcView.getVisibility());
		assertFalse(((BitmapDrawable) talk.findViewById(R.id.frameLayout1).getBackground()).getBitmap()
				.sameAs(((BitmapDrawable) sing.findViewById(R.id.frameLayout1).getBackground()).getBitmap()));
	}

	/** The playlist's covers: a download that breaks off leaves no file, an image too small to cut fails. */
	@Test
	public void aCoverThatBreaksOffOrCannotBeCutIsAFailedLoad() throws Exception {
		// The cover loader is tested directly, with the file it saves under the image folder.
		ImageLoader covers = new ImageLoader();
		File saved = new File(AppConstants.imageDir + AppConstants.encodeFileName("cut.png"));
		// A one-connection loopback socket on a free port claims 9999 bytes but sends three, waits
		// until the loader has created the cover or its temporary file, then closes with linger 0,
		// which resets the connection; decodeDrawable must throw and keep no file.
		try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = broken.accept()) {
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9999\r\n\r\nPNG".getBytes());
					// Reset once the loader has begun to write the cover.
					Start.waitUntil(() -> saved.exists() || new File(saved + AppConstants.TEMP_SUFFIX).exists(), () -> Thread.sleep(10));
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
					// the test fails on the file
				}
			}).start();
			assertThrows(IOException.class, () -> covers.decodeDrawable("http://127.0.0.1:" + broken.getLocalPort() + "/cut.png", -1, true));
		}
		assertFalse(saved.exists());

		// Without storage the cover is cut from the server's image, here smaller than the cut.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		boolean[] failed = new boolean[1];
		covers.display(new ImageView(app), "http://127.0.0.1:8808/song1.png", new ImageCallback() {
			public void onImageLoaded(ImageView view, Drawable drawable, int position) {
			}

			public void onImageFailed(ImageView view, int position) {
				failed[0] = true;
			}
		}, true, 0);
		await(() -> failed[0]);
	}
}
