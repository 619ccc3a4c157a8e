package com.dravanix.common.utils;

public final class DeviceUtils {

	/**
	 * Whether the status bar covers the top of the layout. The app's theme is full screen, so it
	 * never does.
	 */
	public static boolean needsStatusBarOffset() {
		return false;
	}
}
