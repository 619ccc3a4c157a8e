package com.dravanix.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen metrics and the scaling of design units (a 1280x720 screen) to pixels. getInstance fills
 * the static fields; the methods are static, so calls through an instance work as well.
 */
public class ScreenUtils {
	private static final float DESIGN_WIDTH = 1280f;
	private static final float DESIGN_HEIGHT = 720f;
	private static ScreenUtils instance;

	public static float density;
	/** Uniform design-to-screen factor: the smaller of the two axis factors. */
	public static float scale;
	public static float scaleRatio;
	public static float textScale;
	public static float widthScale;
	public static float heightScale;
	public static float verticalScale;
	public static int screenWidth;
	public static int screenHeight;

	public static ScreenUtils getInstance(Context context) {
		if (instance == null) {
			init(context.getResources().getDisplayMetrics());
			instance = new ScreenUtils();
		}
		return instance;
	}

	static void init(DisplayMetrics dm) {
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		widthScale = screenWidth / DESIGN_WIDTH;
		heightScale = screenHeight / DESIGN_HEIGHT;
		verticalScale = heightScale;
		scale = Math.min(widthScale, heightScale);
		scaleRatio = scale;
		textScale = scale;
	}

	public static ScreenUtils create(Context context) {
		return getInstance(context);
	}

	public static float dpToPx(float dp) {
		return dp * density;
	}

	public static float getDensity() {
		return density;
	}

	public static float getScale() {
		return scale;
	}

	public static float getScaleRatio() {
		return scaleRatio;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static float getWidth() {
		return screenWidth;
	}

	public static float getHeight() {
		return screenHeight;
	}

	public static float getWidthScale() {
		return widthScale;
	}

	public static float getHeightScale() {
		return heightScale;
	}

	public static float getHeightRatio() {
		return heightScale;
	}

	/** Height of one of the 23 text rows that fit the screen. */
	public static float getRowHeight() {
		return screenHeight / 23f;
	}

	public static float getScaleDivisor() {
		return density;
	}

	public static float scale(float size) {
		return size * scale;
	}

	public static float getScaledSize(float size) {
		return scaleWidth(size);
	}

	public static float scaleX(float x) {
		return x * widthScale;
	}

	public static float scaleY(float y) {
		return y * heightScale;
	}

	public static float getPxX(float x) {
		return scaleX(x);
	}

	public static float getPxY(float y) {
		return scaleY(y);
	}

	public static float scaleWidth(float width) {
		return scaleX(width);
	}

	public static float scaleHeight(float height) {
		return scaleY(height);
	}

	/** Screen position and size of a design rectangle: right holds the width, bottom the height. */
	public static Rect getScaledRect(View view, int x, int y, int width, int height) {
		return new Rect((int) scaleX(x), (int) scaleY(y), (int) scaleX(Math.abs(width)), (int) scaleY(Math.abs(height)));
	}

	public static Rect computeRect(View view, int x, int y, int width, int height) {
		return getScaledRect(view, x, y, width, height);
	}
}
