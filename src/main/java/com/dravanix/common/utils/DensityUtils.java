package com.dravanix.common.utils;

import android.content.res.Resources;

/**
 * Design-unit scaling for callers without a Context: the ScreenUtils values of the system's
 * display.
 */
public final class DensityUtils {
	private static void init() {
		if (ScreenUtils.screenWidth == 0) {
			ScreenUtils.init(Resources.getSystem().getDisplayMetrics());
		}
	}

	public static float getScale() {
		init();
		return ScreenUtils.scale;
	}

	public static int getScreenWidth() {
		init();
		return ScreenUtils.screenWidth;
	}

	public static int getScreenHeight() {
		init();
		return ScreenUtils.screenHeight;
	}

	public static float getWidthScale() {
		init();
		return ScreenUtils.widthScale;
	}

	public static float scaleX(float x) {
		init();
		return ScreenUtils.scaleX(x);
	}

	public static float scaleY(float y) {
		init();
		return ScreenUtils.scaleY(y);
	}

	/**
	 * The part of a vertical design value that the height scale gives beyond the uniform scale: 0
	 * on a screen of the design's shape, the extra room on a taller one.
	 */
	public static float scaleOffsetY(float y) {
		return scaleY(y) - getScale() * y;
	}
}
