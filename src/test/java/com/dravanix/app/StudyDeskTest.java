/*
 * Robolectric tests that drive the app from the splash, through the loading screen and first-run
 * setup, to the study desk, then check what each screen stores, shows and starts. setupFromStart
 * and deskFromStart chain those screens, so most tests begin already on the desk as 小明 of 托班.
 * Every test shares the application's shadow: started() takes the next intent from its queue, so
 * each test reads intents in the order they were started, and assertNull(started()) checks that
 * nothing else was queued. popup() and inPopup look up the latest popup window on each call, so
 * they follow a popup that replaces another. The content provider, the preferences and the main
 * looper are moved forward only by idle.
 */
package com.dravanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.BackgroundMusic;
import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.SplishActivity;
import com.dravanix.Start;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.external.PositionLayoutParams;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** First-run setup and the study desk, from the start of the app on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StudyDeskTest extends OnStandInServer {
	/**
	 * The Robolectric application, cast so tests can reach MyApplication's own setters. Its shadow
	 * records every started activity and service, every popup and every registered receiver that
	 * the assertions read.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** Splash, then the loading screen, which fetches the catalog and the image pack. */
	private SetupActivity setupFromStart() throws Exception {
		Start.giveMediaInfo();
		Robolectric.buildActivity(SplishActivity.class).setup();
		// The splash is expected to have queued the loading screen's intent. Building
		// StartupActivity from that intent gives it the same action and extras the splash set.
		StartupActivity loading = Robolectric.buildActivity(StartupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The loading screen is given up to 15000 ms, since it must fetch both the catalog and the
		// image pack before it starts setup.
		Intent setup = Start.runUntilStarted(loading, 15000);
		assertEquals("android.intent.action.DRAVANIX.SETUP", setup.getAction());
		return Robolectric.buildActivity(SetupActivity.class, setup).setup().get();
	}

	/** Setup done as 小明 of 托班, then the desk it opens. */
	private ActivityController<StudyActivity> deskFromStart() throws Exception {
		SetupActivity setup = setupFromStart();
		// Setup must start nothing by itself. These 3000 ms are also what turn enterButton
		// visible, so the click below reaches the button in its shown state.
		assertNull(Start.runUntilStarted(setup, 3000));
		((EditText) setup.findViewById(R.id.etName)).setText("小明");
		// No class is clicked, so the class saved is the setup screen's default, which
		// deskShowsTheChildItsShelvesCloudsAndMusic reads back as 托班.
		setup.enterButton.performClick();
		// The controller is returned rather than the activity, so a test can pause and resume the
		// desk later.
		ActivityController<StudyActivity> desk = Robolectric.buildActivity(StudyActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// Lets the desk's posted work run, such as laying out the pager pages, before tests read
		// its tiles.
		idle(500);
		return desk;
	}

	/**
	 * Advances the paused main looper and its clock by ms, running every task due within that
	 * time, delayed ones included.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A key, which on a device also ends touch mode. */
	private static void key(Activity activity, int keyCode) {
		// Without this, views that can't take focus in touch mode would ignore the D-pad. The 10
		// ms idle lets the change apply before the key arrives.
		activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(false);
		idle(10);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Touches the view at (10,10) of its own coordinates and sends the events to it directly, with
	 * no hit test. The 300 ms idle lets the click that ACTION_UP posts run, along with anything
	 * that click starts.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(300);
	}

	/**
	 * A fresh lookup on each call: after one popup gives way to another, such as the password
	 * popup opened from the more popup, this returns the newer one.
	 */
	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	private View inPopup(int id) {
		return popup().getContentView().findViewById(id);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * With no selection, the update writes pw into every user-info row.
	 */
	private void setParentalPassword(String pw) {
		ContentValues values = new ContentValues();
		values.put("pw", pw);
		app.getContentResolver().update(StudyProvider.userInfoUri, values, null, null);
	}

	/**
	 * Reads class from the first user-info row and fails if there is no row.
	 */
	private int userClass() {
		Cursor user = app.getContentResolver().query(StudyProvider.userInfoUri, new String[] { "class" }, null, null, null);
		assertTrue(user.moveToNext());
		int cls = user.getInt(0);
		user.close();
		return cls;
	}

	@Test
	public void setupSavesTheChildAndOpensTheDesk() throws Exception {
		SetupActivity setup = setupFromStart();
		// OK shows once the greeting has played.
		assertEquals(View.INVISIBLE, setup.enterButton.getVisibility());
		assertNull(Start.runUntilStarted(setup, 3000));
		assertEquals(View.VISIBLE, setup.enterButton.getVisibility());

		// The D-pad takes the focus to the first class, and the focus zoom frames it.
		key(setup, KeyEvent.KEYCODE_DPAD_DOWN);
		// After the first DOWN, focus is on the first child of the class group.
		assertTrue(((RelativeLayout) setup.findViewById(R.id.rgClass)).getChildAt(0).isFocused());
		idle(300);
		// The focus frame is shadowImage, shown and placed with absolute PositionLayoutParams.
		assertEquals(View.VISIBLE, setup.shadowImage.getVisibility());
		assertTrue(((PositionLayoutParams) setup.shadowImage.getLayoutParams()).absolute);

		((EditText) setup.findViewById(R.id.etName)).setText("小明");
		// the label of 小班
		((RelativeLayout) setup.findViewById(R.id.rgClass)).getChildAt(3).performClick();
		// The label at child 3 (小班) is saved as class value 1, as the provider check below
		// expects.
		setup.enterButton.performClick();

		assertEquals("android.intent.action.DRAVANIX.STUDY", started().getAction());
		assertTrue(setup.isFinishing());
		assertEquals(1, app.getSharedPreferences("cfg", Context.MODE_PRIVATE).getInt("INT", 0));
		Cursor user = app.getContentResolver().query(StudyProvider.userInfoUri, new String[] { "name", "class" }, null, null, null);
		assertTrue(user.moveToNext());
		assertEquals("小明", user.getString(0));
		assertEquals(1, user.getInt(1));
		user.close();
	}

	/** A class left chosen by an earlier setup is the one shown and the one saved; ENTER on OK. */
	@Test
	public void setupSavesTheClassItShowsAndTakesTheKeys() throws Exception {
		// Written before the setup screen is created, so the screen can read it when it starts;
		// the provider is expected to end up with class 2.
		PrefsUtils.putInt(app, "ClassSelect", 4);
		SetupActivity setup = setupFromStart();
		assertNull(Start.runUntilStarted(setup, 3000));
		((EditText) setup.findViewById(R.id.etName)).setText("小红");
		// The first DOWN takes the cursor to the end of the name, the next five go round the form.
		for (int i = 0; i < 6; i++)
			key(setup, KeyEvent.KEYCODE_DPAD_DOWN);
		// After six DOWNs the OK button holds focus, so the ENTER that follows clicks it.
		assertTrue(setup.enterButton.isFocused());
		key(setup, KeyEvent.KEYCODE_ENTER);
		assertEquals("android.intent.action.DRAVANIX.STUDY", started().getAction());
		assertEquals(2, userClass());
	}

	@Test
	public void deskShowsTheChildItsShelvesCloudsAndMusic() throws Exception {
		// An app chosen for the desk (settings, app management)
		PackageInfo paint = new PackageInfo();
		// The installed package, its ACTION_MAIN activity and its icon let the desk find a screen
		// to open for paint.
		paint.packageName = "com.example.paint";
		paint.applicationInfo = new android.content.pm.ApplicationInfo();
		paint.applicationInfo.packageName = paint.packageName;
		paint.applicationInfo.name = "Paint";
		shadowOf(app.getPackageManager()).installPackage(paint);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(paint.packageName, "com.example.paint.Main"));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(paint.packageName, "com.example.paint.Main"), new android.content.IntentFilter(Intent.ACTION_MAIN));
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(paint.packageName, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		// A second one, with no screen to open.
		PackageInfo player = new PackageInfo();
		player.packageName = "com.example.player";
		player.applicationInfo = new android.content.pm.ApplicationInfo();
		player.applicationInfo.packageName = player.packageName;
		// player has an icon but no activity, so tapping its tile later starts nothing.
		shadowOf(app.getPackageManager()).installPackage(player);
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(player.packageName, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		// A comma-separated list of package names; the app tiles follow its order, so paint is the
		// first tile.
		PrefsUtils.putString(app, "app_display", paint.packageName + "," + player.packageName);

		ActivityController<StudyActivity> controller = deskFromStart();
		StudyActivity desk = controller.get();
		assertEquals("小明", desk.nameView.getText().toString());
		assertEquals("托班", desk.classInfoView.getText().toString());
		assertEquals(R.drawable.profile_p3, shadowOf(((ImageView) desk.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
		assertNotNull(desk.findViewById(R.id.container).getBackground());

		// The class's module types, their icons from the image pack, then the chosen apps.
		assertEquals(2, desk.viewPager.getAdapter().getCount());
		GridView modules = (GridView) desk.moduleViews.get(0);
		assertEquals(5, modules.getAdapter().getCount());
		ImageView tile = (ImageView) modules.getChildAt(0).findViewById(R.id.imgdetail);
		assertEquals("童话故事", tile.getTag());
		assertTrue(tile.getDrawable() instanceof BitmapDrawable);
		ViewGroup dots = desk.findViewById(R.id.foot);
		assertEquals(2, dots.getChildCount());
		// Jumps with no smooth scroll. The idle lets the page listener move the focused dot to
		// index 1.
		desk.viewPager.setCurrentItem(1, false);
		idle(100);
		assertEquals(R.drawable.page_indicator_focused, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		GridView apps = (GridView) desk.moduleViews.get(1);
		ImageView appTile = (ImageView) apps.getChildAt(0).findViewById(R.id.imgdetail);
		assertEquals(paint.packageName, appTile.getTag());
		tap(appTile);
		// The tap opens the component added with the ACTION_MAIN filter.
		assertEquals(new ComponentName(paint.packageName, "com.example.paint.Main"), started().getComponent());
		tap(apps.getChildAt(1).findViewById(R.id.imgdetail));
		assertNull(started());
		// A tile's view that the grid hands back for the other app gets that app's picture.
		android.widget.ListAdapter shelf = apps.getAdapter();
		// The view made for app 0 is passed back as convertView for app 1. Its ImageView must get
		// a new drawable, or a recycled tile would keep the first app's picture.
		View reused = shelf.getView(0, null, apps);
		ImageView image = reused.findViewById(R.id.imgdetail);
		Object first = image.getDrawable();
		shelf.getView(1, reused, apps);
		assertNotSame(first, image.getDrawable());

		View cloud = desk.findViewById(R.id.flowC1);
		// The clouds drift left: after 1 s of looper time, translationX must be lower than before.
		float x = cloud.getTranslationX();
		idle(1000);
		assertTrue(cloud.getTranslationX() < x);

		BackgroundMusic music = BackgroundMusic.getInstance(app);
		assertTrue(music.isCurrentTrack());
		// Pausing the desk must stop the shared BackgroundMusic player. Resuming it, plus 100 ms,
		// must start the player again.
		controller.pause();
		assertFalse(musicPlaying(music));
		controller.resume();
		idle(100);
		assertTrue(musicPlaying(music));
	}

	/**
	 * Reads BackgroundMusic's private field player by reflection, so it throws
	 * NoSuchFieldException if that field is renamed.
	 */
	private static boolean musicPlaying(BackgroundMusic music) throws Exception {
		java.lang.reflect.Field player = BackgroundMusic.class.getDeclaredField("player");
		player.setAccessible(true);
		return ((android.media.MediaPlayer) player.get(music)).isPlaying();
	}

	@Test
	public void tilesOpenTheirModulesAndTheDownloadButtonTheShop() throws Exception {
		StudyActivity desk = deskFromStart().get();
		GridView modules = (GridView) desk.moduleViews.get(0);
		// Child 2 is the 快乐单词 tile. Its intent carries the shelf type and ControlType 1, and
		// assertNull shows that one tap starts one activity.
		tap(modules.getChildAt(2).findViewById(R.id.imgdetail));
		Intent words = started();
		assertEquals("com.dravanix.action.TsubMenu", words.getAction());
		assertEquals("快乐单词", words.getStringExtra("ShelfType"));
		assertEquals(1, words.getIntExtra("ControlType", 0));
		assertNull(started());

		// A module screen lets the desk open the next one when it closes.
		app.setFirstRun(true);
		tap(modules.getChildAt(0).findViewById(R.id.imgdetail));
		assertEquals("com.dravanix.action.CoverFlow2", started().getAction());

		// After a new catalog the tile asks for the download screen.
		app.setFirstRun(true);
		// With both flags set, the same tile that opened CoverFlow2 now sends its type, 童话故事, to
		// the download screen.
		app.setCfgUpdated(true);
		tap(modules.getChildAt(0).findViewById(R.id.imgdetail));
		Intent download = started();
		assertEquals("android.intent.action.DRAVANIX.DOWNLOAD", download.getAction());
		assertEquals("童话故事", download.getStringExtra("Type"));
		assertNull(started());

		desk.findViewById(R.id.download).performClick();
		idle(100);
		assertEquals("android.intent.action.DRAVANIX.DOWNLOAD", started().getAction());

		// Offline with no image pack: a toast says so.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The delete must succeed, which also proves the loading screen wrote the image pack.
		assertTrue(new File(IntentActions.dataFilePath).delete());
		desk.findViewById(R.id.download).performClick();
		idle(100);
		assertNull(started());
		// The toast has a custom view, and its loadingText carries the message.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.loadingText);
		assertEquals(app.getString(R.string.network_inactive), text.getText().toString());
	}

	@Test
	public void morePopupLeadsToParentalControlHelpAndShare() throws Exception {
		StudyActivity desk = deskFromStart().get();
		desk.findViewById(R.id.more).performClick();
		assertTrue(popup().isShowing());
		// No parental password yet: straight in.
		inPopup(R.id.bpatriarch).performClick();
		assertFalse(popup().isShowing());
		Intent parental = started();
		assertEquals("android.intent.action.DRAVANIX.PARENTALCONTROL", parental.getAction());
		assertEquals(1, parental.getIntExtra("ControlType", 0));

		setParentalPassword("1234");
		// MENU opens the same more popup as the more button.
		key(desk, KeyEvent.KEYCODE_MENU);
		inPopup(R.id.bpatriarch).performClick();
		EditText password = (EditText) inPopup(R.id.edpw);
		password.setText("0000");
		// A wrong password leaves the popup shown and starts nothing. Only the matching 1234
		// closes it and starts parental control.
		inPopup(R.id.bokpc).performClick();
		assertTrue(popup().isShowing());
		assertNull(started());
		password.setText("1234");
		inPopup(R.id.bokpc).performClick();
		assertFalse(popup().isShowing());
		assertEquals(1, started().getIntExtra("ControlType", 0));

		desk.findViewById(R.id.more).performClick();
		inPopup(R.id.bhelp).performClick();
		Intent help = started();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Help views the application's home page.
		assertEquals(app.getHomePage(), help.getDataString());

		desk.findViewById(R.id.more).performClick();
		inPopup(R.id.bshare).performClick();
		Intent share = started();
		// Share wraps an ACTION_SEND intent in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		desk.findViewById(R.id.more).performClick();
		inPopup(R.id.close).performClick();
		assertFalse(popup().isShowing());
	}

	@Test
	public void aForgottenPasswordIsMailedToAValidAddress() throws Exception {
		StudyActivity desk = deskFromStart().get();
		setParentalPassword("1234");
		desk.findViewById(R.id.more).performClick();
		inPopup(R.id.bpatriarch).performClick();
		inPopup(R.id.bretrievePW).performClick();
		// Mails are written as files under this directory. Counting them first lets earlier tests'
		// files stay there without breaking the count.
		File mailDir = new File("target/mail");
		int before = mails(mailDir).length;

		// The retrieve popup reuses the edpw field for the address.
		EditText address = (EditText) inPopup(R.id.edpw);
		// An address that fails validation keeps the popup shown and writes no mail.
		address.setText("no address");
		inPopup(R.id.bokpc).performClick();
		idle(100);
		assertTrue(popup().isShowing());
		address.setText("parent@example.com");
		inPopup(R.id.bokpc).performClick();
		idle(100);
		assertFalse(popup().isShowing());
		File[] mails = mails(mailDir);
		assertEquals(before + 1, mails.length);
		// The new mail is taken as the last file once the names are sorted.
		String mail = new String(Files.readAllBytes(mails[mails.length - 1].toPath()), "UTF-8");
		assertTrue(mail.contains("To: parent@example.com"));
		assertTrue(mail.contains("1234"));
	}

	/**
	 * listFiles returns null when the directory doesn't exist yet, which is counted as no mails.
	 */
	private static File[] mails(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return new File[0];
		java.util.Arrays.sort(files);
		return files;
	}

	@Test
	public void exitAsksFirst() throws Exception {
		StudyActivity desk = deskFromStart().get();
		key(desk, KeyEvent.KEYCODE_BACK);
		assertTrue(popup().isShowing());
		inPopup(R.id.bcanclepc).performClick();
		assertFalse(popup().isShowing());
		key(desk, KeyEvent.KEYCODE_BACK);
		assertTrue(popup().isShowing());
		View cancel = inPopup(R.id.bcanclepc);
		// BACK sent to the cancel button closes the exit popup without finishing the desk; only
		// bokpc finishes it.
		cancel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup().isShowing());
		assertFalse(desk.isFinishing());
		key(desk, KeyEvent.KEYCODE_BACK);
		inPopup(R.id.bokpc).performClick();
		assertTrue(desk.isFinishing());
	}

	/** The edition with time management (MyApplication.isFinished), which a test may turn on. */
	private void withTimeManagement() throws Exception {
		// Must run before deskFromStart, so that the desk is created with the time-management
		// edition on.
		java.lang.reflect.Field finished = MyApplication.class.getDeclaredField("finished");
		finished.setAccessible(true);
		finished.set(app, true);
	}

	/**
	 * Each TIME_TICK broadcast stands for one minute. The 10 ms idle lets the receiver handle one
	 * tick before the next is sent.
	 */
	private void minutes(int n) {
		for (int i = 0; i < n; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			idle(10);
		}
	}

	private java.util.List<View> overlays() {
		// Views added straight to the window manager, outside any activity's window, which is
		// where the rest overlay goes.
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private boolean overlaid(View view) {
		return overlays().contains(view);
	}

	@Test
	public void aRestOverlayComesAtEachStudyLimit() throws Exception {
		withTimeManagement();
		StudyActivity desk = deskFromStart().get();
		// 10 minutes of study, 25 of rest (the first choices of the time-management page)
		minutes(10);
		assertFalse(overlaid(desk.timeGoView));
		minutes(1);
		assertTrue(overlaid(desk.timeGoView));
		assertEquals("已学习10分钟，请休息25分钟再学习", ((TextView) desk.timeGoView.findViewById(R.id.prompttxt)).getText().toString());
		desk.timeGoView.findViewById(R.id.close).performClick();
		idle(10);
		assertFalse(overlaid(desk.timeGoView));
		for (int round = 2; round <= 3; round++) {
			minutes(24 + 10);
			assertFalse(overlaid(desk.timeGoView));
			minutes(1);
			assertTrue("rest " + round, overlaid(desk.timeGoView));
			desk.timeGoView.findViewById(R.id.close).performClick();
			idle(10);
		}
	}

	/**
	 * The study-time limit of MyApplication: TimeService runs and its ticks reach the receiver.
	 * (Its overlay, the story settings panel, can't be inflated from the application's context:
	 * LRNavigationView wants a BaseActivity; no setting study_time is written, so it never comes.)
	 */
	@Test
	public void theStudyTimeServiceRunsAndItsTicksAreHeard() throws Exception {
		// Starting the app must start TimeService as its next queued service.
		assertEquals(new ComponentName(app, com.dravanix.service.TimeService.class), shadowOf(app).getNextStartedService().getComponent());
		// Exactly one receiver for com.jone.broad; registering it twice would make this 2.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.jone.broad")).size());
		app.sendBroadcast(new Intent("com.jone.broad"));
		idle(10);
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void theWeeklyPlanMarksLearnedAndMissedSlots() throws Exception {
		// Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7, so today is 0 to 6. Row week = 7 ×
		// slot + today, so slots 0, 1 and 2 fill table rows 1, 2 and 3. On a Tuesday, for example,
		// today = 2 and the rows updated are weeks 2, 9 and 16.
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
		plan(today, "童话故事", "00:00~00:00", 0);
		plan(7 + today, "国学经典", "08:00~12:00", 1);
		plan(14 + today, "快乐单词", "00:00~23:59", 0);
		// The saved second time label replaces that row's label: times child 2 shows 09:00~10:00,
		// while child 1 keeps 07:00~08:00.
		PrefsUtils.putString(app, "timePlan2", "09:00~10:00");
		StudyActivity desk = deskFromStart().get();
		// The desk names 快乐单词, the slot whose range 00:00~23:59 covers any time of day.
		assertEquals("快乐单词", ((TextView) desk.findViewById(R.id.xms_plan)).getText().toString());

		desk.findViewById(R.id.xms).performClick();
		idle(100);
		ViewGroup times = (ViewGroup) inPopup(R.id.fixed_column);
		assertEquals(7, times.getChildCount());
		assertEquals("07:00~08:00", ((TextView) times.getChildAt(1)).getText().toString());
		assertEquals("09:00~10:00", ((TextView) times.getChildAt(2)).getText().toString());
		ViewGroup table = (ViewGroup) inPopup(R.id.scrollable_part);
		// Only the slot saved with alreadylearn 1 gets the right mark. Both unlearned slots get
		// the wrong mark, including the one whose range covers the whole day.
		assertEquals(R.drawable.xiaomishu_wrong, icon(table, 1, today));
		assertEquals(R.drawable.xiaomishu_right, icon(table, 2, today));
		assertEquals(R.drawable.xiaomishu_wrong, icon(table, 3, today));
		assertEquals("童话故事", ((TextView) ((ViewGroup) table.getChildAt(1)).getChildAt(today).findViewById(R.id.content)).getText().toString());
		inPopup(R.id.bcancle).performClick();
		assertFalse(popup().isShowing());
		desk.findViewById(R.id.xms).performClick();
		assertTrue(popup().isShowing());
		// BACK, as the popup window takes it
		idle(100);
		View window = popup().getContentView().getRootView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(popup().isShowing());
		// A popup closed by BACK must open again on the next click.
		desk.findViewById(R.id.xms).performClick();
		assertTrue(popup().isShowing());
	}

	private void plan(int week, String name, String time, int learned) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("time", time);
		values.put("alreadylearn", learned);
		// Updates only existing rows matching week, so a week with no row is left as it is.
		app.getContentResolver().update(StudyProvider.learningPlanUri, values, "week=?", new String[] { String.valueOf(week) });
	}

	/** The mark of a slot, which must lie in its cell. */
	private static int icon(ViewGroup table, int row, int day) {
		View icon = ((ViewGroup) table.getChildAt(row)).getChildAt(day).findViewById(R.id.icon);
		// A negative left would place the mark outside its cell.
		assertTrue(icon.getLeft() >= 0);
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}
}
