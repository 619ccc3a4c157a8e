package com.dravanix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Keys that name the same setting hold the same
 * string, so a value written under one name is read under the other.
 */
public final class PrefsUtils {
	private static final String FILE_NAME = "dravanix";

	public static final String KEY_CFG_VERSION = "cfg_version";
	public static final String KEY_MODULE_VERSION = KEY_CFG_VERSION;
	public static final String moduleVersionKey = KEY_CFG_VERSION;
	public static final String KEY_RES_VERSION = "res_version";
	public static final String resVersionKey = KEY_RES_VERSION;
	public static final String KEY_HAS_SOUND = "has_sound";
	public static final String KEY_SPEAK = KEY_HAS_SOUND;
	public static final String KEY_SOUND = KEY_HAS_SOUND;
	public static final String KEY_IS_AUTO = "is_auto";
	public static final String KEY_TURN_PAGE = KEY_IS_AUTO;
	public static final String KEY_AUTO_FLIP = KEY_IS_AUTO;
	// The language selector writes its index under KEY_CURRENT_INDEX; the readers use the others.
	public static final String KEY_LANGUAGE_ID = "language_id";
	public static final String KEY_LANGUAGE = KEY_LANGUAGE_ID;
	public static final String sceneKey = KEY_LANGUAGE_ID;
	public static final String KEY_PLAY_MODE = KEY_LANGUAGE_ID;
	public static final String KEY_CURRENT_INDEX = KEY_LANGUAGE_ID;
	public static final String KEY_LEFT_POSITION = "left_position";
	public static final String DOWNLOAD_SELECTED_INDEX = KEY_LEFT_POSITION;
	public static final String SELECTED_CLASS_INDEX = KEY_LEFT_POSITION;
	public static final String KEY_OFFSET_X = "offset_x";
	public static final String KEY_OFFSET_Y = "offset_y";
	public static final String KEY_RATIO = "ratio";
	// LyricRenderer draws the row being read in the select colour while reading aloud is on.
	public static final String KEY_SELECT_MODE = KEY_HAS_SOUND;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 0 when the key is unset. */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void put(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static void save(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static void save(Context context, String key, String value) {
		putString(context, key, value);
	}

	/** " " when the key is unset, which the callers test for. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, " ");
	}

	/** A null value removes the key. */
	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 1 when the key is unset: the readers divide by it. */
	public static float getFloat(Context context, String key) {
		return prefs(context).getFloat(key, 1.0f);
	}
}
