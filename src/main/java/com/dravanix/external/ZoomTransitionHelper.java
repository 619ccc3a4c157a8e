/*
 * Animates a zoom from a tapped view. A snapshot overlay is placed at the view's on-screen
 * position and scaled up. A second image moves and scales onto the same spot, and when that ends
 * ZoomEndListener shows a slightly larger highlight frame around it. Positions come from summing
 * offsets up the parent chain, stopping below a ViewPager, with x wrapped into the screen width.
 * The content image's last scale is kept in static fields so the next call starts from it, and
 * reset() returns it to 1.
 */
package com.dravanix.external;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class ZoomTransitionHelper {

	private static String TAG = "AnimationProvider";

	private static long DURATION = 100;

	static float SCALE = 1.1f;

	static int OFFSET_PX = 24;

	/**
	 * Adds vg's left offset and those of its ancestors. Recursion stops at a group whose parent is
	 * a ViewPager or is not a ViewGroup, and that group is not counted.
	 */
	private static int sumLeft(ViewGroup vg) {
		if (vg != null && vg.getParent() instanceof ViewGroup
				&& !(vg.getParent() instanceof ViewPager)) {
			int left = vg.getLeft();
			left += sumLeft(((ViewGroup) vg.getParent()));
			return left;

		} else {
			return 0;
		}
	}

	private static int sumTop(ViewGroup vg) {
		if (vg != null && vg.getParent() instanceof ViewGroup
				&& !(vg.getParent() instanceof ViewPager)) {
			int top = vg.getTop();
			top += sumTop(((ViewGroup) vg.getParent()));
			return top;

		} else {
			return 0;
		}
	}

	/**
	 * Measures with unspecified size before building the drawing cache, then returns the cached
	 * bitmap of the view.
	 */
	private static Bitmap captureBitmap(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.buildDrawingCache();
		return v.getDrawingCache();
	}

	/**
	 * Start values for the content image's scale animation. Each call stores its end scale here so
	 * the next zoom continues from it.
	 */
	private static float lastScaleX = 1.0f;
	private static float lastScaleY = 1.0f;

	public static void reset() {
		lastScaleX = 1.0f;
		lastScaleY = 1.0f;
	}

	public static void playTransition(Activity activity,
			boolean activatesItemClokced, View clicked,
			ImageView overlayThumb, ImageView contentThumbanil,
			ImageView highLigth) {
		int left = 0;
		int top = 0;
		float newScaleX = 1.0f;
		float newScaleY = 1.0f;
		if (activatesItemClokced) {
			highLigth.setVisibility(View.INVISIBLE);
			overlayThumb.setVisibility(View.INVISIBLE);
			DisplayMetrics dm = new DisplayMetrics();

			Display display = activity.getWindowManager().getDefaultDisplay();

			display.getMetrics(dm);
			int hensu2 = dm.widthPixels;
			ViewGroup thumbnailGrp = (ViewGroup) (clicked.getParent());
			int holeX = clicked.getLeft() + sumLeft(thumbnailGrp);
			Log.v(TAG, "x=" + holeX);
			// wrap the absolute x into the visible screen width
			int x = holeX % hensu2;
			if (x < 0) {
				x += hensu2;
			}

			int y = clicked.getTop() + sumTop(thumbnailGrp);

			// Shifts by half the growth so scaling stays centred: a 200 px wide view grows about
			// 20 px, so left is about 10 px left of x.
			left = (int) (x - clicked.getWidth() * (SCALE - 1) / 2.0f);
			top = (int) (y - clicked.getHeight() * ((SCALE - 1) / 2.0f));
			// Moves the highlight 12 px up and left, half of the 24 px it is made larger.
			int plusLeft = left - OFFSET_PX / 2;
			int plusTop = top - OFFSET_PX / 2;

			// The overlay starts at the view's own size and place, then scales around its default
			// centre pivot.
			PositionLayoutParams layoutParams = new PositionLayoutParams(
					clicked.getWidth(), clicked.getHeight());
			layoutParams.setPositionX(x);
			layoutParams.setPositionY(y);
			layoutParams.absolute = true;
			overlayThumb.setLayoutParams(layoutParams);

			overlayThumb.setVisibility(View.VISIBLE);

			overlayThumb.bringToFront();
			overlayThumb.setImageBitmap(captureBitmap(clicked));

			// アニメーションする
			ObjectAnimator overlayscaleX = ObjectAnimator.ofFloat(overlayThumb,
					"scaleX", 1.0f, SCALE);
			ObjectAnimator overlayscaleY = ObjectAnimator.ofFloat(overlayThumb,
					"scaleY", 1.0f, SCALE);

			AnimatorSet overlayset = new AnimatorSet();

			overlayset.setInterpolator(new AccelerateInterpolator());
			overlayset.play(overlayscaleX).with(overlayscaleY);
			overlayset.setDuration(DURATION);
			overlayset.start();

			contentThumbanil.setVisibility(View.VISIBLE);
			contentThumbanil.bringToFront();
			// A top-left pivot makes the scaled image's corner land exactly on the animated left
			// and top.
			contentThumbanil.setPivotX(0);
			contentThumbanil.setPivotY(0);

			float nx = contentThumbanil.getX();
			float ny = contentThumbanil.getY();
			// Example: a 200 px wide view and a 400 px wide content image give 200 × 1.1 / 400 =
			// 0.55.
			newScaleX = (clicked.getWidth() * SCALE)
					/ contentThumbanil.getWidth();
			newScaleY = (clicked.getHeight() * SCALE)
					/ contentThumbanil.getHeight();
			ObjectAnimator nextnx = ObjectAnimator.ofFloat(contentThumbanil,
					"x", nx, left);
			ObjectAnimator nextny = ObjectAnimator.ofFloat(contentThumbanil,
					"y", ny, top);
			ObjectAnimator nextscaleX = ObjectAnimator.ofFloat(
					contentThumbanil, "scaleX", lastScaleX, newScaleX);
			ObjectAnimator nextscaleY = ObjectAnimator.ofFloat(
					contentThumbanil, "scaleY", lastScaleY, newScaleY);
			lastScaleX = newScaleX;
			lastScaleY = newScaleY;

			AnimatorSet nextset = new AnimatorSet();

			nextset.setInterpolator(new AccelerateInterpolator());
			nextset.play(nextnx).with(nextny).with(nextscaleX)
					.with(nextscaleY);
			nextset.setDuration(DURATION);
			nextset.start();
			float clickedWidth = clicked.getWidth();
			float clickedHeight = clicked.getHeight();
			nextset.addListener(new ZoomEndListener(clickedWidth, clickedHeight, plusLeft,
					plusTop, highLigth));

		} else {

			// When the tap did not activate an item, all three images are hidden without
			// animation.
			contentThumbanil.setVisibility(View.INVISIBLE);
			highLigth.setVisibility(View.INVISIBLE);
			overlayThumb.setVisibility(View.INVISIBLE);
		}

	}

}
