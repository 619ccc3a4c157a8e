/*
 * Reads a string resource by id from the context's resources.
 */
package com.dravanix.common.utils;

import android.content.Context;

public final class ResourceUtils {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
