/*
 * Keeps one Typeface per font name in a static map, so later calls for a name return the first
 * object built; getTypeface only forwards to loadTypeface.
 */
package com.dravanix.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/** Fonts shipped as assets named NAME.ttf, loaded once each. */
public final class FontUtils {
	private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	/**
	 * Synchronized, so concurrent first calls for one name build its Typeface only once.
	 */
	public static synchronized Typeface loadTypeface(Context context, String name) {
		Typeface typeface = fonts.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), name + ".ttf");
			fonts.put(name, typeface);
		}
		return typeface;
	}

	public static Typeface getTypeface(Context context, String name) {
		return loadTypeface(context, name);
	}
}
