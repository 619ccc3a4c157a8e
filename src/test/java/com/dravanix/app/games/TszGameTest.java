/*
 * Robolectric tests of TszGame started two ways: as a lesson's quiz step (gates 3, with a result
 * intent) and as a game tile (gates 0, no ending). open copies the book from the server into
 * DOWNLOAD_DIR, builds the activity with focus and runs 1.5 s. step drives every wait: it idles
 * the main looper in 50 ms slices and draws a frame through GlHost after each, which also moves
 * view animations. Helpers read tile words, then play apple, balloon, mole, drag and memory
 * rounds, checking score, gateErrors, gameType and gates. The lesson runs apples, then a drag game
 * at gates 2, then a memory game at gates 1, and the result carries one score per gate.
 */
package com.dravanix.app.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.GlHost;
import com.dravanix.MyApplication;
import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.app.HappyEnglish.TheGJYB;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.NativeMethodUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

/**
 * The games as the lesson's quiz step starts them (word1.zpf, gates 3, for a result) and as a game
 * tile of the sub-menu starts them (game1.zpf, module 11, gates 0), from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TszGameTest extends OnStandInServer {
	/**
	 * Set by open, and in the last test directly; step and save read it, so both need a built
	 * activity.
	 */
	private ActivityController<TszGame> controller;

	@After
	public void resetLesson() {
		// phase is static, so a value a test leaves set would carry into later tests in the same
		// run.
		TheGJYB.phase = 0;
	}

	/** The intent of the lesson's quiz step (whichgame 0 = elapsedRealtime % 3) or of a game tile. */
	private TszGame open(String book, boolean lesson, int whichgame) throws Exception {
		// Robolectric's player doubles the events of a looping source at each loop: the looping
		// background music gets a long one.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(path(source).endsWith("gamebg.mp3") ? 600000 : 300, 0));
		// Every other source lasts 300 ms, six 50 ms steps, so a voice or effect ends inside the
		// steps that follow it.
		File file = new File(AppConstants.DOWNLOAD_DIR + book);
		file.getParentFile().mkdirs();
		// Reads the book from the server URL plus its name and copies the bytes into the file;
		// mkdirs runs first because FileOutputStream needs the directory.
		try (InputStream in = new URL(MyApplication.getInstance().getServerUrl() + book).openStream();
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		Intent intent = new Intent("com.dravanix.action.games.TszGame");
		intent.putExtra("FileName", file.getPath());
		// Lesson starts pass gates, wordindex, mhTag and whichgame; tile starts pass ShelfType and
		// gates 0 instead.
		if (lesson) {
			intent.putExtra("gates", 3);
			intent.putExtra("wordindex", 2);
			intent.putExtra("mhTag", "快乐单词");
			intent.putExtra("whichgame", whichgame);
		} else {
			intent.putExtra("ShelfType", "快乐单词");
			intent.putExtra("gates", 0);
			intent.putExtra("wordindex", 1);
		}
		controller = Robolectric.buildActivity(TszGame.class, intent).setup().windowFocusChanged(true);
		step(1500);
		return controller.get();
	}

	private static String path(DataSource source) {
		return ReflectionHelpers.getField(source, "dataSource");
	}

	/** Runs the main looper, drawing the window every 50 ms (view animations move as it is drawn). */
	private Bitmap step(int ms) {
		// Returns the last frame drawn, or null when ms is 0 or less. The loop rounds up, so
		// step(75) runs two slices, 100 ms.
		Bitmap frame = null;
		for (int t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			frame = GlHost.drawFrame(controller.get());
		}
		return frame;
	}

	private void save(String name) throws Exception {
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// The saved image is a fresh frame after one more 50 ms step.
			step(50).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String text(View tile) {
		// Views that are not TextViews, such as the moles, keep their word in a field named "word"
		// that is read by reflection.
		return tile instanceof TextView ? ((TextView) tile).getText().toString()
				: (String) ReflectionHelpers.getField(tile, "word");
	}

	/**
	 * Returns the first of the first tiles whose word differs from the target, and fails the test
	 * if all of them match.
	 */
	private static int wrongTile(TszGame game, int tiles) {
		for (int i = 0; i < tiles; i++)
			if (!text(game.gameViews[i]).equals(game.targetWord))
				return i;
		throw new AssertionError("every tile shows the target word");
	}

	/** Five right taps of the apple game, each waiting for the drop, the "答对" voice and the next round. */
	private void pickApples(TszGame game) {
		for (int round = 1; round <= 5; round++) {
			game.gameViews[game.targetIndex].performClick();
			// Each right tap adds 20, so round r reaches 20 times r, up to 100 after round 5.
			assertEquals(20 * round, game.score);
			step(1500);
		}
	}

	/** Drags each word tile of a drag game onto the answer tile with the same word. */
	private void dragAll(TszGame game) {
		// A drag game has six word tiles and three answer views with ids 2001 to 2003.
		for (int i = 0; i < 6; i++) {
			View tile = game.gameViews[i];
			for (int answer = 2001; answer <= 2003; answer++) {
				TextView target = game.findViewById(answer);
				if (target.getText().equals(text(tile))) {
					// Aims at the answer's centre in its parent's coordinates.
					drag(tile, target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f);
					break;
				}
			}
		}
	}

	private void drag(View tile, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// Every event shares the down time t. The down lands at (10, 10) in the tile's own
		// coordinates.
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// dx and dy make the move reach the target relative to the tile's top-left: with left 100
		// and toX 500, dx is 390 and the move's x is 400.
		float dx = toX - tile.getLeft() - 10, dy = toY - tile.getTop() - 10;
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Taps the four pairs of a memory game once its words are hidden. */
	private void matchPairs(TszGame game) {
		// Tries each unordered pair of the eight tiles once. The 100 ms gap separates the two
		// taps, and the 1500 ms lets a pair resolve before the next try.
		for (int i = 0; i < 8; i++) {
			for (int j = i + 1; j < 8; j++) {
				View a = game.gameViews[i], b = game.gameViews[j];
				if (a.getVisibility() == View.VISIBLE && b.getVisibility() == View.VISIBLE && text(a).equals(text(b))) {
					a.performClick();
					step(100);
					b.performClick();
					step(1500);
				}
			}
		}
	}

	@Test
	public void opensTheModuleFileAndClosesItAtTheEnd() throws Exception {
		TszGame game = open("game1.zpf", false, 0);
		// The handle is kept so the module can be queried after the activity is destroyed, when it
		// should read -1.
		int handle = game.nativeHandle;
		assertEquals(11, NativeMethodUtils.GeneralGetModuleID(handle));
		assertEquals("快乐单词", game.studyRecord.getDescription());
		// the module picks the mole game: 11 moles with words of the file, its music and four sounds
		assertEquals(2, game.gameType);
		assertTrue(game.gameViews[10] instanceof TdishuView);
		assertEquals(game.targetWord, text(game.gameViews[game.targetIndex]));
		assertTrue("大小上下".contains(game.targetWord));
		assertNotNull(game.findViewById(R.id.vbg).getBackground());
		step(2000);
		// the word, wrong, right and gate-won sounds
		assertEquals(4, game.soundPlayer.loadedCount);
		assertTrue(path(shadowOf(game.bgPlayer).getDataSource()).endsWith("gamebg.mp3"));
		assertEquals(View.VISIBLE, game.findViewById(R.id.vSound).getVisibility());

		game.findViewById(R.id.vExit).performClick();
		controller.pause().stop().destroy();
		assertEquals(-1, NativeMethodUtils.GeneralGetModuleID(handle));
	}

	@Test
	public void applePickingDropsTheRightAppleAndShakesAWrongOne() throws Exception {
		TszGame game = open("word1.zpf", true, 0);
		assertEquals(0, game.gameType);
		// seven apples besides the background, two clouds and the two buttons
		assertEquals(5 + 7, ((ViewGroup) game.findViewById(R.id.rlbg)).getChildCount());
		save("game0-apples");
		View wrong = game.gameViews[wrongTile(game, 7)];
		wrong.performClick();
		assertNotNull(wrong.getAnimation());
		// gateErrors[0] counts misses of the first gate, and a miss leaves the score at 0.
		assertEquals(1, game.gateErrors[0]);
		assertEquals(0, game.score);

		View right = game.gameViews[game.targetIndex];
		right.performClick();
		step(100);
		// Mid-drop the apple has moved down, and the background is disabled so no other tap counts
		// until the round resets.
		assertTrue(right.getTranslationY() > 0);
		assertFalse(game.findViewById(R.id.rlbg).isEnabled());
		step(1500);
		assertEquals(0, right.getTranslationY(), 0);
		assertTrue(game.findViewById(R.id.rlbg).isEnabled());
		for (int round = 2; round <= 5; round++) {
			game.gameViews[game.targetIndex].performClick();
			step(1500);
		}
		assertEquals(100, game.score);
		// Five hits alone do not change the game; the switch to the second gate comes during the
		// 3.5 s step that the later tests run.
		assertEquals(0, game.gameType);
	}

	@Test
	public void balloonsSpinAwayWhenHitAndAreReworded() throws Exception {
		TszGame game = open("word1.zpf", true, 1);
		assertEquals(1, game.gameType);
		View hit = game.gameViews[game.targetIndex];
		// Waits until the balloon's on-screen top, its layout top plus translation, is between 300
		// and 500.
		while (hit.getTop() + hit.getTranslationY() < 300 || hit.getTop() + hit.getTranslationY() > 500)
			step(50);
		save("game1-balloons");
		String target = game.targetWord;
		hit.performClick();
		assertEquals(20, game.score);
		step(500);
		assertTrue(hit.getAlpha() < 1);
		// After a hit the balloon fades and spins about the Y axis.
		assertNotEquals(0, hit.getRotationY(), 0);
		// each balloon is reworded once it has flown out at the top: then it answers taps again
		for (int i = 0; i < 6; i++) {
			// Gives each balloon up to 20 s, in 500 ms steps, for its rotation to return to 0
			// after it is reworded.
			for (int t = 0; t < 20000 && game.gameViews[i].getRotation() != 0; t += 500)
				step(500);
			assertEquals(0, game.gameViews[i].getRotation(), 0);
		}
		// After rewording, the tile at targetIndex still shows the target word captured before the
		// hit.
		assertEquals(target, text(game.gameViews[game.targetIndex]));
		game.gameViews[wrongTile(game, 6)].performClick();
		assertEquals(1, game.gateErrors[0]);
	}

	/**
	 * Waits for a mole (the target one or another) to be up, checking meanwhile that only the target
	 * mole shows the target word.
	 */
	private TdishuView poppedMole(TszGame game, boolean target) {
		// Polls for up to 30 s in 100 ms steps.
		for (int t = 0; t < 30000; t += 100) {
			step(100);
			for (int i = 0; i < 11; i++) {
				TdishuView mole = (TdishuView) game.gameViews[i];
				// Skips moles that are hidden, tagged, or not in mode 1.
				if (mole.getVisibility() != View.VISIBLE || mole.getTag() != null || mole.mode != 1)
					continue;
				assertEquals("only the target mole shows the target word", i == game.targetIndex,
						text(mole).equals(game.targetWord));
				// A mole is returned only at offsetY 0, and only when whether it is the target
				// matches the request.
				if (mole.offsetY == 0 && target == (i == game.targetIndex))
					return mole;
			}
		}
		throw new AssertionError("no mole popped up");
	}

	@Test
	public void molesPopUpAndAHitPlaysTheRightGif() throws Exception {
		TszGame game = open("game1.zpf", false, 0);
		TdishuView wrong = poppedMole(game, false);
		wrong.performClick();
		// A wrong hit sets mode 2 and counts an error; a right hit sets mode 3, adds 20 and gets a
		// GIF handle.
		assertEquals(2, wrong.mode);
		assertEquals(1, game.gateErrors[0]);
		TdishuView target = poppedMole(game, true);
		save("game2-moles");
		target.performClick();
		assertEquals(3, target.mode);
		assertEquals(20, game.score);
		assertNotEquals(0, target.gifHandle);
		step(1000);
		// the next round: every mole answers again
		assertTrue(game.findViewById(R.id.rlbg).isEnabled());
	}

	@Test
	public void dragGamePlacesEachWordOnItsAnswer() throws Exception {
		TszGame game = open("word1.zpf", true, 0);
		pickApples(game);
		// 3.5 s after the fifth apple the lesson is on its second gate, one of the three drag
		// types.
		step(3500);
		assertEquals(2, game.gates);
		assertTrue(game.gameType == 4 || game.gameType == 6 || game.gameType == 7);
		save("game" + game.gameType + "-drag");
		View tile = game.gameViews[0];
		TextView other = null;
		for (int answer = 2001; answer <= 2003 && other == null; answer++) {
			TextView t = game.findViewById(answer);
			if (!t.getText().equals(text(tile)))
				other = t;
		}
		// a drop on another word snaps back and counts; one beside every answer snaps back
		drag(tile, other.getLeft() + 20, other.getTop() + 20);
		assertEquals(0, tile.getTranslationY(), 0);
		assertEquals(1, game.gateErrors[1]);
		// A drop at (5, 5), away from every answer, snaps back without counting.
		drag(tile, 5, 5);
		assertEquals(1, game.gateErrors[1]);

		dragAll(game);
		assertEquals(100, game.score);
		for (int i = 0; i < 6; i++)
			assertEquals(0.4f, game.gameViews[i].getScaleX(), 0);
	}

	@Test
	public void memoryGameHidesTheWordsAndTakesPairs() throws Exception {
		TszGame game = open("word1.zpf", true, 0);
		pickApples(game);
		step(3500);
		dragAll(game);
		// Another 4.5 s brings the memory game with its words shown; the 4.5 s after the
		// screenshot hides them by text colour 0.
		step(4500);
		assertEquals(1, game.gates);
		assertTrue(game.gameType == 3 || game.gameType == 5 || game.gameType == 8);
		save("game" + game.gameType + "-memory-shown");
		step(4500);
		for (int i = 0; i < 8; i++)
			assertEquals(0, ((TextView) game.gameViews[i]).getCurrentTextColor());
		save("game" + game.gameType + "-memory-hidden");

		View a = game.gameViews[0], b = null;
		// b is the first tile whose word differs from tile 0's, so the pair is wrong.
		for (int i = 1; b == null; i++)
			if (!text(game.gameViews[i]).equals(text(a)))
				b = game.gameViews[i];
		a.performClick();
		step(100);
		b.performClick();
		step(1500);
		// a wrong pair counts and turns back
		assertEquals(1, game.gateErrors[2]);
		assertEquals(0, game.score);
		assertEquals(0, ((TextView) a).getCurrentTextColor());

		matchPairs(game);
		assertEquals(100, game.score);
	}

	@Test
	public void theLessonGetsTheScoresOfTheThreeGates() throws Exception {
		TszGame game = open("word1.zpf", true, 0);
		// 25 misses in the first gate: its score stays at 34
		for (int i = 0; i < 25; i++)
			game.gameViews[wrongTile(game, 7)].performClick();
		pickApples(game);
		step(3500);
		dragAll(game);
		step(4500);
		step(4500);
		matchPairs(game);
		// 6 s after the last pair the lesson finishes with RESULT_OK and one score per gate in
		// score0 to score2.
		step(6000);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		Intent result = shadowOf(game).getResultIntent();
		assertEquals(34, result.getIntExtra("score0", 0));
		assertEquals(100, result.getIntExtra("score1", 0));
		assertEquals(100, result.getIntExtra("score2", 0));
	}

	@Test
	public void aGameTileCyclesItsGameWithoutEnding() throws Exception {
		TszGame game = open("game1.zpf", false, 0);
		for (int round = 1; round <= 5; round++)
			poppedMole(game, true).performClick();
		assertEquals(100, game.score);
		step(6000);
		assertFalse(game.isFinishing());
		assertEquals(2, game.gameType);
		assertEquals(0, game.score);
	}

	@Test
	public void replayAndExit() throws Exception {
		TszGame game = open("word1.zpf", true, 2);
		game.findViewById(R.id.vSound).performClick();
		// The sound button replays the word through mediaPlayer, whose source path ends in
		// "voice".
		assertTrue(path(shadowOf(game.mediaPlayer).getDataSource()).endsWith("voice"));

		// while the lesson's quiz intro plays, exit is held back
		TheGJYB.phase = 5;
		game.findViewById(R.id.vExit).performClick();
		assertFalse(game.isFinishing());
		TheGJYB.phase = 0;
		game.onBackPressed();
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		// With no round played, the first gate's score is returned as 0.
		assertEquals(0, shadowOf(game).getResultIntent().getIntExtra("score0", -1));
	}

	@Test
	public void aFileThatDoesNotOpenEndsTheGame() throws Exception {
		Intent intent = new Intent("com.dravanix.action.games.TszGame");
		intent.putExtra("FileName", AppConstants.DOWNLOAD_DIR + "missing.zpf");
		// A FileName that does not exist makes the activity finish during setup.
		controller = Robolectric.buildActivity(TszGame.class, intent).setup();
		assertTrue(controller.get().isFinishing());
	}
}
