/*
 * Bean for a media item: raw bytes, a name, title, summary, a file path and an integer state.
 * Fields are public and also reachable through setters, and most have getters as well.
 */
package com.dravanix.db.entity;

public class MediaItem {

	public byte[] data;

	public String name, title, summary;

	/**
	 * Starts at -1 until setState assigns a value.
	 */
	public int state=-1;

	public String path;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setData(byte[] data) {
		this.data = data;
	}


	public void setState(int state) {
		this.state = state;
	}


	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getState() {
		return state;
	}

}
