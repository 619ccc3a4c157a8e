package com.dravanix.app.flipbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.dravanix.GlHost;
import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.common.utils.AppConstants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StoryActivityTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static File download(String name, String to) throws Exception {
		File file = new File(to);
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(MyApplication.getInstance().getServerUrl() + name).openStream();
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file;
	}

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		download("ResData5.zpf", IntentActions.dataFilePath);
	}

	static ActivityController<StoryActivity> open(String book) throws Exception {
		File file = download(book, AppConstants.DOWNLOAD_DIR + book);
		Intent intent = new Intent("android.intent.action.DRAVANIX.STORYBOOK");
		intent.putExtra("FileName", file.getPath());
		intent.putExtra("modID", 0);
		intent.putExtra("ShelfType", "童话故事");
		ActivityController<StoryActivity> controller = Robolectric.buildActivity(StoryActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		step(controller.get(), 500);
		return controller;
	}

	static Bitmap screen;

	static void step(StoryActivity activity, int ms) {
		for (int t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen = GlHost.drawFrame(activity);
		}
	}

	static void save(StoryActivity activity, String name) throws Exception {
		Bitmap bitmap = screen;
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void opensTheCover() throws Exception {
		ActivityController<StoryActivity> controller = open("story1.zpf");
		StoryActivity activity = controller.get();
		save(activity, "story-cover");
		activity.swipeForward();
		Thread.sleep(100);
		screen = GlHost.drawFrame(activity);
		save(activity, "story-turning");
		step(activity, 500);
		save(activity, "story-page1");
		assertEquals(1, activity.flipView.getCurrentIndex());
	}
}
