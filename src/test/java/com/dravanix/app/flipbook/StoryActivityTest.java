/*
 * Robolectric tests that start StoryActivity with the intent the download list sends and check it
 * through pixels of drawn frames, activity fields and content-provider rows. Each test calls open
 * first: it resolves the intent, builds the activity up to window focus and advances time,
 * replacing the shared controller and activity fields. Page turns go through pressNext, key,
 * dragCorner, touch or overlay clicks, each followed by settle. Start.allowNextTap is called
 * before every user turn. Timing, drawing and pixel checks come from BookReaderHost's step, save,
 * shows, settle, query and readAloud.
 */
package com.dravanix.app.flipbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.IntentActions;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * The story reader as the download list opens it (RedirectActivity's intent) on books fetched from
 * the stand-in server, looked at through the host's frames of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StoryActivityTest extends BookReaderHost<StoryActivity> {
	private ActivityController<StoryActivity> controller;

	/** Main text rows of the story pages. */
	private static final Rect FIRST_ROW = new Rect(480, 495, 800, 535);
	/**
	 * These boxes are screen pixels. Under the class's mdpi qualifier one dp is one pixel, so they
	 * fit only the configured 1280x720 landscape screen.
	 */
	private static final Rect SECOND_ROW = new Rect(480, 555, 800, 600);

	/** The intent that RedirectActivity sends for a downloaded book of module 0. */
	private Intent storyIntent(String book) throws Exception {
		// Index 0 picks module 0's action, which matches the modID extra of 0 below.
		Intent intent = new Intent(IntentActions.storybookActions[0]);
		// FileName carries what Start.fetch returns for the book name and its path under
		// DOWNLOAD_DIR.
		intent.putExtra("FileName", Start.fetch(book, AppConstants.DOWNLOAD_DIR + book));
		intent.putExtra("modID", 0);
		intent.putExtra("ShelfType", "童话故事");
		return intent;
	}

	private void open(String book) throws Exception {
		Intent intent = storyIntent(book);
		// This assertion checks that the manifest still routes the action to StoryActivity;
		// building the activity by class alone would not catch a broken intent filter.
		assertEquals(StoryActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// setup runs create, start and resume and makes the window visible;
		// windowFocusChanged(true) then gives it focus, as on a device.
		controller = Robolectric.buildActivity(StoryActivity.class, intent).setup().windowFocusChanged(true);
		activity = controller.get();
		// Half a second of app time lets the book load and the cover draw before any test reads
		// the screen.
		step(500);
	}

	/**
	 * The narration's next 50 ms, the app's time going no faster than the wall clock: the player's
	 * position reaches the reader from PlayerService's thread, 100 ms of the wall clock apart.
	 */
	private void narrate() throws InterruptedException {
		long start = System.currentTimeMillis();
		step(50);
		// Sleeps off the rest of 50 wall-clock ms. If step took 20 ms this sleeps 30; if it took
		// over 50, max clamps the sleep to 0.
		Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
	}

	/** The next-page button, and the turn it makes (the last tap, maybe the previous test's, allows it). */
	private void pressNext() throws InterruptedException {
		Start.allowNextTap();
		activity.nextPageView.performClick();
		// The 50 ms step runs the work the click posts, and settle then waits out the turn so the
		// current index is final.
		step(50);
		settle();
	}

	@Test
	public void opensTheCoverThenShowsPagePictureTextAndPageNumber() throws Exception {
		open("story1.zpf");
		// story1 has five pages. Index 0 is the cover and 4 is the last page.
		assertEquals(5, activity.sceneReader.getPageCount());
		save("story-cover");
		assertTrue(shows(new Rect(600, 300, 700, 400), 0xFFF9E79F));
		pressNext();
		save("story-page1");
		// The flip view counts the cover as index 0, so the first story page is 1.
		assertEquals(1, activity.flipView.getCurrentIndex());
		assertTrue(shows(new Rect(600, 300, 700, 400), 0xFFABEBC6));
		// Either colour is accepted, because the row may already be drawn in the SELECTED colour
		// once reading has begun.
		assertTrue("page text", shows(FIRST_ROW, Color.BLACK) || shows(FIRST_ROW, SELECTED));
		assertTrue("page number backdrop", shows(new Rect(600, 660, 680, 700), 0xFF6D4C41));
		assertTrue("page number", shows(new Rect(600, 660, 680, 700), Color.WHITE));
	}

	@Test
	public void turnsPagesByButtonsKeysAndDragAndSharesFromTheLastPage() throws Exception {
		open("story1.zpf");
		pressNext();
		assertEquals(1, activity.flipView.getCurrentIndex());
		File effect = new File(activity.getCacheDir(), "effect");
		// The turn sound is written to the cache file "effect", whose length must equal
		// soundBytes, and that file is played by effectPlayer.
		assertEquals("the turn sound", activity.soundBytes.length, effect.length());
		assertEquals(DataSource.toDataSource(effect.getPath()), shadowOf(activity.effectPlayer).getDataSource());
		assertTrue(activity.effectPlayer.isPlaying());
		Start.allowNextTap();
		// Right and down keys turn forward, left and up turn back, and each needs its own
		// allowNextTap.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertEquals(2, activity.flipView.getCurrentIndex());
		// The dragged corner moves the index from 2 to 3.
		dragCorner();
		assertEquals(3, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		settle();
		assertEquals(4, activity.flipView.getCurrentIndex());
		save("story-last-page");
		// Checked on the last page (index 4), where the share button is expected.
		assertTrue("share button", shows(new Rect(282, 541, 480, 610), 0xFF2E7D32));
		share();
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		settle();
		assertEquals(3, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_DPAD_UP);
		settle();
		assertEquals(2, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		// The third overlay view turns back one page, from 2 to 1.
		activity.overlayViews[2].performClick();
		step(50);
		settle();
		assertEquals(1, activity.flipView.getCurrentIndex());
	}

	@Test
	public void readsThePageAloudHighlightingTheRowReadAndTurnsAtItsEnd() throws Exception {
		open("story1.zpf");
		pressNext();
		// readAloud gets page 1's sound and the two text rows, and checks the highlighting and the
		// turn at the narration's end.
		readAloud(activity.getPageSound(1), FIRST_ROW, SECOND_ROW, "story-read-aloud");
	}

	@Test
	public void aNarrationThatCouldNotBeOpenedLeavesTheNextOneTurningThePage() throws Exception {
		Uri missing = Uri.fromFile(new File(AppConstants.dataPath + "missing"));
		// The IOException is registered for the missing file's data source, so the player fails
		// when it is given that path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, missing), new IOException());
		open("story1.zpf");
		// The failing narration is started after the reader is open; the reading that follows must
		// still highlight and turn as in the plain read-aloud test.
		app.startService(new Intent(app, PlayerService.class).putExtra("path", missing.toString()));
		step(50);
		pressNext();
		readAloud(activity.getPageSound(1), FIRST_ROW, SECOND_ROW, "story-read-aloud");
	}

	@Test
	public void settingsPanelSwitchesAndLanguageAreKeptPerBook() throws Exception {
		ContentValues row = new ContentValues();
		row.put("name", "story1.zpf");
		row.put("path", AppConstants.DOWNLOAD_DIR + "story1.zpf");
		// The book row exists before open, so the reader has a record to keep its per-book
		// switches in.
		app.getContentResolver().insert(StudyProvider.bookUri, row);
		open("story1.zpf");
		pressNext();
		activity.menuView.performClick();
		step(100);
		save("story-settings");
		// Helper from the host that changes the panel's switches and language and then leaves
		// through this controller; both switches read false afterwards.
		changeSettingsAndLeave(activity.settingsView, "story1.zpf", controller);
		assertFalse(activity.speakEnabled);
		assertFalse(activity.turnPageEnabled);
		// A fresh activity reads the switches back for this book, and language id 1 stays in the
		// shared preferences.
		open("story1.zpf");
		assertFalse(activity.speakEnabled);
		assertFalse(activity.turnPageEnabled);
		assertEquals(1, PrefsUtils.getInt(activity, PrefsUtils.KEY_LANGUAGE_ID));
	}

	@Test
	public void menuKeyShowsThumbnailsAndATapJumpsToThatPage() throws Exception {
		open("story1.zpf");
		pressNext();
		// The menu key opens the thumbnail strip with one child per page, five for story1.
		key(KeyEvent.KEYCODE_MENU);
		step(50);
		assertEquals(View.VISIBLE, activity.thumbnailView.getVisibility());
		assertEquals(5, activity.thumbnailContainer.getChildCount());
		ImageView[] thumbs = new ImageView[5];
		for (int i = 0; i < 5; i++) {
			thumbs[i] = activity.thumbnailContainer.getChildAt(i).findViewById(R.id.poetryimg);
		}
		// Thumbnails fill in asynchronously, so each retry sleeps 20 ms and steps 50 ms until
		// every ImageView has a drawable.
		Start.waitUntil(() -> java.util.Arrays.stream(thumbs).allMatch(t -> t.getDrawable() != null), () -> {
			Thread.sleep(20);
			step(50);
		});
		save("story-thumbnails");
		Bitmap current = ((android.graphics.drawable.BitmapDrawable) thumbs[1].getDrawable()).getBitmap();
		Bitmap other = ((android.graphics.drawable.BitmapDrawable) thumbs[2].getDrawable()).getBitmap();
		// Pixel (2, 2) lies in the frame: amber for the current page (index 1), white for the
		// others.
		assertEquals("the current page's frame", 0xFFFFC107, current.getPixel(2, 2));
		assertEquals(0xFFFFFFFF, other.getPixel(2, 2));
		// Half the width and a third of the height lands inside page 2's picture.
		assertEquals("the page picture", 0xFFAED6F1, other.getPixel(other.getWidth() / 2, other.getHeight() / 3));
		Start.allowNextTap();
		thumbs[3].performClick();
		step(50);
		settle();
		// A thumbnail tap hides the strip and jumps straight to index 3 without passing through 2.
		assertEquals(View.INVISIBLE, activity.thumbnailView.getVisibility());
		assertEquals(3, activity.flipView.getCurrentIndex());
	}

	@Test
	public void menuLabelsOnTheirBackgroundAndATapShowsTheItemsContent() throws Exception {
		open("story1.zpf");
		pressNext();
		Rect content = new Rect(560, 100, 1000, 140);
		assertTrue("menu background", shows(new Rect(1045, 105, 1060, 155), 0xFFE65100));
		assertTrue("selected label", shows(new Rect(1100, 110, 1180, 150), 0xFF00FFFF));
		assertTrue("other label", shows(new Rect(1100, 180, 1180, 220), Color.WHITE));
		// Snapshot of the content strip, compared after the tap to show the new item's content was
		// drawn there.
		Bitmap before = Bitmap.createBitmap(screen, content.left, content.top, content.width(), content.height());
		Start.allowNextTap();
		// Point (1140, 200) lies in the second label's box (y 180 to 220), which becomes menu id
		// 1.
		touch(MotionEvent.ACTION_DOWN, 1140, 200);
		touch(MotionEvent.ACTION_UP, 1140, 200);
		step(100);
		save("story-menu");
		assertEquals(1, activity.flipView.getCurrentMenuId());
		assertTrue(shows(new Rect(1100, 180, 1180, 220), 0xFF00FFFF));
		assertFalse("the item's content", before.sameAs(
				Bitmap.createBitmap(screen, content.left, content.top, content.width(), content.height())));
		// A menu tap changes only the menu and leaves the page at index 1.
		assertEquals(1, activity.flipView.getCurrentIndex());
	}

	@Test
	public void aTrialStopsForwardTurnsAtItsLastFreePage() throws Exception {
		// story2 is a trial whose last free page is index 1, as lastFreeIndex confirms in a later
		// test.
		open("story2.zpf");
		pressNext();
		assertEquals(1, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		pressNext();
		// The second forward press is refused with this toast, and the index stays at 1.
		assertEquals("Free is over", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.flipView.getCurrentIndex());
		// Host helper that checks the refusal again through the thumbnail container.
		refusesPastTheLastFreePage(() -> activity.thumbnailContainer);
	}

	@Test
	public void leavingAfterAMinuteRecordsTheStudyTimeAndTicksTheDuePlanSlot() throws Exception {
		String path = AppConstants.DOWNLOAD_DIR + "story1.zpf";
		Calendar now = Calendar.getInstance();
		ContentValues slot = new ContentValues();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one gives 0 to 6. At 14 o'clock the slot
		// is "14:00~15:00".
		slot.put("week", String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1));
		slot.put("time", String.format(Locale.US, "%02d:00~%02d:00", now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.HOUR_OF_DAY) + 1));
		slot.put("name", AppConstants.encodeName(path));
		app.getContentResolver().insert(StudyProvider.learningPlanUri, slot);
		// A short visit records nothing.
		open("story1.zpf");
		controller.pause().stop().destroy();
		// The destroy right after opening records no history, and the test expects -1 from the
		// count query.
		assertEquals(-1, query(StudyProvider.studyHistoryUri, "count", null));
		open("story1.zpf");
		// The reader has been open for a minute and a second.
		long opened = ReflectionHelpers.getField(activity, "startTime");
		// Moving startTime back 61000 ms makes the visit last a minute and a second when it ends.
		ReflectionHelpers.setField(activity, "startTime", opened - 61000);
		// The first overlay view leaves the reader, which isFinishing confirms.
		tap(activity.overlayViews[0]);
		step(300);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		String book = "name='" + AppConstants.encodeName(path) + "'";
		// Both visits now count, the short one included, and the plan slot's alreadylearn is set
		// for the encoded book name.
		assertEquals(2, query(StudyProvider.studyHistoryUri, "count", book));
		assertEquals(1, query(StudyProvider.learningPlanUri, "alreadylearn", book));
		// Destroying the reader recycles its page bitmap.
		assertTrue(activity.pageBitmap.isRecycled());
	}

	@Test
	public void withReadingOffTheSilentTrackTimesThePageAndAutoTurnTurnsIt() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.toString().endsWith("/" + R.raw.silence) ? 20000 : 2000, 0));
		ContentValues row = new ContentValues();
		row.put("name", "story1.zpf");
		row.put("path", AppConstants.DOWNLOAD_DIR + "story1.zpf");
		row.put("has_sound", 0);
		// has_sound 0 turns reading off (speakEnabled is false), and is_auto 1 turns auto-turning
		// on.
		row.put("is_auto", 1);
		app.getContentResolver().insert(StudyProvider.bookUri, row);
		open("story1.zpf");
		assertFalse(activity.speakEnabled);
		pressNext();
		step(1000);
		// With reading off, PlayerService plays the raw silence resource.
		assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.dravanix/" + R.raw.silence)),
				shadowOf(PlayerService.mediaPlayer).getDataSource());
		assertEquals(1, activity.flipView.getCurrentIndex());
		// The page's time is its narration's, 2 s.
		for (int t = 0; t < 60 && activity.flipView.getCurrentIndex() == 1; t++) {
			narrate();
		}
		settle();
		assertEquals(2, activity.flipView.getCurrentIndex());
	}

	@Test
	public void anotherBookSentToTheOpenReaderReplacesAndClosesTheFirst() throws Exception {
		open("story1.zpf");
		// Kept from before the new intent. Afterwards this value must give 0 from
		// SceneGetTotalNum, and touchStartY must hold a different value.
		int first = activity.touchStartY;
		controller.newIntent(storyIntent("story2.zpf"));
		step(300);
		assertEquals("the first book is closed", 0, com.dravanix.common.utils.NativeMethodUtils.SceneGetTotalNum(first));
		assertNotEquals(first, activity.touchStartY);
		// story2 has four pages, index 1 as its last free page, and a light blue cover.
		assertEquals(4, activity.sceneReader.getPageCount());
		assertEquals(1, activity.lastFreeIndex);
		assertTrue(shows(new Rect(600, 300, 700, 400), 0xFFB3E5FC));
	}

	@Test
	public void aBookReplacedByAnotherReopensAtThePageItWasLeftOn() throws Exception {
		open("story1.zpf");
		pressNext();
		pressNext();
		assertEquals(2, activity.flipView.getCurrentIndex());
		// Replacing story1 and then sending it again must bring back the page it was left on,
		// index 2, not its cover.
		controller.newIntent(storyIntent("story2.zpf"));
		step(300);
		controller.newIntent(storyIntent("story1.zpf"));
		step(300);
		assertEquals(5, activity.sceneReader.getPageCount());
		assertEquals(2, activity.flipView.getCurrentIndex());
	}

	@Test
	public void anIntentWithoutABookClosesTheOpenReader() throws Exception {
		open("story1.zpf");
		// Same action but no FileName extra: the open reader finishes.
		controller.newIntent(new Intent(IntentActions.storybookActions[0]));
		step(300);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDraggedCornerRollsThePageOffTheNextOne() throws Exception {
		open("story1.zpf");
		pressNext();
		Start.allowNextTap();
		// A press at x 1250 near the right edge, then moves left to 700, lifts the corner. The
		// right side then shows page 2's colour while the left still shows page 1's.
		touch(MotionEvent.ACTION_DOWN, 1250, 560);
		touch(MotionEvent.ACTION_MOVE, 1000, 520);
		touch(MotionEvent.ACTION_MOVE, 700, 460);
		step(50);
		save("story-dragging");
		assertTrue("the next page under the rolled corner", shows(new Rect(1190, 350, 1210, 370), 0xFFAED6F1));
		assertTrue("the flat part of this page", shows(new Rect(90, 350, 110, 370), 0xFFABEBC6));
		assertEquals(1, activity.flipView.getCurrentIndex());
		// Release far to the left, and settle completes the turn to index 2.
		touch(MotionEvent.ACTION_UP, 300, 400);
		settle();
		assertEquals(2, activity.flipView.getCurrentIndex());
	}
}
