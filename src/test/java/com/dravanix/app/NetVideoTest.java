package com.dravanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.db.StudyProvider;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The net-video screen as the shelf opens it (ShelfAdapter.openItem), its page and the video player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetVideoTest extends OnStandInServer {
	/**
	 * Tag of the desk tile that findViewWithTag looks up, and the ShelfType extra sent when
	 * opening a book directly.
	 */
	private static final String VIDEOS = "艺术乐园";
	/**
	 * The URL the screen loads first; Page.click resolves relative hrefs against it, as a browser
	 * would.
	 */
	private static final String PAGE = "http://127.0.0.1:8808/listVideo.php";
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/**
	 * Each check idles the main looper and then sleeps 10 ms, so download threads get real time to
	 * post their results.
	 */
	private static void runUntil(BooleanSupplier done) throws Exception {
		Start.waitUntil(done::getAsBoolean, () -> {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		});
	}

	/** Loading screen, setup and the desk, as a new install starts (the storage outlives a test here). */
	public static StudyActivity deskFromStart() throws Exception {
		// The download directory survives between tests, so it is emptied; otherwise the first tap
		// would find the book already saved and skip the download.
		for (File file : new File(AppConstants.DOWNLOAD_DIR).listFiles())
			file.delete();
		Start.giveMediaInfo();
		// runUntilStarted returns the intent the loading screen starts, and that intent opens the
		// setup form.
		Intent setup = Start.runUntilStarted(Robolectric.buildActivity(StartupActivity.class,
				new Intent("android.intent.action.DRAVANIX.STARTUP")).setup().get(), 15000);
		SetupActivity form = Robolectric.buildActivity(SetupActivity.class, setup).setup().get();
		Start.runUntilStarted(form, 3000);
		((EditText) form.findViewById(R.id.etName)).setText("小明");
		form.findViewById(R.id.ibEnter).performClick();
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(StudyActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.windowFocusChanged(true).get();
	}

	/** The desk's video tile: what ShelfAdapter.openItem sends. */
	private Intent tapVideoTile(StudyActivity desk) throws Exception {
		Start.runUntilStarted(desk, 500);
		// The tile is found by its tag; the next runUntilStarted returns the intent the tap sends.
		desk.getWindow().getDecorView().findViewWithTag(VIDEOS).performClick();
		return Start.runUntilStarted(desk, 300);
	}

	/** The first tap downloads the video book. */
	private TNetVideoActivity openDownloaded() throws Exception {
		TNetVideoActivity screen = Robolectric.buildActivity(TNetVideoActivity.class, tapVideoTile(deskFromStart())).setup().get();
		// A dialog here shows that a download started, which only happens when no local file was
		// handed over.
		assertNotNull(screen.loadingDialog);
		runUntil(() -> !screen.loadingDialog.isShowing());
		return screen;
	}

	/** The shelf's intent for a book that isn't on the stand-in server. */
	private static TNetVideoActivity open(String netUrl) {
		// FileName is the literal string "null", so the screen can only fetch the book named by
		// netURL.
		Intent intent = new Intent("com.dravanix.action.NetVideo").putExtra("netURL", netUrl)
				.putExtra("ShelfType", VIDEOS).putExtra("FileName", "null").putExtra("ModID", 15);
		return Robolectric.buildActivity(TNetVideoActivity.class, intent).setup().get();
	}

	private String bookPath() {
		// Looks for a row that marks video1.zpf as downloaded and not being updated; returns null
		// when there is no such row.
		Cursor c = app.getContentResolver().query(StudyProvider.bookUri, new String[] { "path" },
				"name='video1.zpf' and isdownload=1 and isupdata=0", null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}

	private static String lastUrl(TNetVideoActivity screen) {
		return shadowOf(screen.webView).getLastLoadedUrl();
	}

	@Test
	public void theVideoTileDownloadsItsBookMarksItAndOpensItsPageThenOpensItAtOnce() throws Exception {
		StudyActivity desk = deskFromStart();
		Intent tap = tapVideoTile(desk);
		assertEquals("com.dravanix.action.NetVideo", tap.getAction());
		assertEquals("video1.zpf", tap.getStringExtra("netURL"));
		ActivityController<TNetVideoActivity> controller = Robolectric.buildActivity(TNetVideoActivity.class, tap).setup();
		TNetVideoActivity screen = controller.get();
		assertNotNull(screen.loadingDialog);
		runUntil(() -> !screen.loadingDialog.isShowing());
		assertFalse(screen.isFinishing());
		File saved = new File(bookPath());
		// Canonical paths let the screen's path, the database row and DOWNLOAD_DIR plus
		// toLocalFileName be compared even when they are spelled differently.
		assertEquals(new File(screen.localPath).getCanonicalPath(), saved.getCanonicalPath());
		assertEquals(new File(AppConstants.DOWNLOAD_DIR, AppConstants.toLocalFileName("video1.zpf")).getCanonicalPath(), saved.getCanonicalPath());
		// Exactly one finished download row: the download is recorded once, not duplicated.
		Cursor c = app.getContentResolver().query(StudyProvider.downloadUri, null, "title='video1.zpf' and isfinished=1", null, null);
		assertEquals(1, c.getCount());
		c.close();
		assertNotNull(screen.findViewById(R.id.rlbg).getBackground());
		assertTrue(screen.findViewById(R.id.btn).getBackground() instanceof StateListDrawable);
		assertNotNull(screen.findViewById(R.id.vnet).getBackground());
		assertEquals(View.VISIBLE, screen.webView.getVisibility());
		assertEquals(PAGE, lastUrl(screen));

		// Back on the desk, the next tap hands over the downloaded file: it opens at once.
		controller.pause().stop().destroy();
		tap = tapVideoTile(desk);
		// The second tap sends the saved path as FileName, so no dialog is made (checked below).
		assertEquals(saved.getPath(), tap.getStringExtra("FileName"));
		TNetVideoActivity again = Robolectric.buildActivity(TNetVideoActivity.class, tap).setup().get();
		assertNull(again.loadingDialog);
		assertTrue(again.findViewById(R.id.btn).getBackground() instanceof StateListDrawable);
	}

	@Test
	public void thePageDrivesTheScreenThroughItsConsoleItsLinksAndBack() throws Exception {
		TNetVideoActivity screen = openDownloaded();
		Page page = new Page(screen.webView);
		// "ajax": the list is awaited, the "get video list" overlay shows; a tap asks the page once.
		page.console("ajax");
		assertEquals(View.VISIBLE, screen.clickOverlay.getVisibility());
		// The tap calls the page's script once and disables the overlay; after 1200 ms it is
		// enabled again.
		screen.clickOverlay.performClick();
		assertEquals("javascript:getVideoData(dataurl)", lastUrl(screen));
		assertFalse(screen.clickOverlay.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertTrue(screen.clickOverlay.isEnabled());
		page.console("ajax over");
		assertEquals(View.INVISIBLE, screen.clickOverlay.getVisibility());

		// A sub-list link goes to the page's script; Back inside it goes back to the tags.
		assertTrue(page.click(PAGE, "dataVideo.php?parent=1"));
		// The relative href becomes an absolute URL passed to getVideoData instead of being loaded
		// as a page.
		assertEquals("javascript:getVideoData('http://127.0.0.1:8808/dataVideo.php?parent=1')", lastUrl(screen));
		// Back inside a sub-list reloads the tags through selectTag and leaves the screen open.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:selectTag(vType,null)", lastUrl(screen));
		assertFalse(screen.isFinishing());
		// A Youku page link plays in the embedded player.
		page.click(PAGE, "http://v.youku.com/v_show/id_XMzUxMDQyODAw.html?spm=a2h3j");
		// The Youku page link is rewritten to the embed URL that carries the same video id.
		assertEquals("http://player.youku.com/embed/XMzUxMDQyODAw", lastUrl(screen));

		// Offline, links do nothing but say so.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// The link is still reported as handled, but nothing loads: the last URL stays the embed
		// player's.
		assertTrue(page.click(PAGE, "dataVideo.php?parent=2"));
		assertEquals("http://player.youku.com/embed/XMzUxMDQyODAw", lastUrl(screen));
		assertEquals(app.getString(R.string.network_not_work), ShadowToast.getTextOfLatestToast());
		// The close button leaves the screen.
		screen.findViewById(R.id.btn).performClick();
		// The close is posted, so the looper must run before isFinishing turns true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aMissingOrStalledDownloadSaysSoAndClosesTheScreen() throws Exception {
		TNetVideoActivity screen = open("missing.zpf");
		runUntil(() -> "加载资源失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download leaves no partial file at localPath.
		assertFalse(new File(screen.localPath).exists());
		// The screen closes only after a 3 s delay following the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(screen.isFinishing());

		// A server that takes the request and never answers: after 3 s Back may close the
		// dialog, after 7 s the download is dropped.
		server.stop();
		try (ServerSocket silent = new ServerSocket(8808)) {
			int toasts = ShadowToast.shownToastCount();
			TNetVideoActivity stalled = open("video1.zpf");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// After 3 s of silence the dialog's finishOnCancel is 1.
			assertEquals(1, stalled.loadingDialog.finishOnCancel);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			// Exactly one new toast by 7 s: the stalled download is dropped once.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("加载资源失败，请检查网络", ShadowToast.getTextOfLatestToast());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertTrue(stalled.isFinishing());
		} finally {
			server = StandInServer.start();
		}
	}

	@Test
	public void aVideoOfTheListPlaysInTheYoukuPlayerWhichFollowsTheScreensLifecycle() throws Exception {
		TNetVideoActivity screen = openDownloaded();
		String list;
		// The sub-list is read straight from the server so that its first link can be tapped as
		// the page would show it.
		try (InputStream in = new URL("http://127.0.0.1:8808/dataVideo.php?parent=1").openStream()) {
			list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The first href in the list is used.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(list);
		assertTrue(link.find());
		new Page(screen.webView).click(PAGE, link.group(1));
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(TyoukuVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("standin001", play.getStringExtra("vid"));

		ActivityController<TyoukuVideoActivity> player = Robolectric.buildActivity(TyoukuVideoActivity.class, play).setup();
		ViewGroup content = player.get().findViewById(android.R.id.content);
		// The player's layout nests a text view three levels below its root; its text is a
		// play-state prefix followed by the vid.
		TextView shown = (TextView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("> standin001", shown.getText().toString());
		// Pausing the activity switches the prefix to "||" and resuming switches it back to ">".
		player.pause();
		assertEquals("|| standin001", shown.getText().toString());
		player.resume();
		assertEquals("> standin001", shown.getText().toString());
	}

	/** What the WebView does with the page: its console lines and the links the user taps. */
	private static final class Page {
		private final WebView view;

		Page(WebView view) {
			this.view = view;
		}

		void console(String line) {
			shadowOf(view).getWebChromeClient().onConsoleMessage(
					new ConsoleMessage(line, "", 0, ConsoleMessage.MessageLevel.LOG));
		}

		boolean click(String base, String href) throws Exception {
			// The href is resolved against base, and the client's verdict is returned: true means
			// the screen took the link itself.
			return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new URL(new URL(base), href).toString());
		}
	}
}
