package com.dravanix.common.utils;

import android.content.Context;

public final class StatusBarUtils {

	/** The system status bar height in pixels, 0 when the system has none. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** An opaque Android colour from a content file's 0xBBGGRR colour. */
	public static int toColor(int nativeColor) {
		return 0xff000000 | (nativeColor & 0xff) << 16 | nativeColor & 0xff00 | nativeColor >> 16 & 0xff;
	}
}
