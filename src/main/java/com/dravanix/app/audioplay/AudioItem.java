/*
 * Title and URL pair for one playlist entry, with a position that has a getter but no setter, plus
 * static string settings shared by all instances.
 */
package com.dravanix.app.audioplay;

public class AudioItem {
	private String title;
	private String url;
	private int position;
	public static String appId="YOUR_APP_ID";
	public static String sourceName="mingDianKK";
	public static String encodedName="%E8%94%B5%E9%AD%ED";
	private static final char[] keyChars="91258976455555550abcdef".toCharArray();
	public static String flag="0";
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getPosition() {
		return position;
	}
}
