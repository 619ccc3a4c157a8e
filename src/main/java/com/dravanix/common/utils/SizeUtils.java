package com.dravanix.common.utils;

import android.util.Patterns;

import java.text.DecimalFormat;

public final class SizeUtils {
	public static final int BYTES_PER_MB = 1024 * 1024;
	public static final String SIZE_PATTERN = "0.0";
	public static final String UNIT_SUFFIX = "M";

	/** The number, or 0 when the text is not one. */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String format(float value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/** Whether the text is a mail address (the password-recovery address). */
	public static boolean isValid(String text) {
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
