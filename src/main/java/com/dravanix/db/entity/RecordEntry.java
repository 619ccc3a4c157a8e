/*
 * Bean for one record: a name and value plus a timestamp, flags, size, level, index and order. It
 * also carries download bookkeeping: progress in percent, bytes stored and whether a task has
 * taken it. Each constructor fills a different subset of fields, and every field it leaves out
 * keeps Java's default of 0 or null.
 */
package com.dravanix.db.entity;

public class RecordEntry {
	private String name;
	private String value;
	private long timestamp;
	private int flags;
	private long size;
	private int level;
	private int index;
	private int order;
	/** Download progress in percent. */
	private int progress;
	/** Bytes of the download already stored. */
	private long position;
	/** 1 once a download task has taken this entry. */
	private int downloadState;
	
	public RecordEntry() {
		
	}
	
	/**
	 * Sets the sort order and flags; timestamp, size, level and index stay 0.
	 */
	public RecordEntry(String name, String value, int order, int flags) {
		this.name = name;
		this.value = value;
		this.order = order;
		this.flags = flags;
	}
	
	/**
	 * Sets the timestamp instead of order and flags. The explicit zeroes match the defaults, and
	 * order also stays 0 without being assigned.
	 */
	public RecordEntry(String name, String value, long timestamp) {
		this.name = name;
		this.value = value;
		this.flags = 0;
		this.size = 0;
		this.level = 0;
		this.index = 0;
		this.timestamp = timestamp;
	}
	
	public String getName() {
		return name;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getValue() {
		return value;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFlags() {
		return flags;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getSize() {
		return size;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getLevel() {
		return level;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getOrder() {
		return order;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
}
