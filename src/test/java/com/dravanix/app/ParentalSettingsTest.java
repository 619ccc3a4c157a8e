/*
 * Robolectric tests drive the parental settings screens through their real views, clicks, key and
 * touch events, then check what lands in the content provider, the preferences and a mail
 * directory. A local server is started once for the class: registration and password recovery
 * reach it, and it writes each mail it receives as a file under MAIL. Before every test setUpPupil
 * inserts a pupil row, and most tests open ItemListActivity by its intent action with ControlType
 * 1. Work is always settled on the paused main looper with idle, or with waitFor when background
 * threads load data, before any assert reads a result. Pages are found by fragment tag, popups
 * through the latest popup window, and stored values through DbUtils and PrefsUtils.
 */
package com.dravanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.app.parentalcontrol.InputMailWithParentalControlActivity;
import com.dravanix.app.parentalcontrol.InputPWWithParentalControlActivity;
import com.dravanix.app.profile.SimpleProfileActivity;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.ui.adapter.AppManageAdapter;
import com.dravanix.ui.adapter.StudyHistoryAdapter;
import com.dravanix.ui.myControl.MyTimePickerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The parental settings as the desk opens them, with the stand-in account and mail server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ParentalSettingsTest {
	/**
	 * Directory the server writes received mails into; the find-password test counts its files
	 * before and after sending to see exactly one new mail.
	 */
	private static final File MAIL = new File("target/mail-settings");
	private static StandInServer server;
	/**
	 * Cast to the app's own class so tests can call getUserAccount and rerun onCreate to reload
	 * saved state.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// Arguments are the two ports, the directory of served content and the mail directory
		// taken from MAIL.
		server = StandInServer.start(8808, 2525, "stubs/server/content", MAIL.getPath());
	}

	@AfterClass
	public static void stopServer() {
		// Runs once after all tests of the class have finished.
		server.stop();
	}

	/** The pupil that the setup screen saves on the first run. */
	@Before
	public void setUpPupil() {
		// The row gives page "1" its nickname 小明 and gives later updates, such as the password
		// column, a row to change; class 0 and an empty school complete it.
		ContentValues pupil = new ContentValues();
		pupil.put("name", "小明");
		pupil.put("class", 0);
		pupil.put("school", "");
		app.getContentResolver().insert(StudyProvider.userInfoUri, pupil);
	}

	/**
	 * Runs every task now due on the paused main looper, so posted clicks, fragment commits and
	 * adapter updates finish before the caller reads views.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the app's threads work, until the condition holds. */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// Each step advances the main looper clock by 50 ms and also sleeps 50 ms of real time, so
		// both delayed main-thread posts and the app's worker threads move on between checks of
		// the condition.
		Start.waitUntil(condition::getAsBoolean, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		});
	}

	/** The activity that answers the intent, as the app starts it. */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Resolving the intent through the package manager makes the test fail when the manifest
		// no longer routes the action to the expected class, instead of building that class
		// regardless.
		assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached before idle runs the posted work.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The settings as the desk's "parents" button opens them when no parental password is set. */
	private ItemListActivity openSettings() {
		// ControlType 1 is the same extra the password screen puts on its intent when the right
		// password is entered.
		return start(ItemListActivity.class, new Intent("android.intent.action.DRAVANIX.PARENTALCONTROL")
				.putExtra("ControlType", 1));
	}

	private static ListView menu(ItemListActivity settings) {
		// The menu is the activity's list with the platform id android.R.id.list.
		return settings.findViewById(android.R.id.list);
	}

	/** Chooses a menu row and gives the page it shows. */
	private static View choose(ItemListActivity settings, int row) {
		ListView menu = menu(settings);
		// The row index serves as both position and id; getChildAt needs that row to be laid out
		// already.
		menu.performItemClick(menu.getChildAt(row), row, row);
		idle();
		// Pages are tagged with their 1-based row number as a string: row 2 gives the tag "3", row
		// 0 the tag "1".
		return page(settings, String.valueOf(row + 1));
	}

	private static View page(ItemListActivity settings, String id) {
		// A tag with no fragment gives null and the getView call then throws, so a page that never
		// appeared fails the test here.
		return settings.getSupportFragmentManager().findFragmentByTag(id).getView();
	}

	/** A page that the menu of this edition doesn't list, put in the detail pane as a menu row does. */
	private static View showPage(ItemListActivity settings, int layout) {
		// item_id carries a layout resource id; the detail fragment inflates that layout, as the
		// single-pane test checks through its itemId.
		Bundle arguments = new Bundle();
		arguments.putInt("item_id", layout);
		ItemDetailFragment fragment = new ItemDetailFragment();
		fragment.setArguments(arguments);
		// The commit is asynchronous, so idle must run before getView returns the inflated page.
		settings.getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment, "page").commit();
		idle();
		return fragment.getView();
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private PopupWindow popup() {
		// The most recent popup window shown anywhere in the app, whether it is the desk menu, a
		// form or a picker.
		return shadowOf(app).getLatestPopupWindow();
	}

	private String userInfo(String column) {
		// Reads one column of the user-info row; it gives null for a column never set, as the
		// password test expects before a valid save.
		return DbUtils.queryValue(app, StudyProvider.userInfoUri, StudyProvider.userInfoColumns, column);
	}

	private static int middle(android.graphics.Bitmap bitmap) {
		// Centre pixel as an ARGB int, which callers compare with an exact colour or with channel
		// ranges.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The colour of the picture that the page's custom toast shows. */
	private static int toastColour() {
		// The custom toast carries an ImageView whose bitmap colour is the only thing that tells
		// the failure toast from the success toast here.
		ImageView picture = ShadowToast.getLatestToast().getView().findViewById(R.id.loadingAnimation);
		return middle(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void settingsShowTheMenuAndItsPagesAndClose() {
		StudyActivity desk = desk();
		// The desk's "more" button opens a popup whose bpatriarch entry starts the settings; the
		// started intent is then resolved and built by start.
		desk.findViewById(R.id.more).performClick();
		popup().getContentView().findViewById(R.id.bpatriarch).performClick();
		ItemListActivity settings = start(ItemListActivity.class, shadowOf(app).getNextStartedActivity());
		// Four menu rows, with page "1" already shown before any row is chosen.
		assertEquals(4, menu(settings).getAdapter().getCount());
		assertEquals("小明", ((EditText) page(settings, "1").findViewById(R.id.etName_userRegister)).getText().toString());

		View plan = choose(settings, 2);
		// The times column of the plan page has seven child views.
		assertEquals(7, ((TableLayout) plan.findViewById(R.id.fixed_column)).getChildCount());
		assertTrue(plan.isShown());
		// Only the chosen page is visible; the first page is hidden rather than removed.
		assertFalse(page(settings, "1").isShown());
		// The chosen row shows the plan's own pressed icon, also when the list binds its rows again.
		((android.widget.BaseAdapter) menu(settings).getAdapter()).notifyDataSetChanged();
		// Rebinding is posted with a delay, so the clock is advanced 100 ms before the row
		// background is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The centre of row 2's background bitmap must be exactly this colour after the rebind.
		assertEquals(0xFFE65100, middle(((BitmapDrawable) menu(settings).getChildAt(2).getBackground()).getBitmap()));

		settings.findViewById(R.id.close).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void afterARecreateTheFirstPageAloneIsShownAndTheMenuStillSwitchesPages() {
		// The controller is kept so that recreate can destroy and rebuild the activity with its
		// saved state.
		org.robolectric.android.controller.ActivityController<ItemListActivity> screen = Robolectric
				.buildActivity(ItemListActivity.class, new Intent("android.intent.action.DRAVANIX.PARENTALCONTROL")
						.putExtra("ControlType", 1)).setup();
		idle();
		choose(screen.get(), 2);
		// Before the recreate page "3" is shown; afterwards only page "1" may be visible even
		// though fragments come back from saved state.
		screen.recreate();
		idle();
		ItemListActivity settings = screen.get();
		assertTrue(page(settings, "1").isShown());
		assertFalse(page(settings, "3").isShown());

		// Row 1 gives tag "2"; choosing it must hide both restored pages, proving the menu still
		// switches after a recreate.
		assertTrue(choose(settings, 1).isShown());
		assertFalse(page(settings, "1").isShown());
		assertFalse(page(settings, "3").isShown());
	}

	@Test
	public void registrationChecksTheFieldsWritesTheAccountAndSendsItToTheAccountServer() throws Exception {
		ItemListActivity settings = openSettings();
		View page = page(settings, "1");
		// An empty nickname is rejected with a toast before any registration popup opens.
		type(page, R.id.etName_userRegister, "");
		page.findViewById(R.id.URreg).performClick();
		assertEquals("昵称不正确", ShadowToast.getTextOfLatestToast());

		type(page, R.id.etName_userRegister, "小红");
		page.findViewById(R.id.URreg).performClick();
		PopupWindow registration = popup();
		assertTrue(registration.isShowing());
		View form = registration.getContentView();
		EditText account = form.findViewById(R.id.etaccount);
		View accountMark = form.findViewById(R.id.ivaccountOK);
		account.setText("kid");
		account.getOnFocusChangeListener().onFocusChange(account, false);
		assertEquals(View.VISIBLE, accountMark.getVisibility());
		account.setText("kid@example.com");
		account.getOnFocusChangeListener().onFocusChange(account, false);
		assertEquals(View.GONE, accountMark.getVisibility());
		type(form, R.id.etpw, "abc123");
		EditText confirmation = form.findViewById(R.id.etcfpw);
		// A confirmation that differs from "abc123" shows the confirmation mark on focus loss.
		confirmation.setText("abc12");
		confirmation.getOnFocusChangeListener().onFocusChange(confirmation, false);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ivcfpwOK).getVisibility());
		confirmation.setText("abc123");

		// With a valid account and matching entries, OK closes the popup after the server accepts
		// the account.
		form.findViewById(R.id.btok).performClick();
		assertFalse(registration.isShowing());
		// Rerunning onCreate makes the app reload the saved account; its path holds the account,
		// its name the nickname and its title the password.
		app.onCreate();
		assertEquals("kid@example.com", app.getUserAccount().getPath());
		assertEquals("小红", app.getUserAccount().getName());
		assertEquals("abc123", app.getUserAccount().getTitle());

		// The account server knows the account now: a second registration of it is refused.
		page.findViewById(R.id.URreg).performClick();
		// The same account sent again is refused by the server, so the popup stays shown.
		form = popup().getContentView();
		type(form, R.id.etaccount, "kid@example.com");
		type(form, R.id.etpw, "x");
		type(form, R.id.etcfpw, "x");
		form.findViewById(R.id.btok).performClick();
		assertTrue(popup().isShowing());
	}

	@Test
	public void theRegistrationPageSavesNicknameAndClassAndKeepsTheSavedClass() {
		ItemListActivity settings = openSettings();
		View page = page(settings, "1");
		type(page, R.id.etName_userRegister, "小红");
		RelativeLayout classes = page.findViewById(R.id.rgClass);
		// Child 4 of the class group is clicked; the stored preference keeps the index 4 while the
		// user-info class column gets "2".
		classes.getChildAt(4).performClick();
		page.findViewById(R.id.bok).performClick();
		assertEquals("小红", userInfo("name"));
		assertEquals("2", userInfo("class"));
		assertEquals(4, PrefsUtils.getInt(app, "ClassSelect"));

		// Opened again, the page shows the saved class and saves it unchanged.
		page = page(openSettings(), "1");
		// Opened again, the page starts from the saved choice, so an unchanged save still writes
		// class "2".
		page.findViewById(R.id.bok).performClick();
		assertEquals("2", userInfo("class"));
	}

	@Test
	public void findPasswordMailsThePasswordOrRefusesAnAccountOfAnotherForm() throws Exception {
		View page = page(openSettings(), "1");
		// "abc" is neither a mail address nor digits, so recovery stops with the format toast and
		// sends nothing.
		type(page, R.id.etuseregname, "abc");
		page.findViewById(R.id.URfindPW).performClick();
		assertEquals("账号格式错误，只能是邮箱或QQ号", ShadowToast.getTextOfLatestToast());

		// Mail count before sending; zero when the server has not created the directory yet.
		int mails = MAIL.exists() ? MAIL.list().length : 0;
		// A digits-only account is sent to that number at qq.com, as the toast and the mail's
		// recipient show.
		type(page, R.id.etuseregname, "12345");
		type(page, R.id.etuserregpw, "secret7");
		page.findViewById(R.id.URfindPW).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码已发送到：12345@qq.com"));
		File[] sent = MAIL.listFiles();
		assertEquals(mails + 1, sent.length);
		// Files are sorted by name and the last one is read as the mail just sent.
		java.util.Arrays.sort(sent);
		String mail = new String(Files.readAllBytes(sent[sent.length - 1].toPath()), StandardCharsets.UTF_8);
		assertTrue(mail.contains("12345@qq.com"));
		assertTrue(mail.contains("secret7"));
	}

	@Test
	public void changePasswordSavesEqualEntriesOnly() {
		View page = choose(openSettings(), 1);
		type(page, R.id.etusernewpasswd, "1234");
		type(page, R.id.etuserConfirmatorpasswd, "1235");
		page.findViewById(R.id.bok).performClick();
		// Unequal entries "1234" and "1235" store nothing, so the column stays null and the
		// failure toast colour shows.
		assertNull(userInfo("pw"));
		assertEquals(0xFFE53935, toastColour());

		type(page, R.id.etuserConfirmatorpasswd, "1234");
		page.findViewById(R.id.bok).performClick();
		// Equal entries store the password and show the success toast colour.
		assertEquals("1234", userInfo("pw"));
		assertEquals(0xFF43A047, toastColour());
	}

	/** Without the detail pane, a row opens the detail screen, whose page reads the layout that the pane would show. */
	@Test
	public void inASinglePaneARowGivesTheDetailScreenItsPageLayout() {
		ItemListActivity settings = openSettings();
		// Forcing twoPane off through reflection makes onResult start ItemDetailActivity instead
		// of filling the detail pane.
		ReflectionHelpers.setField(settings, "twoPane", false);
		// "2" is the tag of the password page, so the detail fragment's itemId must be the
		// password layout.
		settings.onResult("2");
		ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).create().get();
		detail.getSupportFragmentManager().executePendingTransactions();
		ItemDetailFragment page = (ItemDetailFragment) detail.getSupportFragmentManager()
				.findFragmentById(R.id.item_detail_container);
		assertEquals(R.layout.activity_item_detail_user_passwd, page.itemId);
	}

	@Test
	public void appManagementSavesTheChosenAppsOrSaysNoneIsChosen() throws Exception {
		// One package is registered with the shadow package manager, and the list then shows
		// exactly one row for it.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.name = "Game";
		shadowOf(app.getPackageManager()).installPackage(game);
		ItemListActivity settings = openSettings();
		View page = showPage(settings, R.layout.activity_item_detail_user_appmanagement);
		ListView apps = page.findViewById(R.id.lvappmanagment);
		// The adapter is set only after the app loads the packages off the main thread, so the
		// test waits for its type.
		waitFor(() -> apps.getAdapter() instanceof AppManageAdapter);
		assertEquals(1, apps.getAdapter().getCount());

		page.findViewById(R.id.bok).performClick();
		// Saving with no box checked shows a toast and writes nothing.
		assertEquals("没有选择扩展应用", ShadowToast.getTextOfLatestToast());

		// Measuring and laying out the list creates row views, without which getChildAt(0) would
		// be null.
		apps.measure(0, 0);
		apps.layout(0, 0, 800, 400);
		((android.widget.CheckBox) apps.getChildAt(0).findViewById(R.id.appcheck)).setChecked(true);
		page.findViewById(R.id.bok).performClick();
		// Each chosen package is stored followed by a comma, so one app gives "com.example.game,".
		assertEquals("com.example.game,", PrefsUtils.getString(app, "app_display"));
	}

	@Test
	public void learningPlanSetsTimesAndModulesAndRewritesThePlan() throws Exception {
		// The books table is filled, then story1.zpf is marked downloaded so the module chooser
		// lists exactly that book.
		BookDataStore.getInstance(app).updateBooks();
		ContentValues downloaded = new ContentValues();
		downloaded.put("isdownload", 1);
		app.getContentResolver().update(StudyProvider.bookUri, downloaded, "name='story1.zpf'", null);
		View page = choose(openSettings(), 2);
		TableLayout times = page.findViewById(R.id.fixed_column);
		TextView firstTime = (TextView) times.getChildAt(1);
		// The first time slot starts as 07:00~08:00.
		assertEquals("07:00~08:00", firstTime.getText().toString());

		firstTime.performClick();
		View picker = popup().getContentView();
		MyTimePickerView hour = picker.findViewById(R.id.hour);
		// The hour wheel turns round: one step up from 0 is 23.
		for (int i = hour.getCurrentItem(); i >= 0; i--)
			hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// From item n the loop sends n+1 up presses: n of them reach 0 and the last wraps round to
		// 23.
		assertEquals(23, hour.getCurrentItem());
		// The expected text is built from the other wheels' current items, zero-padded; Locale.US
		// keeps the digits ASCII.
		String chosen = String.format(Locale.US, "23:%02d~%02d:%02d",
				((MyTimePickerView) picker.findViewById(R.id.min)).getCurrentItem(),
				((MyTimePickerView) picker.findViewById(R.id.endhour)).getCurrentItem(),
				((MyTimePickerView) picker.findViewById(R.id.endmin)).getCurrentItem());
		picker.findViewById(R.id.btok).performClick();
		assertEquals(chosen, firstTime.getText().toString());

		// The cell at row 1, column 0 of the scrollable table is the first slot of the plan's
		// first day.
		TextView sundayFirst = (TextView) ((TableRow) ((TableLayout) page.findViewById(R.id.scrollable_part))
				.getChildAt(1)).getChildAt(0);
		sundayFirst.performClick();
		View modules = popup().getContentView();
		ListView books = modules.findViewById(R.id.listview);
		assertEquals(1, books.getAdapter().getCount());
		// Laid out so that the first book row exists and can be clicked.
		books.measure(0, 0);
		books.layout(0, 0, 600, 200);
		books.performItemClick(books.getChildAt(0), 0, 0);
		modules.findViewById(R.id.btok).performClick();
		// The cell shows the book name without its .zpf suffix.
		assertEquals("story1", sundayFirst.getText().toString());

		page.findViewById(R.id.bok).performClick();
		// Saving writes the first slot's text to timePlan1 and the week-0 plan row with the chosen
		// book and time.
		assertEquals(chosen, PrefsUtils.getString(app, "timePlan1"));
		Cursor plan = app.getContentResolver().query(StudyProvider.learningPlanUri,
				new String[] { "name", "time" }, "week='0'", null, null);
		assertTrue(plan.moveToFirst());
		assertEquals("story1", plan.getString(0));
		assertEquals(chosen, plan.getString(1));
		plan.close();
	}

	@Test
	public void aPressOfAnArrowKeyStepsTheTimePickerByOne() {
		View page = choose(openSettings(), 2);
		((TableLayout) page.findViewById(R.id.fixed_column)).getChildAt(1).performClick();
		MyTimePickerView hour = popup().getContentView().findViewById(R.id.hour);
		int before = hour.getCurrentItem();
		// A down and an up event are both sent, yet the wheel moves only one item; the modulo
		// covers 23 wrapping to 0.
		hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals((before + 1) % 24, hour.getCurrentItem());
	}

	@Test
	public void aPlanMadeInAnotherWeekIsClearedWhenThePlanIsOpened() {
		// A stored week long past makes the plan count as made in another week when the page
		// opens.
		PrefsUtils.putString(app, "CFG_Start_Date", "2000-01-03");
		PrefsUtils.putString(app, "CFG_End_Date", "2000-01-09");
		ContentValues lesson = new ContentValues();
		lesson.put("name", "story1");
		// Week 3 gets a lesson through update, which changes only a plan row that already exists.
		app.getContentResolver().update(StudyProvider.learningPlanUri, lesson, "week='3'", null);
		View page = choose(openSettings(), 2);
		TextView cell = (TextView) ((TableRow) ((TableLayout) page.findViewById(R.id.scrollable_part))
				.getChildAt(1)).getChildAt(3);
		// The cell for week 3 is empty, so the old lesson was cleared on opening.
		assertEquals("", cell.getText().toString());
		// The expected start date is the Monday of the current week, with Monday as first day,
		// formatted as yyyy-MM-dd.
		Calendar monday = Calendar.getInstance();
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(monday.getTime()),
				PrefsUtils.getString(app, "CFG_Start_Date"));
	}

	@Test
	public void timeManagementSavesTheSwitchAndTheChosenTimes() {
		View page = showPage(openSettings(), R.layout.activity_item_detail_user_timemanagement);
		RelativeLayout rest = page.findViewById(R.id.t1rl);
		RelativeLayout study = page.findViewById(R.id.t2rl);
		// Nothing chosen yet: the first choices are shown as chosen.
		assertEquals(1, PrefsUtils.getInt(app, "SYTime"));
		// Child 3 of the t2rl group stores XXTime 3 and child 6 of the t1rl group stores SYTime 6.
		study.getChildAt(3).performClick();
		rest.getChildAt(6).performClick();
		assertEquals(3, PrefsUtils.getInt(app, "XXTime"));
		assertEquals(6, PrefsUtils.getInt(app, "SYTime"));

		View slip = page.findViewById(R.id.tmsb);
		// A press at x 10 lifted at x 120 slides the switch to its other end.
		slip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		slip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 120, 10, 0));
		// The switch takes its state when it is drawn, as the next frame does.
		View screen = page.getRootView();
		// Drawing the whole window into a bitmap runs the switch's drawing, which commits its
		// state before OK saves it.
		screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		page.findViewById(R.id.bok).performClick();
		assertTrue(PrefsUtils.getBoolean(app, "time_management"));
	}

	@Test
	public void timeManagementSavesTheSwitchWhereTheFingerLeftIt() {
		View page = showPage(openSettings(), R.layout.activity_item_detail_user_timemanagement);
		View slip = page.findViewById(R.id.tmsb);
		// Dragged to the right end, then lifted back on the left half.
		slip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger moves to x 130 but lifts at x 10, and the saved state follows the lift point,
		// so the switch ends off.
		slip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 130, 10, 0));
		slip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		View screen = page.getRootView();
		screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		page.findViewById(R.id.bok).performClick();
		assertFalse(PrefsUtils.getBoolean(app, "time_management"));
	}

	@Test
	public void theMonitorShowsTheLast30DaysAndDeletesOlderRecords() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// One record from 1 day ago and one from 40 days ago; the long literal matters because 40
		// × 86,400,000 = 3,456,000,000 overflows an int.
		for (int daysAgo : new int[] { 1, 40 }) {
			ContentValues record = new ContentValues();
			record.put("date", day.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
			record.put("time", "10:00:00");
			record.put("name", "story1");
			record.put("count", 3);
			app.getContentResolver().insert(StudyProvider.studyHistoryUri, record);
		}
		ItemListActivity settings = openSettings();
		ListView history = choose(settings, 3).findViewById(R.id.lvmonitor);
		waitFor(() -> history.getAdapter() instanceof StudyHistoryAdapter);
		// Only the 1-day record is listed, and the 40-day record is also gone from the table.
		assertEquals(1, history.getAdapter().getCount());
		Cursor left = app.getContentResolver().query(StudyProvider.studyHistoryUri, null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
		// The loading dialog opened for the history load must be closed once the list is filled.
		assertFalse(settings.loadingDialog.isShowing());
	}

	@Test
	public void theParentalPasswordScreenLetsTheRightPasswordInAndOpensTheMailScreen() {
		ContentValues password = new ContentValues();
		password.put("pw", "1234");
		// With no where clause the update sets the password on the one pupil row.
		app.getContentResolver().update(StudyProvider.userInfoUri, password, null, null);
		InputPWWithParentalControlActivity gate = Robolectric.buildActivity(InputPWWithParentalControlActivity.class)
				.setup().get();
		((EditText) gate.findViewById(R.id.edpw)).setText("4321");
		gate.findViewById(R.id.bokpc).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(gate.isFinishing());

		// The retrieve button opens the mail screen, which start checks resolves through the
		// manifest.
		gate.findViewById(R.id.bretrievePW).performClick();
		InputMailWithParentalControlActivity mail = start(InputMailWithParentalControlActivity.class,
				shadowOf(app).getNextStartedActivity());
		assertTrue(mail.findViewById(android.R.id.content).isShown());

		((EditText) gate.findViewById(R.id.edpw)).setText("1234");
		// The right password starts the settings intent with ControlType 1 and finishes the gate.
		gate.findViewById(R.id.bokpc).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(1, settings.getIntExtra("ControlType", 0));
		assertEquals(ItemListActivity.class.getName(),
				app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
		assertTrue(gate.isFinishing());
	}

	private StudyActivity desk() {
		// Start.giveMediaInfo is called first, then the desk is opened through its STUDY action.
		Start.giveMediaInfo();
		return start(StudyActivity.class, new Intent("android.intent.action.DRAVANIX.STUDY"));
	}

	@Test
	public void theAvatarScreenSavesAPresetOrTheCroppedCameraPhotoAndTheDeskShowsIt() {
		SimpleProfileActivity profile = Robolectric.buildActivity(SimpleProfileActivity.class).setup().get();
		idle();
		android.widget.GridView presets = profile.findViewById(R.id.mGridView);
		presets.measure(0, 0);
		// Laid out wide enough that the fourth preset cell exists to be clicked.
		presets.layout(0, 0, 1400, 160);
		presets.getChildAt(3).findViewById(R.id.icon).performClick();
		profile.findViewById(R.id.breturn).performClick();
		// The preset index is saved and the desk's photo is built from the matching entry of
		// photoIds.
		assertEquals(3, PrefsUtils.getInt(app, "Photo_method_local_index"));
		assertEquals(com.dravanix.app.profile.PhotoResources.photoIds[3].intValue(), shadowOf(
				((ImageView) desk().findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());

		profile = Robolectric.buildActivity(SimpleProfileActivity.class).setup().get();
		profile.findViewById(R.id.camera).performClick();
		org.robolectric.shadows.ShadowActivity screen = shadowOf(profile);
		// The camera button asks for an image capture; a RESULT_OK answer from it then starts the
		// crop intent.
		Intent camera = screen.getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 64×64 pure blue bitmap stands as the crop result in the data extra.
		android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF0000FF);
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		profile.findViewById(R.id.breturn).performClick();
		// Method 2 marks the cropped camera photo as the chosen picture.
		assertEquals(2, PrefsUtils.getInt(app, "profile_photo_method"));
		android.graphics.Bitmap shown = ((BitmapDrawable) ((ImageView) desk().findViewById(R.id.photo))
				.getDrawable()).getBitmap();
		// The desk shows the 64-px crop at a quarter of its size.
		assertEquals(16, shown.getWidth());
		// The centre of the shown picture has a blue channel above 200 and a red channel below 50.
		assertTrue((middle(shown) & 0xFF) > 200 && (middle(shown) >> 16 & 0xFF) < 50);

		// A crop that hands back no picture leaves the screen and its choice as they were.
		profile = Robolectric.buildActivity(SimpleProfileActivity.class).setup().get();
		profile.findViewById(R.id.camera).performClick();
		screen = shadowOf(profile);
		camera = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		crop = screen.getNextStartedActivityForResult().intent;
		// A crop result carrying only an output name and no data bitmap leaves the screen open.
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", "photo.jpg"));
		assertFalse(profile.isFinishing());

		// Opened again and left with "return", the screen keeps the camera photo.
		Robolectric.buildActivity(SimpleProfileActivity.class).setup().get().findViewById(R.id.breturn).performClick();
		assertEquals(2, PrefsUtils.getInt(app, "profile_photo_method"));
	}
}
