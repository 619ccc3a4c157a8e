package com.dravanix.common.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Folders and file names of the app, all under the external storage, and the coding of stored
 * file names: a stored name is NAME_PREFIX plus the URL-encoded name, so any name, slashes
 * included, becomes one flat file name and can be read back.
 */
public final class AppConstants {
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/dravanix/";

	/** Downloaded books and the resource file ResData5.zpf share one folder. */
	public static final String DOWNLOAD_DIR = ROOT + "download/";
	public static final String downloadDir = DOWNLOAD_DIR;
	public static final String downloadPath = DOWNLOAD_DIR;
	public static final String basePath = DOWNLOAD_DIR;
	public static final String resDataDir = DOWNLOAD_DIR;
	public static final String RES_DIR = DOWNLOAD_DIR;
	public static final String TEMP_DIR = ROOT + "temp/";
	public static final String CACHE_DIR = ROOT + "cache/";
	public static final String cacheRoot = CACHE_DIR;
	/** Covers that the download screen shows, kept in its cache folder. */
	public static final String imageDir = CACHE_DIR;
	public static final String ICON_DIR = ROOT + "icons/";
	public static final String storageDir = ROOT + "storage/";
	/** Folder of the page sound file "playcfg". */
	public static final String DATA_PATH = ROOT + "data/";
	public static final String dataPath = DATA_PATH;

	/** Suffix of a file while it is being downloaded. */
	public static final String TEMP_SUFFIX = ".tmp";
	public static final String resDataFileName = TEMP_SUFFIX;

	/** The app's settings (XML); one ships as an asset of this name. */
	public static final String CACHE_FILE_NAME = "config.xml";
	/** The module table (book catalog) downloaded from the server. */
	public static final String CONFIG_FILE = "ModuleTable5.zmi";
	public static final String bookConfigName = CONFIG_FILE;
	public static final String cacheKey = CONFIG_FILE;

	public static final String AUDIO_SUFFIX = ".mp3";
	public static final String fileSuffix = AUDIO_SUFFIX;
	public static final String searchKeyword = AUDIO_SUFFIX;
	public static final String MARKER = ".zpf";
	/** Length of a book's suffix such as ".zpf". */
	public static final int EXT_LENGTH = 4;
	/** Length of a module's suffix ".apk". */
	public static final int SUFFIX_LENGTH = 4;
	public static final String eventName = "AudioPlay";

	private static final String NAME_PREFIX = "dx_";

	/** The stored file name for a name. */
	public static String encodeName(String name) {
		try {
			return NAME_PREFIX + URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The name that a stored file name stands for, or null when it is not a stored name. */
	public static String decodeName(String fileName) {
		if (!fileName.startsWith(NAME_PREFIX)) {
			return null;
		}
		try {
			return URLDecoder.decode(fileName.substring(NAME_PREFIX.length()), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return null;
		}
	}

	public static String toFolderName(String name) {
		return encodeName(name);
	}

	public static String encodeFileName(String name) {
		return encodeName(name);
	}

	public static String toLocalFileName(String name) {
		return encodeName(name);
	}

	public static String toFileName(String name) {
		return encodeName(name);
	}

	/** The decoded name, or the name itself when it is not a stored name. */
	public static String toDisplayName(String name) {
		String decoded = decodeName(name);
		return decoded != null ? decoded : name;
	}

	public static String fromPath(String path) {
		return getFileName(path);
	}

	/** A URL with its %-escapes decoded. */
	public static String decodeUrl(String url) {
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last segment of a path. */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getCachePath() {
		return CACHE_DIR;
	}

	/** Free space of the external storage in MB. */
	public static long getFreeSpace() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / SizeUtils.BYTES_PER_MB;
	}

	public static void createDir(String path) {
		new File(path).mkdirs();
	}

	public static void recordEvent(String event) {
		Log.i("Event", event);
	}
}
