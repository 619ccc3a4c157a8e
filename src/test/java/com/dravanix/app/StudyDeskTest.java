package com.dravanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravanix.BackgroundMusic;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.SplishActivity;
import com.dravanix.Start;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.external.PositionLayoutParams;

import java.time.Duration;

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

import standin.StandInServer;

/** First-run setup and the study desk, from the start of the app on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StudyDeskTest {
	private static StandInServer server;
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Splash, then the loading screen, which fetches the catalog and the image pack. */
	private SetupActivity setupFromStart() throws Exception {
		Start.giveMediaInfo();
		Robolectric.buildActivity(SplishActivity.class).setup();
		StartupActivity loading = Robolectric.buildActivity(StartupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Intent setup = Start.runUntilStarted(loading, 15000);
		assertEquals("android.intent.action.DRAVANIX.SETUP", setup.getAction());
		return Robolectric.buildActivity(SetupActivity.class, setup).setup().get();
	}

	/** Setup filled in with a name and the class of the given radio (0 托班 .. 3 大班), then OK. */
	private Intent setUp(SetupActivity setup, String name, int classRadio) throws Exception {
		assertNull(Start.runUntilStarted(setup, 3000));
		((EditText) setup.findViewById(R.id.etName)).setText(name);
		if (classRadio >= 0)
			((RelativeLayout) setup.findViewById(R.id.rgClass)).getChildAt(2 * classRadio).performClick();
		setup.enterButton.performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private ActivityController<StudyActivity> deskFromStart() throws Exception {
		Intent study = setUp(setupFromStart(), "小明", 0);
		ActivityController<StudyActivity> desk = Robolectric.buildActivity(StudyActivity.class, study).setup();
		idle(500);
		return desk;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A key, which on a device also ends touch mode. */
	private static void key(android.app.Activity activity, int keyCode) {
		activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(false);
		idle(10);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void setupSavesTheChildAndOpensTheDesk() throws Exception {
		SetupActivity setup = setupFromStart();
		// OK shows once the greeting has played.
		assertEquals(View.INVISIBLE, setup.enterButton.getVisibility());
		assertNull(Start.runUntilStarted(setup, 3000));
		assertEquals(View.VISIBLE, setup.enterButton.getVisibility());

		// The D-pad moves the focus to the first class, and the focus zoom frames it.
		key(setup, KeyEvent.KEYCODE_DPAD_DOWN);
		View firstClass = ((RelativeLayout) setup.findViewById(R.id.rgClass)).getChildAt(0);
		assertTrue(firstClass.isFocused());
		idle(300);
		assertEquals(View.VISIBLE, setup.shadowImage.getVisibility());
		assertTrue(((PositionLayoutParams) setup.shadowImage.getLayoutParams()).absolute);

		((EditText) setup.findViewById(R.id.etName)).setText("小明");
		((RelativeLayout) setup.findViewById(R.id.rgClass)).getChildAt(3).performClick();
		setup.enterButton.performClick();

		Intent study = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.DRAVANIX.STUDY", study.getAction());
		assertTrue(setup.isFinishing());
		assertEquals(1, app.getSharedPreferences("cfg", Context.MODE_PRIVATE).getInt("INT", 0));
		Cursor user = app.getContentResolver().query(StudyProvider.userInfoUri, new String[] { "name", "class" }, null, null, null);
		assertTrue(user.moveToNext());
		assertEquals("小明", user.getString(0));
		assertEquals(1, user.getInt(1));
		user.close();
	}

	@Test
	public void deskShowsTheChildItsShelvesCloudsAndMusic() throws Exception {
		ActivityController<StudyActivity> controller = deskFromStart();
		StudyActivity desk = controller.get();
		assertEquals("小明", desk.nameView.getText().toString());
		assertEquals("托班", desk.classInfoView.getText().toString());
		assertEquals(R.drawable.profile_p3, shadowOf(((ImageView) desk.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
		assertNotNull(desk.findViewById(R.id.container).getBackground());

		// One page of the class's module types, their icons from the image pack.
		assertEquals(1, desk.viewPager.getAdapter().getCount());
		GridView page = (GridView) desk.moduleViews.get(0);
		assertEquals(5, page.getAdapter().getCount());
		ImageView tile = (ImageView) page.getChildAt(0).findViewById(R.id.imgdetail);
		assertEquals("童话故事", tile.getTag());
		assertTrue(tile.getDrawable() instanceof BitmapDrawable);

		View cloud = desk.findViewById(R.id.flowC1);
		float x = cloud.getTranslationX();
		idle(1000);
		assertTrue(cloud.getTranslationX() < x);

		BackgroundMusic music = BackgroundMusic.getInstance(app);
		assertTrue(music.isCurrentTrack());
		controller.pause();
		assertFalse(musicPlaying(music));
		controller.resume();
		idle(100);
		assertTrue(musicPlaying(music));
	}

	private static boolean musicPlaying(BackgroundMusic music) throws Exception {
		java.lang.reflect.Field player = BackgroundMusic.class.getDeclaredField("player");
		player.setAccessible(true);
		return ((android.media.MediaPlayer) player.get(music)).isPlaying();
	}

	/** A class left chosen by an earlier setup is the one shown and the one saved; ENTER on OK. */
	@Test
	public void setupSavesTheClassItShowsAndTakesTheKeys() throws Exception {
		PrefsUtils.putInt(app, "ClassSelect", 4);
		SetupActivity setup = setupFromStart();
		assertNull(Start.runUntilStarted(setup, 3000));
		((EditText) setup.findViewById(R.id.etName)).setText("小红");
		// The first DOWN takes the cursor to the end of the name, the next five go round the form.
		for (int i = 0; i < 6; i++)
			key(setup, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(setup.enterButton.isFocused());
		key(setup, KeyEvent.KEYCODE_ENTER);
		assertEquals("android.intent.action.DRAVANIX.STUDY", shadowOf(app).getNextStartedActivity().getAction());
		Cursor user = app.getContentResolver().query(StudyProvider.userInfoUri, new String[] { "class" }, null, null, null);
		assertTrue(user.moveToNext());
		assertEquals(2, user.getInt(0));
		user.close();
	}
}
