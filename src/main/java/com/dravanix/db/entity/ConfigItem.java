/*
 * Bean for one configuration item with a name, URL, description and mode. Description starts as an
 * empty string and mode as 0, while name and URL stay null until set.
 */
package com.dravanix.db.entity;

public class ConfigItem {
	private String name;
	private String url;
	private String description="";
	private int mode=0;

	public String getName() {
		return name;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMode() {
		return mode;
	}
}
