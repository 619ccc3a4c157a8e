package com.dravanix.app.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.Start;
import com.dravanix.app.coverflow.CoverFlowActivityTest;
import com.dravanix.common.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The 3-D shelf, opened as the desk opens it, after the app's start and the download of a book.
 * The host has no GL: the test draws the frames that the GL thread would draw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SimpleShelfActivityTest extends OnStandInServer {
	private final String poetry = AppConstants.DOWNLOAD_DIR + AppConstants.encodeName("poetry1.zpf");
	private SimpleShelfActivity activity;
	private ShelfSurfaceView shelf;

	@Before
	public void openShelf() throws Exception {
		Start.giveMediaInfo();
		Start.runLoadingScreen();
		CoverFlowActivityTest.download("poetry1.zpf");
		Intent intent = new Intent("android.intent.action.DRAVANIX.SHELF").putExtra("ShelfType", "国学经典");
		activity = Robolectric.buildActivity(SimpleShelfActivity.class, intent).setup().get();
		shelf = (ShelfSurfaceView) ((ViewGroup) activity.shelfRoot).getChildAt(0);
		shelf.renderer.onSurfaceCreated(null, null);
		shelf.renderer.onSurfaceChanged(null, 1280, 720);
		shelf.renderer.onDrawFrame(null);
	}

	private void touch(View view, float downX, float upX, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, upX, y, 0));
		CoverFlowActivityTest.idle(300);
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tappingTheMiddleCoverOpensTheBookASwipeMovesTheShelfAndBackLeaves() throws Exception {
		// Three covers: the one book of the type in the middle, empty slots beside it.
		assertEquals(" _0", shelf.keysByTexture.get(shelf.textureIds[0]));
		assertEquals(poetry + "_1", shelf.keysByTexture.get(shelf.textureIds[1]));
		assertEquals(" _2", shelf.keysByTexture.get(shelf.textureIds[2]));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subbg).getVisibility());

		// Above the covers the ray meets none: nothing opens.
		touch(shelf, 640, 640, 5);
		assertNull(started());
		// Any touch takes the sub-menu away.
		assertEquals(View.GONE, activity.findViewById(R.id.subbg).getVisibility());

		touch(shelf, 640, 640, 360);
		Intent module = started();
		assertEquals("android.intent.action.DRAVANIX.OPENPOETRYBOOK", module.getAction());
		assertEquals(poetry, module.getStringExtra("FileName"));
		assertEquals(2, module.getIntExtra("modID", -1));

		// A swipe to the left slides the covers one slot: the empty third slot comes to the middle.
		int third = shelf.textureIds[2];
		float restX = shelf.sprites.get(1).modelMatrix[12];
		touch(shelf, 900, 300, 360);
		float[] farthest = { restX };
		// The swipe runs on the shelf's own thread, a step at each frame.
		Start.waitUntil(() -> shelf.textureIds[1] == third, () -> {
			shelf.renderer.onDrawFrame(null);
			farthest[0] = Math.min(farthest[0], shelf.sprites.get(1).modelMatrix[12]);
			Thread.sleep(2);
		});
		shelf.renderer.onDrawFrame(null);
		// The middle cover went left on the way and is back in the middle.
		assertTrue(farthest[0] < restX - 1);
		assertEquals(restX, shelf.sprites.get(1).modelMatrix[12], 0.001f);

		touch(shelf, 640, 640, 360);
		Intent download = started();
		assertEquals("android.intent.action.DRAVANIX.DOWNLOAD", download.getAction());
		assertEquals("国学经典", download.getStringExtra("Type"));

		touch(activity.findViewById(R.id.shelf_back), 10, 10, 10);
		assertTrue(CoverFlowActivityTest.played(activity, R.raw.clickreturn));
		assertTrue(activity.isFinishing());
	}
}
