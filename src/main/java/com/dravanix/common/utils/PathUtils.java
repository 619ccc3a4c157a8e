package com.dravanix.common.utils;

public final class PathUtils {
	/** Marker file under getFilesDir() written once the resources of ResData5.zpf are in place. */
	public static final String RESOURCE_FILE_NAME = "resource.dat";
}
