package com.dravanix.common.utils;

public final class PathUtils {
	/**
	 * The file under getFilesDir() that the start needs beside ResData5.zpf: the module table that
	 * MyApplication downloads there.
	 */
	public static final String RESOURCE_FILE_NAME = AppConstants.CONFIG_FILE;
}
