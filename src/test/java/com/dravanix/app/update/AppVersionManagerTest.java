/*
 * Tests AppVersionManager's update check end to end. The desk, started as the app starts, shows an
 * update popup, and its OK button downloads the installer and hands it on in an ACTION_VIEW
 * intent. A check made after that download shows no popup and starts the install at once.
 * Cancelling the popup, or cancelling while the download runs, starts nothing, and an installed
 * version that is not older shows nothing. The helpers idle the main looper while background
 * threads finish, and the field started carries the last intent seen from a helper's lambda back
 * to the test.
 */
package com.dravanix.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.app.NetVideoTest;
import com.dravanix.app.StudyActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The update check that the desk sends on its first focus (ActivityMessageHandler, message 1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppVersionManagerTest extends OnStandInServer {
	/** The activity that the checks below run on, as the desk's handler hands in its own. */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Polls the condition through Start.waitUntil and idles the main looper between polls, so
	 * callbacks that background threads post to the main thread run; the 10 ms sleep gives those
	 * threads time to make progress.
	 */
	private static void runUntil(BooleanSupplier done) throws Exception {
		Start.waitUntil(done::getAsBoolean, () -> {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		});
	}

	/**
	 * Written inside lambdas as a side effect, because a lambda cannot assign a local; the first
	 * test resets it to null before calling check so that an intent from the first install cannot
	 * satisfy the later assertion.
	 */
	private Intent started;

	/**
	 * Builds a fresh manager on the plain activity and returns as soon as either a popup window
	 * exists or an activity start is seen, so one helper covers both outcomes: a popup to act on,
	 * or a direct install.
	 */
	private AppVersionManager check() throws Exception {
		AppVersionManager manager = new AppVersionManager(activity);
		manager.checkUpdate();
		// With ||, nextStarted is not called once the window exists, so a popup check consumes no
		// started intent.
		runUntil(() -> manager.updateWindow != null || (started = nextStarted()) != null);
		return manager;
	}

	/**
	 * Pops one intent from the application's queue of started activities, so
	 * assertNull(nextStarted()) means nothing was started since the last pop.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets a check that shows nothing run its course: the update service's thread ends, its answer is taken. */
	private static void settle() throws Exception {
		// Waits until no live thread is named "autoupdate", the name the update calls give their
		// worker threads, then idles the looper so the callback that thread posted last also runs.
		Start.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("autoupdate")),
				() -> Thread.sleep(10));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDeskShowsTheUpdateWhoseOkDownloadsItForTheInstaller() throws Exception {
		StudyActivity desk = NetVideoTest.deskFromStart();
		ShadowWindowManagerImpl windows = Shadow.extract(desk.getSystemService(Context.WINDOW_SERVICE));
		View[] shown = new View[1];
		// The popup is found among the window manager's views by the cancletask id; the
		// one-element array lets the lambda hand the view out.
		runUntil(() -> windows.getViews().stream().anyMatch(v -> (shown[0] = v.findViewById(R.id.cancletask)) != null));
		View view = shown[0];
		assertEquals(desk.getString(R.string.app_updata_title1) + "占位内容\n示例书目",
				((TextView) view.findViewById(R.id.update_content)).getText().toString());

		// OK swaps its own button for the cancel-download button before any download progress is
		// shown.
		view.findViewById(R.id.bokpc).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.bokpc).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.bcancledownload).getVisibility());
		// After the download, the popup is removed from its window and its progress bar stands at
		// 100.
		runUntil(() -> (started = nextStarted()) != null);
		assertFalse(view.isAttachedToWindow());
		assertEquals(100, ((ProgressBar) view.findViewById(R.id.update_progress)).getProgress());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		File apk = new File(started.getData().getPath());
		// The downloaded file must have exactly the length of the installer that the server
		// serves.
		assertEquals(new File("stubs/server/content/dravanix-1.1.apk").length(), apk.length());

		// Downloaded once, the next check installs it at once, with no popup.
		started = null;
		AppVersionManager manager = check();
		assertNull(manager.updateWindow);
		assertEquals(apk.getPath(), started.getData().getPath());
	}

	@Test
	public void cancelsCloseThePopupAndInstallNothingAndNoNewerVersionShowsNothing() throws Exception {
		AppVersionManager manager = check();
		manager.updateWindow.getContentView().findViewById(R.id.bcanclepc).performClick();
		assertFalse(manager.updateWindow.isShowing());
		settle();
		assertNull(nextStarted());

		// Cancelled while it downloads, the update is not installed when the download ends.
		manager = check();
		// Cancel is pressed straight after OK, while the download thread still runs; settle waits
		// for that thread to end so that a late install would show up in nextStarted.
		manager.updateWindow.getContentView().findViewById(R.id.bokpc).performClick();
		manager.updateWindow.getContentView().findViewById(R.id.bcancledownload).performClick();
		assertFalse(manager.updateWindow.isShowing());
		settle();
		assertNull(nextStarted());

		// With the installed versionCode raised to 2, the version the server offers is not newer.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		// check() is not used here, since it waits for a popup or a start and neither comes;
		// settle waits for the worker thread instead.
		manager = new AppVersionManager(activity);
		manager.checkUpdate();
		settle();
		assertNull(manager.updateWindow);
		assertNull(nextStarted());
	}
}
