package com.dravanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.OnStandInServer;
import com.dravanix.R;
import com.dravanix.SplishActivity;
import com.dravanix.Start;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first screens on a phone of 360x740 dp, held sideways as the app's screens are drawn: each
 * control of the way in is on the screen, has a size, shows its whole word, and takes the touch at
 * its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w740dp-h360dp-land-xhdpi")
public class PhoneWalkTest extends OnStandInServer {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void theWayInFromTheStartIsTouchedThroughOnAPhone() throws Exception {
		Start.giveMediaInfo();
		Robolectric.buildActivity(SplishActivity.class).setup();
		StartupActivity loading = Robolectric.buildActivity(StartupActivity.class, started()).setup().get();
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, Start.runUntilStarted(loading, 15000)).setup().get();
		Start.runUntilStarted(setup, 3000);

		EditText name = setup.findViewById(R.id.etName);
		tap(name);
		assertTrue(name.hasFocus());
		name.setText("小明");
		// the label of 托班
		tap(((RelativeLayout) setup.findViewById(R.id.rgClass)).getChildAt(1));
		tap(setup.enterButton);
		Intent study = started();
		assertEquals("android.intent.action.DRAVANIX.STUDY", study.getAction());

		StudyActivity desk = Robolectric.buildActivity(StudyActivity.class, study).setup().get();
		idle(500);
		tap(((GridView) desk.moduleViews.get(0)).getChildAt(2));
		assertEquals("com.dravanix.action.TsubMenu", started().getAction());
		tap(desk.findViewById(R.id.download));
		assertEquals("android.intent.action.DRAVANIX.DOWNLOAD", started().getAction());
		tap(desk.findViewById(R.id.xms));
		PopupWindow plan = shadowOf(app).getLatestPopupWindow();
		tap(plan.getContentView().findViewById(R.id.bcancle));
		assertFalse(plan.isShowing());

		desk.onBackPressed();
		idle(300);
		PopupWindow exit = shadowOf(app).getLatestPopupWindow();
		tap(exit.getContentView().findViewById(R.id.bcanclepc));
		assertFalse(exit.isShowing());
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A finger on the centre of the view, through its window: the view has a size, lies wholly on
	 * its window, its text fits it, and it is the one the window finds there (or holds it).
	 */
	private static void tap(View view) {
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int x = at[0], y = at[1];
		String where = view + " at " + x + "," + y + " " + view.getWidth() + "x" + view.getHeight();
		assertTrue("0 px: " + where, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		assertTrue("off the screen: " + where, x >= 0 && y >= 0 && x + view.getWidth() <= root.getWidth() && y + view.getHeight() <= root.getHeight());
		if (view instanceof TextView && ((TextView) view).getLayout() != null) {
			TextView text = (TextView) view;
			assertTrue("its word is cut: " + where, text.getLayout().getLineBaseline(text.getLineCount() - 1) <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
		}
		int cx = x + view.getWidth() / 2, cy = y + view.getHeight() / 2;
		View found = topmostAt(root, cx, cy);
		boolean reached = false;
		for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			reached |= v == view;
		assertTrue("not reached by a touch: " + where + ", " + found + " is on top", reached);
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		idle(50);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx, cy, 0));
		idle(300);
		Start.allowNextTap();
	}

	/** The view that is drawn last under a point of the window, as a touch finds it. */
	private static View topmostAt(View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight())
			return null;
		if (view instanceof ViewGroup)
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = topmostAt(((ViewGroup) view).getChildAt(i), x, y);
				if (found != null)
					return found;
			}
		return view;
	}
}
