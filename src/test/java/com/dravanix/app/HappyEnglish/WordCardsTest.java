package com.dravanix.app.HappyEnglish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.ui.myControl.TztMiaoHong;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.db.StudyProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The word-card lesson on word1.zpf from the stand-in server, as the sub-menu opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WordCardsTest extends OnStandInServer {
	private ActivityController<TheGJYB> controller;
	private TheGJYB lesson;
	private final List<byte[]> voices = new CopyOnWriteArrayList<byte[]>();
	private int heard;
	private final Bitmap screen = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);

	/** The lesson's threads run until it finishes: they end here, not in the next test's clock. */
	@After
	public void finishLesson() throws Exception {
		if (lesson != null)
			lesson.finish();
		Thread.sleep(1000);
	}

	/** The module file where the download queue stores it, fetched from the server. */
	private static String downloaded(String name) throws Exception {
		File file = new File(AppConstants.DOWNLOAD_DIR + AppConstants.encodeName(name));
		file.getParentFile().mkdirs();
		try (InputStream in = new URL("http://127.0.0.1:8808/" + name).openStream();
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file.getPath();
	}

	/** The intent of the sub-menu's tile for word1. */
	private static Intent lessonIntent(String fileName) {
		return new Intent("com.dravanix.action.HappyEnglish.TheGJYB").putExtra("FileName", fileName)
				.putExtra("ShelfType", "word1");
	}

	/** The lesson, its window focused, run until its first word shows and the welcome has been said. */
	private TheGJYB open() throws Exception {
		// Every sound plays for half a second; each voice that the lesson plays is kept.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice");
			File take = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "ly.wav");
			if (source.equals(DataSource.toDataSource(voice.getPath())))
				voices.add(read(voice));
			else if (source.equals(DataSource.toDataSource(take.getPath())))
				voices.add(read(take));
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		controller = Robolectric.buildActivity(TheGJYB.class, lessonIntent(downloaded("word1.zpf"))).setup()
				.windowFocusChanged(true);
		lesson = controller.get();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.vClick).getVisibility());
		awaitVoice("进入导语-整体认读", "");
		await("welcome said", () -> lesson.findViewById(R.id.vClick).getVisibility() != View.VISIBLE);
		// Then the word says itself.
		awaitVoice("一", "yī");
		await("word said", () -> !lesson.mediaPlayer.isPlaying());
		return lesson;
	}

	/**
	 * The main looper in steps of 100 ms, each followed by a frame of the screen (the page widget
	 * turns its pages as it is drawn), the lesson's threads getting real time between them.
	 */
	private void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame();
			Thread.sleep(5);
		}
	}


	private byte[] voice(String key, String key2) {
		return NativeMethodUtils.MiaoHongGetVoiceData(lesson.handle, key, key2);
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs until the voice player plays the voice of key after those heard so far. */
	private void awaitVoice(String key, String key2) throws Exception {
		awaitSound(voice(key, key2), key);
	}

	private void awaitSound(byte[] expected, String name) throws Exception {
		await(name + " played", () -> {
			for (; heard < voices.size(); heard++)
				if (Arrays.equals(expected, voices.get(heard))) {
					heard++;
					return true;
				}
			return false;
		});
	}

	/** Runs the lesson until done holds, for up to 30 s of real time (its drawing threads run in it). */
	private void await(String what, BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); run(100))
			if (System.currentTimeMillis() > end)
				throw new AssertionError(what);
	}

	/**
	 * The word area drawn once, as the display does for each frame: the page widget turns its pages
	 * and the views step their animations as they are drawn.
	 */
	private void frame() {
		Canvas canvas = new Canvas(screen);
		// A quarter of the size: the views step their animations the same, at less cost.
		canvas.scale(0.25f, 0.25f);
		lesson.stepLayout.draw(canvas);
	}

	/** A key, which on a device also ends touch mode. */
	private void key(int keyCode) {
		lesson.getWindow().getDecorView().getViewRootImpl().touchModeChanged(false);
		lesson.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		lesson.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private String counter() {
		return ((TextView) lesson.findViewById(R.id.tvPage)).getText().toString();
	}

	private View page(int id) {
		return lesson.pageWidget.getChildAt(0).findViewById(id);
	}

	private static boolean hasColour(Drawable drawable, int colour) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		for (int y = 0; y < bitmap.getHeight(); y += 4)
			for (int x = 0; x < bitmap.getWidth(); x += 4)
				if ((bitmap.getPixel(x, y) & 0xffffff) == (colour & 0xffffff))
					return true;
		return false;
	}

	@Test
	public void wordPageShowsTheCardReadsItAloudAndWritesTheCharacter() throws Exception {
		open();
		assertEquals("1/4", ((TextView) lesson.findViewById(R.id.tvPage)).getText().toString());
		assertEquals("yī", ((TextView) page(R.id.tvpy)).getText().toString());
		assertEquals("yī gè\n一个", ((TextView) page(R.id.ftvcz1)).getText().toString());
		assertEquals("yī yī yī yī，shǔ yī shǔ。\n一一一一，数一数。", ((TextView) page(R.id.ftvjz)).getText().toString());
		assertEquals(View.VISIBLE, lesson.findViewById(711).getVisibility());
		assertEquals(View.INVISIBLE, lesson.findViewById(710).getVisibility());

		// Reading aloud: the word, then each part of the card in turn.
		page(R.id.vdhzz).performClick();
		awaitVoice("一", "yī");
		for (String part : new String[] { "一个", "一天", "一本", "一次", "一一一一，数一数。" })
			awaitVoice(part, "");

		// A part tapped by itself.
		run(600);
		page(R.id.ftvcz3).performClick();
		awaitVoice("一本", "");

		// The character writes itself stroke by stroke in red, then shows whole again.
		View cell = page(R.id.vzc);
		Drawable whole = cell.getBackground();
		cell.performClick();
		await("red strokes", () -> cell.getBackground() != whole && hasColour(cell.getBackground(), Color.RED));
	}

	@Test
	public void arrowsKeysAndADraggedCornerTurnTheWordsWithThePageVoice() throws Exception {
		open();
		lesson.findViewById(711).performClick();
		awaitVoice("翻页", "");
		assertEquals("2/4", counter());
		assertEquals(View.VISIBLE, lesson.findViewById(710).getVisibility());
		awaitVoice("二", "èr");

		key(KeyEvent.KEYCODE_DPAD_LEFT);
		awaitVoice("翻页", "");
		assertEquals("1/4", counter());
		key(KeyEvent.KEYCODE_PAGE_DOWN);
		run(200);
		assertEquals("2/4", counter());

		// A corner dragged from the right edge over the page turns to the next word.
		run(500);
		PageWidget pages = lesson.pageWidget;
		float w = pages.getWidth(), h = pages.getHeight();
		long down = SystemClock.uptimeMillis();
		float[][] path = { { w - 10, h - 10 }, { w - 150, h - 40 }, { w / 2, h - 60 }, { w / 4, h - 60 } };
		for (int i = 0; i < path.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, action, path[i][0], path[i][1], 0));
			frame();
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, w / 4, h - 60, 0));
		awaitVoice("翻页", "");
		run(1000);
		assertEquals("3/4", counter());
		assertEquals("sān", ((TextView) page(R.id.tvpy)).getText().toString());
	}

	@Test
	public void wordListShowsTheStarsOfTheSavedScoresAndGoesToTheChosenWord() throws Exception {
		// Scores of earlier lessons: word 1 has 70 (one star), word 2 85 (two), word 3 95 (three).
		Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "scores.word1").toPath(),
				new byte[] { 0, 70, 85, 95 });
		open();
		key(KeyEvent.KEYCODE_MENU);
		run(300);
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.rlSelectWord).getVisibility());
		ViewGroup[] cells = new ViewGroup[4];
		for (int i = 0; i < 4; i++)
			cells[i] = (ViewGroup) lesson.viewPager.findViewById(20000 + i);
		assertEquals("三", ((TextView) cells[2].getChildAt(0)).getText().toString());
		for (int i = 0; i < 4; i++)
			for (int star = 0; star < 3; star++)
				assertEquals(star < i ? View.VISIBLE : View.INVISIBLE, cells[i].getChildAt(1 + star).getVisibility());
		assertEquals(Color.RED, ((TextView) cells[0].getChildAt(0)).getCurrentTextColor());

		// The D-pad moves the choice, ENTER takes it.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(Color.RED, ((TextView) cells[2].getChildAt(0)).getCurrentTextColor());
		key(KeyEvent.KEYCODE_ENTER);
		run(300);
		assertEquals(View.INVISIBLE, lesson.findViewById(R.id.rlSelectWord).getVisibility());
		assertEquals("3/4", counter());

		// BACK, or a tap beside the words, closes the list again.
		key(KeyEvent.KEYCODE_MENU);
		run(300);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, lesson.findViewById(R.id.rlSelectWord).getVisibility());
		lesson.findViewById(R.id.vMulu).performClick();
		run(300);
		((View) cells[0].getParent()).performClick();
		assertEquals(View.INVISIBLE, lesson.findViewById(R.id.rlSelectWord).getVisibility());
		assertEquals("3/4", counter());
	}

	private File saved(String name) {
		return new File(lesson.getExternalFilesDir(null), name);
	}

	private void awaitStep(int step) throws Exception {
		await("step " + step, () -> lesson.currentStep == step);
	}

	@Test
	public void reviewShowsItsTipWithoutWordsAndElseTheListedWordsOneByOne() throws Exception {
		open();
		lesson.findViewById(700).performClick();
		ViewGroup screen = (ViewGroup) lesson.findViewById(R.id.rlbg);
		View tip = ((ViewGroup) screen.getChildAt(screen.getChildCount() - 1)).getChildAt(0);
		assertEquals(445, ((BitmapDrawable) tip.getBackground()).getBitmap().getWidth());
		run(2200);
		assertNull(tip.getParent().getParent());
		assertEquals(0, lesson.currentStep);

		// Words 3 and 4 were passed before.
		Files.write(saved("fuxi.word1").toPath(), new byte[] { 0, 2, 0, 3 });
		lesson.findViewById(700).performClick();
		awaitVoice("进入导语-复习回顾", "");
		awaitVoice("三", "sān");
		assertTrue(hasColour(lesson.findViewById(4000).getBackground(), Color.BLACK));
		awaitVoice("十", "shí");
		awaitStep(0);
	}

	@Test
	public void introSaysItsWordsAndReadsTheWordAloud() throws Exception {
		open();
		// Next-step goes through the review (nothing to review) the first time, then to the intro.
		View next = lesson.findViewById(R.id.vNextStep);
		next.performClick();
		awaitStep(0);
		next.performClick();
		assertEquals(2, lesson.currentStep);
		assertEquals(Color.WHITE, ((TextView) ((ViewGroup) lesson.findViewById(R.id.ll)).getChildAt(2)).getCurrentTextColor());
		awaitVoice("进入导语-整体认读", "");
		awaitVoice("一", "yī");
		awaitVoice("一个", "");
	}

	@Test
	public void followReadingRecordsThreeTakesAndPlaysEachBack() throws Exception {
		Start.giveMicrophone(8000);
		open();
		lesson.findViewById(701).performClick();
		File take = new File(lesson.getExternalCacheDir(), "ly.wav");
		for (int round = 1; round <= 3; round++) {
			awaitVoice("进入导语-跟读对比", "");
			assertEquals("跟读进度：" + round + "/3", ((TextView) lesson.stepLayout.getChildAt(3)).getText().toString());
			awaitVoice("一", "yī");
			awaitVoice("录音开始音效", "");
			// Three seconds of the microphone, loud enough: the model again, then the take.
			awaitVoice("一", "yī");
			byte[] recorded = read(take);
			assertEquals(2, NativeMethodUtils.MusicCheckRecordVolume(recorded, recorded.length));
			awaitSound(recorded, "the take");
		}
		awaitStep(0);
		assertFalse(take.exists());
	}

	@Test
	public void aSilentOrTooQuietTakeIsAskedForAgainAsIsOneThatTheRecordButtonRestarts() throws Exception {
		Start.giveMicrophone(0);
		open();
		lesson.findViewById(701).performClick();
		File take = new File(lesson.getExternalCacheDir(), "ly.wav");
		awaitVoice("录音开始音效", "");
		awaitVoice("跟读对比-无声音", "");
		assertFalse(take.exists());
		// A microphone far off: the round again, then "too quiet".
		Start.giveMicrophone(300);
		awaitVoice("一", "yī");
		awaitVoice("录音开始音效", "");
		awaitVoice("跟读对比-声音小", "");
		assertEquals("跟读进度：1/3", ((TextView) lesson.stepLayout.getChildAt(3)).getText().toString());
		// The record button (its click set in the layout) starts the round over with the model.
		View next = lesson.findViewById(R.id.vNextStep);
		assertEquals(View.VISIBLE, next.getVisibility());
		lesson.findViewById(R.id.vly).performClick();
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(1, lesson.findViewById(R.id.vly).getTag());
		awaitVoice("一", "yī");
		awaitVoice("录音开始音效", "");
	}

	@Test
	public void followReadingPlaysOnWhenTheLessonIsPausedAndResumed() throws Exception {
		open();
		lesson.findViewById(701).performClick();
		awaitVoice("进入导语-跟读对比", "");
		await("intro playing", () -> lesson.mediaPlayer.isPlaying());
		// As on a device, a start in a state that doesn't allow it is an error.
		shadowOf(lesson.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		controller.pause();
		controller.resume();
		assertTrue(lesson.mediaPlayer.isPlaying());
		awaitVoice("一", "yī");
	}

	@Test
	public void writingPracticeShowsTheStrokesAndGradesTheTracedOnes() throws Exception {
		open();
		lesson.findViewById(702).performClick();
		awaitVoice("进入导语-书写演练", "");
		// The demonstration names each stroke as it draws it.
		awaitVoice("横", "");
		await("demonstration over", () -> lesson.drawThread == null);

		// Step by step: the stroke is shown, then traced; a stroke beside it is rejected and wiped.
		TztMiaoHong canvas = (TztMiaoHong) lesson.findViewById(8888);
		lesson.findViewById(4002).performClick();
		awaitVoice("横", "");
		await("stroke shown", () -> !lesson.isDrawing && canvas.getVisibility() == View.VISIBLE);
		float w = canvas.getWidth(), h = canvas.getHeight();
		trace(canvas, w * 0.2f, h * 0.1f, w * 0.2f, h * 0.9f);
		awaitVoice("书写演练-书写不好", "");
		assertTrue(canvas.points.isEmpty());
		trace(canvas, w * 0.15f, h * 0.45f, w * 0.85f, h * 0.45f);
		awaitVoice("书写演练-书写很好", "");
		assertEquals(8, canvas.points.size());
		awaitVoice("书写演练-书写评价", "");

		// Free tracing: the canvas again, cleared.
		run(1000);
		lesson.findViewById(4003).performClick();
		assertEquals(View.VISIBLE, canvas.getVisibility());
		assertTrue(canvas.isEnabled());
		assertTrue(canvas.points.isEmpty());
	}

	@Test
	public void eachStrokeOnTheTracingCanvasIsDrawnFromItsFirstPoint() throws Exception {
		TztMiaoHong canvas = new TztMiaoHong(RuntimeEnvironment.getApplication());
		canvas.layout(0, 0, 200, 200);
		trace(canvas, 20, 20, 180, 20);
		// A quick second stroke: its down and up points only.
		long down = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 150, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 180, 150, 0));
		Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(drawn));
		assertEquals(0xff22b14c, drawn.getPixel(100, 150));
	}

	/** A stroke drawn on the canvas from one point to another. */
	private void trace(View canvas, float x1, float y1, float x2, float y2) throws Exception {
		long down = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Quiz: the games started for their scores; gives the intent once the quiz is announced. */
	private Intent quiz() throws Exception {
		lesson.findViewById(703).performClick();
		Intent games = shadowOf(lesson).getNextStartedActivityForResult().intent;
		awaitVoice("进入导语-趣味测验", "");
		await("quiz announced", () -> TheGJYB.phase == 0);
		return games;
	}

	/**
	 * The games' scores, handed back as on a device: the lesson, stopped while they ran, restarts,
	 * takes them, then resumes.
	 */
	private void scores(Intent games, int... scores) throws Exception {
		Intent result = new Intent();
		for (int i = 0; i < scores.length; i++)
			result.putExtra("score" + i, scores[i]);
		controller.pause().stop().restart();
		shadowOf(lesson).receiveResult(games, android.app.Activity.RESULT_OK, result);
		controller.resume();
		run(100);
	}

	@Test
	public void quizStartsTheGamesOnTheFileAndPassesWithTheirScores() throws Exception {
		open();
		Intent games = quiz();
		assertEquals("com.dravanix.action.games.TszGame", games.getAction());
		assertEquals(lesson.getIntent().getStringExtra("FileName"), games.getStringExtra("FileName"));
		assertEquals(3, games.getIntExtra("gates", 0));
		assertEquals(0, games.getIntExtra("wordindex", -1));
		assertEquals("word1", games.getStringExtra("mhTag"));
		assertTrue(games.getIntExtra("whichgame", -1) >= 0 && games.getIntExtra("whichgame", -1) <= 2);
		scores(games, 90, 80, 100);
		assertEquals(6, lesson.currentStep);
		assertEquals(89, lesson.score);
	}

	@Test
	public void passCountsTheScoreWithFlowersAndKeepsTheBestScoreAndTheWordForReview() throws Exception {
		open();
		scores(quiz(), 90, 80, 100);
		View lowFlower = lesson.findViewById(5001);
		Drawable empty = lesson.findViewById(5003).getBackground();
		await("score counted", () -> lesson.rewardIndex == 89);
		assertEquals(89, ((ProgressBar) lesson.findViewById(7000)).getProgress());
		assertEquals("89", ((TextView) lesson.findViewById(7001)).getText().toString());
		assertEquals("0", ((TextView) lesson.findViewById(8002)).getText().toString());
		// Flowers at 60 and 80, not at 95.
		assertNotSame(empty, lowFlower.getBackground());
		assertNotSame(empty, lesson.findViewById(5002).getBackground());
		assertEquals(empty, lesson.findViewById(5003).getBackground());
		awaitVoice("学习评价-评价2星", "");
		// The count-up sound ended with the count: the rating voice plays alone.
		assertFalse(lesson.effectPlayer != null && lesson.effectPlayer.isPlaying());
		assertArrayEquals(new byte[] { 89, 0, 0, 0 }, read(saved("scores.word1")));
		assertArrayEquals(new byte[] { 0, 0 }, read(saved("fuxi.word1")));
		// The next word is the one with the lowest score.
		assertEquals(1, lesson.wordIndex);

		// The first word again, better: a new record, saved; the word is listed for review once.
		lesson.findViewById(R.id.vMulu).performClick();
		run(500);
		lesson.findViewById(710).performClick();
		run(500);
		scores(quiz(), 100, 100, 100);
		assertEquals("89", ((TextView) lesson.findViewById(8002)).getText().toString());
		awaitVoice("学习评价-评价破记录", "");
		assertArrayEquals(new byte[] { 100, 0, 0, 0 }, read(saved("scores.word1")));
		assertArrayEquals(new byte[] { 0, 0 }, read(saved("fuxi.word1")));
	}

	/** Scores count only when each of the three games scored: each is raised to 33 and a third taken. */
	@Test
	public void quizScoresCountOnlyWhenEveryGameScored() throws Exception {
		open();
		int[][] results = { { 90, 20, 60 }, { 100, 100, 100 }, { 90, 0, 90 } };
		int[] expected = { 61, 100, 0 };
		for (int i = 0; i < results.length; i++) {
			scores(quiz(), results[i]);
			assertEquals(6, lesson.currentStep);
			assertEquals(expected[i], lesson.score);
			// BACK, while the score still counts up, goes back to the word.
			key(KeyEvent.KEYCODE_BACK);
			run(500);
			assertEquals(0, lesson.currentStep);
		}
		// No score in the first game: back to the word, the intro tab marked.
		scores(quiz(), 0, 50, 50);
		assertEquals(0, lesson.currentStep);
		assertEquals(Color.WHITE, ((TextView) ((ViewGroup) lesson.findViewById(R.id.ll)).getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void backLeavesAStepThenTheLessonWhichClosesTheFileAndRecordsTheStudyTime() throws Exception {
		open();
		int handle = lesson.handle;
		lesson.findViewById(701).performClick();
		run(500);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, lesson.currentStep);
		assertFalse(lesson.isFinishing());

		// A minute of study passes (the study record reads the wall clock, which the host doesn't move).
		java.lang.reflect.Field start = com.dravanix.RecordStudyTimeActivity.class.getDeclaredField("startTime");
		start.setAccessible(true);
		start.setLong(lesson, start.getLong(lesson) - 61000);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(lesson.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(0, NativeMethodUtils.MiaoHongGetTotalNum(handle));
		Cursor history = lesson.getContentResolver().query(StudyProvider.studyHistoryUri,
				new String[] { "name", "count" }, null, null, null);
		assertTrue(history.moveToNext());
		assertEquals("word1", history.getString(0));
		assertEquals(2, history.getInt(1));
		history.close();
	}

	@Test
	public void aFileThatDoesNotOpenIsReportedAndClosesTheLesson() throws Exception {
		lesson = Robolectric.buildActivity(TheGJYB.class, lessonIntent("/no/such/word1.zpf")).setup().get();
		assertEquals("文件访问失败", ShadowToast.getTextOfLatestToast());
		assertTrue(lesson.isFinishing());
	}
}
