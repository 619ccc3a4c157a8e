package com.dravanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.app.StartupActivity;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.ui.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The start command (README): runs the app from its launcher, or from the activity of
 * -Daction=ACTION with -Dextras=key=value,... (whole numbers go in as int, true/false as boolean)
 * and -Dbook=NAME (a book of the stand-in server, fetched, whose path goes in as FileName),
 * follows each activity that it starts (its window focused), lets the main looper run the app's
 * timers (-Dseconds per screen, default 20; a frame of its OpenGL surfaces at each step, GlHost),
 * and saves each screen as target/screens/NN-Class.png while printing its
 * class, visible texts, toasts and the intents it sends. The stand-in server is started here when
 * nothing listens on 8808.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {
	/** The longest a test waits for the app's threads, in ms of the wall clock. */
	public static final long PATIENCE = 60000;
	private static StandInServer server;
	private static int toasts;

	@BeforeClass
	public static void startServer() throws Exception {
		try {
			new Socket("127.0.0.1", 8808).close();
		} catch (Exception nothingListens) {
			server = StandInServer.start();
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * Media has no decoder here: every source plays for 3 s. The storage is mounted, as on a
	 * device.
	 */
	public static void giveMediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The host's microphone: recording reads, in real time, 16-bit samples of a 500 Hz tone of the
	 * given amplitude (0, silence, for the start command: the host has no microphone).
	 */
	public static void giveMicrophone(int amplitude) {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			private long samples;

			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				SystemClock.sleep(size * 1000L / 2 / record.getSampleRate() / record.getChannelCount());
				for (int i = 0; i + 1 < size; i += 2, samples++) {
					int value = (int) (amplitude * Math.sin(2 * Math.PI * 500 * samples / record.getSampleRate()));
					buffer[offset + i] = (byte) value;
					buffer[offset + i + 1] = (byte) (value >> 8);
				}
				return size;
			}
		});
	}

	@Test
	public void run() throws Exception {
		giveMediaInfo();
		giveMicrophone(0);
		// The device's storage, where the app keeps its books and covers, is in place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = firstIntent();
		long seconds = Long.getLong("seconds", 20);
		for (int screen = 1; intent != null; screen++) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Class<? extends Activity> type = info == null ? null : activityClass(info.activityInfo.name);
			if (type == null) {
				System.out.println("  (no activity in this build answers it)");
				return;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup()
					.windowFocusChanged(true);
			Activity activity = controller.get();
			System.out.println("Screen " + screen + ": " + type.getName());
			intent = runUntilStarted(activity, seconds * 1000, 10);
			save(activity, String.format("%02d-%s", screen, type.getSimpleName()));
			if (intent != null)
				System.out.println("  -> " + intent.getAction() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
			if (activity.isFinishing())
				controller.pause().stop().destroy();
		}
	}

	/**
	 * Takes steps until the condition holds, and asserts it: it must come within PATIENCE of the
	 * wall clock, however loaded the machine. The condition is asked once after each step.
	 */
	public static void waitUntil(Callable<Boolean> condition, Step step) throws Exception {
		boolean holds;
		for (long end = System.currentTimeMillis() + PATIENCE; !(holds = condition.call()) && System.currentTimeMillis() < end;)
			step.run();
		assertTrue(holds);
	}

	/** A step of a test: runs the main looper, the app's threads getting time. */
	public interface Step {
		void run() throws Exception;
	}

	/**
	 * Lets the next tap through the app's guard against rapid taps (ImageUtils.isRapidClick), as a
	 * second of the wall clock would.
	 */
	public static void allowNextTap() {
		ReflectionHelpers.setStaticField(ImageUtils.class, "lastClickTime", 0L);
	}

	/**
	 * Runs the main looper in steps of 100 ms until the activity starts another or finishes, or ms
	 * have passed. Gives the intent that it started, or null. The app's time stands still while
	 * its AsyncTasks work, so that their results come at the same point of it on any machine; a
	 * window with an OpenGL surface gets a frame at each step (GlHost).
	 */
	public static Intent runUntilStarted(Activity activity, long ms) throws InterruptedException {
		return runUntilStarted(activity, ms, 0);
	}

	/**
	 * As above, pausing for pause ms of the wall clock after each step, for the app's other threads;
	 * then every window gets a frame at each step, as on a device.
	 */
	private static Intent runUntilStarted(Activity activity, long ms, long pause) throws InterruptedException {
		TestMyApplication app = (TestMyApplication) RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + PATIENCE;
		for (long t = 0; t < ms && !activity.isFinishing() && System.currentTimeMillis() < end;) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			if (app.asyncTasks.get() > 0) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(1);
				continue;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			t += 100;
			if (pause > 0 || GlHost.hasSurface(activity))
				GlHost.drawFrame(activity);
			Thread.sleep(pause);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		return shadowOf(app).getNextStartedActivity();
	}

	/** The loading screen, run until it opens the next screen: the start's work is done then. */
	public static void runLoadingScreen() throws InterruptedException {
		runUntilStarted(Robolectric.buildActivity(StartupActivity.class, new Intent("android.intent.action.DRAVANIX.STARTUP")).setup().get(), 15000);
	}

	/** The launcher's intent, or -Daction's once the loading screen has done the start's work. */
	private static Intent firstIntent() throws Exception {
		String action = System.getProperty("action");
		if (action == null || action.isEmpty())
			return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dravanix");
		runLoadingScreen();
		Intent intent = new Intent(action);
		for (String pair : System.getProperty("extras", "").split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2)
				continue;
			if (kv[1].matches("-?\\d+"))
				intent.putExtra(kv[0], Integer.parseInt(kv[1]));
			else if (kv[1].equals("true") || kv[1].equals("false"))
				intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
			else
				intent.putExtra(kv[0], kv[1]);
		}
		String book = System.getProperty("book", "");
		if (!book.isEmpty())
			intent.putExtra("FileName", fetch(book, AppConstants.DOWNLOAD_DIR + book));
		return intent;
	}

	/**
	 * A file of the stand-in server put where the app keeps it (-Dbook: the book that the screen
	 * opens, in the download folder as the download screen leaves it). Gives its path.
	 */
	public static String fetch(String name, String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (InputStream in = new URL("http://127.0.0.1:8808/" + name).openStream();
				OutputStream out = new FileOutputStream(path)) {
			in.transferTo(out);
		}
		return path;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (root.getWidth() == 0)
			return;
		Bitmap bitmap = GlHost.drawFrame(activity);
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  saved " + file);
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
