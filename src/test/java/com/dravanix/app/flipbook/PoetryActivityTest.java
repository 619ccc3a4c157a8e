/*
 * Drives PoetryActivity in Robolectric with native graphics at 1280x720 landscape mdpi, where one
 * dp is one pixel, so the rectangles below are screen pixels. Each book is fetched into the
 * download folder and sent through RedirectActivity. The intent that activity starts is resolved
 * and used to build the reader, and frames are drawn through BookReaderHost.step. Checks read
 * pixel colours inside fixed rectangles, the flip view's page index, the player service's data
 * source, toasts and the provider's book rows. Start.allowNextTap comes before each simulated tap
 * or key so that the rapid-tap guard does not drop it.
 */
package com.dravanix.app.flipbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.R;
import com.dravanix.RedirectActivity;
import com.dravanix.Start;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.NativeMethodUtils;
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

import java.io.File;

/**
 * The poetry reader as the download list opens a downloaded book (through RedirectActivity), on
 * the books of the stand-in server: poetry1 (Tang poem, module 2, a trial with menus and two
 * languages) and poetry2 (Song lyric, module 3, free), looked at through the host's frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PoetryActivityTest extends BookReaderHost<PoetryActivity> {
	/**
	 * Kept so that changeSettingsAndLeave can pause, stop and destroy the reader, and so a second
	 * book can be sent with newIntent.
	 */
	private ActivityController<PoetryActivity> controller;

	/** The title with its pinyin row, and the first verse, of the poem pages. */
	private static final Rect TITLE = new Rect(340, 40, 660, 110);
	/**
	 * The first verse row; readAloud uses TITLE and this row as the first and second rows read.
	 */
	private static final Rect VERSE = new Rect(220, 170, 700, 225);

	/** What RedirectActivity sends for a book of the download folder. */
	private Intent redirect(String book) throws Exception {
		// Start.fetch copies the book into the download folder and returns the path that becomes
		// the FileName extra, so each call to redirect fetches the book again.
		Intent download = new Intent(app, RedirectActivity.class)
				.putExtra("FileName", Start.fetch(book, AppConstants.DOWNLOAD_DIR + book))
				.putExtra("ShelfType", "国学经典");
		// setup runs RedirectActivity through its lifecycle; the activity it starts is then taken
		// from the application's started-activity list.
		Robolectric.buildActivity(RedirectActivity.class, download).setup();
		return shadowOf(app).getNextStartedActivity();
	}

	private void open(String book) throws Exception {
		Intent intent = redirect(book);
		assertEquals("android.intent.action.DRAVANIX.OPENPOETRYBOOK", intent.getAction());
		// Resolving through the package manager checks that the manifest routes this action to
		// PoetryActivity, not just that the action string matches.
		assertEquals(PoetryActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// The window is given focus after setup, and then 500 ms of looper time and frames are run
		// before the test looks at the screen.
		controller = Robolectric.buildActivity(PoetryActivity.class, intent).setup().windowFocusChanged(true);
		activity = controller.get();
		step(500);
	}

	private void pressNext() throws InterruptedException {
		Start.allowNextTap();
		// The click needs a looper step to run, then settle waits out the real-time flip animation
		// and draws a frame after it.
		activity.nextPageButton.performClick();
		step(50);
		settle();
	}

	/**
	 * A row inserted before open makes the reader start with these read-aloud and auto-turn
	 * switches; tests pass (0, 1) and (1, 1).
	 */
	private void bookRow(String book, int hasSound, int isAuto) {
		ContentValues row = new ContentValues();
		row.put("name", book);
		row.put("path", AppConstants.DOWNLOAD_DIR + book);
		row.put("has_sound", hasSound);
		row.put("is_auto", isAuto);
		app.getContentResolver().insert(StudyProvider.bookUri, row);
	}

	@Test
	public void opensTheCoverThenThePagePicturePoemWithPinyinRowsAndPageNumber() throws Exception {
		open("poetry1.zpf");
		// Each book carries its own module id: 2 for poetry1 and 3 for poetry2.
		assertEquals(2, redirect("poetry1.zpf").getIntExtra("modID", -1));
		assertEquals(3, activity.touchStartX);
		save("poetry-cover");
		assertTrue(shows(new Rect(600, 300, 700, 400), 0xFFF9E79F));
		pressNext();
		save("poetry-page");
		assertEquals(1, activity.flipView.getCurrentIndex());
		assertTrue("page picture", shows(new Rect(600, 400, 700, 500), 0xFFADEBC6));
		assertTrue("title and its pinyin row", shows(TITLE, SELECTED));
		assertTrue("author", shows(new Rect(420, 115, 580, 170), 0xFF333333));
		assertTrue("verse", shows(VERSE, Color.BLACK));
		assertTrue("page number backdrop", shows(new Rect(600, 660, 680, 700), 0xFF6D4C41));
		assertTrue("page number", shows(new Rect(600, 660, 680, 700), Color.WHITE));
	}

	@Test
	public void turnsPagesByButtonsDragAndKeysWithTheFlipSoundAndSharesFromTheLastPage() throws Exception {
		open("poetry2.zpf");
		assertEquals(3, redirect("poetry2.zpf").getIntExtra("modID", -1));
		pressNext();
		assertEquals(1, activity.flipView.getCurrentIndex());
		File effect = new File(activity.getCacheDir(), "effect");
		// The flip sound is written to a cache file named "effect", and the effect player plays
		// from that file.
		assertEquals("the flip sound", activity.flipSoundBytes.length, effect.length());
		assertEquals(DataSource.toDataSource(effect.getPath()), shadowOf(activity.effectPlayer).getDataSource());
		dragCorner();
		assertEquals(2, activity.flipView.getCurrentIndex());
		save("poetry-last-page");
		assertTrue("share button", shows(new Rect(282, 541, 480, 610), 0xFF2E7D32));
		share();
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		settle();
		assertEquals(1, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertEquals(2, activity.flipView.getCurrentIndex());
		// The next button on the last page goes back to the cover.
		pressNext();
		assertEquals(0, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		settle();
		assertEquals(1, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		// A click on this overlay view turns from page 1 back to the cover.
		activity.overlayViews[2].performClick();
		step(50);
		settle();
		assertEquals(0, activity.flipView.getCurrentIndex());
	}

	@Test
	public void readsThePageAloudHighlightingTheLineReadAndTurnsAtItsEnd() throws Exception {
		// A 4 s narration is long enough for the highlight to move from the title row to the verse
		// before the page turns.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		open("poetry2.zpf");
		pressNext();
		readAloud(activity.getPageSound(1), TITLE, VERSE, "poetry-read-aloud");
	}

	@Test
	public void withReadAloudOffTheSilentTrackTimesThePageAndAutoTurnTurnsIt() throws Exception {
		// A 20 s silent track outlasts the page's 4 s timing, so the turn checked below must come
		// from the page's own time rather than from the track ending.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		bookRow("poetry2.zpf", 0, 1);
		open("poetry2.zpf");
		assertFalse(activity.speakEnabled);
		pressNext();
		step(1000);
		assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.dravanix/" + R.raw.silence)),
				shadowOf(PlayerService.mediaPlayer).getDataSource());
		// The page's time is its narration's, 4 s.
		step(2000);
		assertEquals(1, activity.flipView.getCurrentIndex());
		// The page's seconds pass faster than the wall clock here: the rapid-tap guard lets the turn through.
		Start.allowNextTap();
		// Polls in 50 ms steps, up to 5 s, until the page leaves index 1.
		for (int t = 0; t < 100 && activity.flipView.getCurrentIndex() == 1; t++) {
			step(50);
		}
		settle();
		assertEquals(2, activity.flipView.getCurrentIndex());
	}

	@Test
	public void aPageWithoutNarrationTurnsAfterASecondAndAHalfWithAutoTurnOn() throws Exception {
		open("poetry2.zpf");
		assertTrue(activity.turnPageEnabled);
		assertNull("the cover has no narration", activity.getPageSound(0));
		// Its narration would start 1.5 s after opening, the turn comes 1.5 s later.
		step(2000);
		// At 2 s the cover must still be showing; by 3 s plus a settle it has turned to page 1.
		assertEquals(0, activity.flipView.getCurrentIndex());
		step(1000);
		settle();
		assertEquals(1, activity.flipView.getCurrentIndex());
	}

	@Test
	public void settingsPanelPausesTheReadingAndItsSwitchesAndLanguageAreKeptPerBook() throws Exception {
		bookRow("poetry1.zpf", 1, 1);
		open("poetry1.zpf");
		pressNext();
		step(1000);
		// With has_sound 1, the narration is playing one second after the turn, before the
		// settings panel opens.
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		activity.menuButton.performClick();
		step(100);
		assertFalse("the narration pauses", PlayerService.mediaPlayer.isPlaying());
		save("poetry-settings");
		changeSettingsAndLeave(activity.settingsView, "poetry1.zpf", controller);
		assertFalse(activity.speakEnabled);
		assertFalse(activity.turnPageEnabled);
		// A fresh controller reads the book row again, so the switches and language checked next
		// must come from what was saved when the first reader was destroyed.
		open("poetry1.zpf");
		assertFalse(activity.speakEnabled);
		assertFalse(activity.turnPageEnabled);
		assertEquals(1, PrefsUtils.getInt(activity, PrefsUtils.KEY_LANGUAGE_ID));
		assertEquals("the page read last", 1, activity.flipView.getCurrentIndex());
	}

	@Test
	public void menuKeyShowsThumbnailsAndATapJumpsToThatPage() throws Exception {
		open("poetry2.zpf");
		key(KeyEvent.KEYCODE_MENU);
		step(50);
		// On the cover the menu key builds no thumbnail view at all.
		assertNull("no thumbnails on the cover", activity.thumbnailView);
		pressNext();
		key(KeyEvent.KEYCODE_MENU);
		step(50);
		assertEquals(View.VISIBLE, activity.thumbnailView.getVisibility());
		assertEquals(3, activity.thumbnailsLayout.getChildCount());
		ImageView[] thumbs = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			thumbs[i] = activity.thumbnailsLayout.getChildAt(i).findViewById(R.id.poetryimg);
		}
		// Thumbnails fill in asynchronously, so this polls for up to 100 rounds until pages 1 and
		// 2 both have drawables.
		for (int t = 0; t < 100 && (thumbs[1].getDrawable() == null || thumbs[2].getDrawable() == null); t++) {
			Thread.sleep(20);
			step(50);
		}
		save("poetry-thumbnails");
		Bitmap current = ((BitmapDrawable) thumbs[1].getDrawable()).getBitmap();
		Bitmap other = ((BitmapDrawable) thumbs[2].getDrawable()).getBitmap();
		// The current page's thumbnail gets a coloured frame at its corner, while the others stay
		// white there.
		assertEquals("the current page's frame", 0xFFFFC107, current.getPixel(2, 2));
		assertEquals(0xFFFFFFFF, other.getPixel(2, 2));
		assertEquals("the page picture", 0xFFBBDEFB, other.getPixel(other.getWidth() / 2, other.getHeight() / 3));
		Start.allowNextTap();
		thumbs[2].performClick();
		step(50);
		settle();
		assertEquals(View.INVISIBLE, activity.thumbnailView.getVisibility());
		assertEquals(2, activity.flipView.getCurrentIndex());
	}

	@Test
	public void menuLabelsOnTheirBackgroundAndATapShowsTheItemsContent() throws Exception {
		open("poetry1.zpf");
		pressNext();
		Rect content = new Rect(900, 260, 1280, 320);
		assertTrue("menu background", shows(new Rect(965, 85, 980, 135), 0xFFEFE7D6));
		assertTrue("selected label", shows(new Rect(1020, 90, 1100, 130), SELECTED));
		assertTrue("other label", shows(new Rect(1020, 170, 1100, 210), Color.BLACK));
		Bitmap before = Bitmap.createBitmap(screen, content.left, content.top, content.width(), content.height());
		Start.allowNextTap();
		// The tap lands inside the "other label" rectangle checked above, which should select menu
		// item 1 and recolour that label.
		touch(MotionEvent.ACTION_DOWN, 1060, 190);
		touch(MotionEvent.ACTION_UP, 1060, 190);
		step(100);
		save("poetry-menu");
		assertEquals(1, activity.flipView.getCurrentMenuId());
		assertTrue(shows(new Rect(1020, 170, 1100, 210), SELECTED));
		assertFalse("the item's content", before.sameAs(
				Bitmap.createBitmap(screen, content.left, content.top, content.width(), content.height())));
		assertEquals(1, activity.flipView.getCurrentIndex());
	}

	@Test
	public void theTrialStopsForwardTurnsAtItsLastFreePage() throws Exception {
		open("poetry1.zpf");
		pressNext();
		assertEquals(1, activity.flipView.getCurrentIndex());
		Start.allowNextTap();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertEquals("Free is over", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.flipView.getCurrentIndex());
		// A lambda is passed because thumbnailsLayout only exists after the menu key in
		// refusesPastTheLastFreePage opens the thumbnails.
		refusesPastTheLastFreePage(() -> activity.thumbnailsLayout);
	}

	@Test
	public void anotherBookSentToTheOpenReaderReplacesAndClosesTheFirst() throws Exception {
		open("poetry1.zpf");
		// The value in touchStartY is later passed to SceneGetTotalNum; after the replacement, a
		// count of 0 for it is taken to mean the first book was closed.
		int first = activity.touchStartY;
		controller.newIntent(redirect("poetry2.zpf"));
		step(300);
		assertEquals("the first book is closed", 0, NativeMethodUtils.SceneGetTotalNum(first));
		assertNotEquals(first, activity.touchStartY);
		// After the replacement, the reader should hold the second book's free-page limit.
		assertEquals(2, activity.freePageLimit);
		assertTrue(shows(new Rect(600, 300, 700, 400), 0xFFD7CCC8));
	}
}
