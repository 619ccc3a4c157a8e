package com.dravanix.app.audioplay;

public class AudioSeparator {
	/**
	 * Bare pipe. Escape it before using it as a regex, e.g. in split.
	 */
	public static String SEPARATOR="|";
}
