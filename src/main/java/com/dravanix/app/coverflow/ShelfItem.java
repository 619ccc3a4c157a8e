/*
 * A mutable record for one shelf entry: book id, shelf type, file path, module id, status, type
 * and progress, set through setters and read by the click listeners. ItemClickListener opens the
 * file directly only when the status equals 1 and the file exists. Progress can be set, but this
 * class has no getter for it.
 */
package com.dravanix.app.coverflow;

public class ShelfItem {
	private int type;
	private int status;
	private int modid;
	private int progress;
	private String bookId;
	private String shelfType;
	private String filePath;
	
	public String getShelfType() {
		return shelfType;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public void setShelfType(String shelfType) {
		this.shelfType = shelfType;
	}
	
	public String getBookId() {
		return bookId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getType() {
		return type;
	}
	
	public void setModuleId(int modid) {
		this.modid = modid;
	}
	public int getStatus() {
		return status;
	}
	
	public int getModuleId() {
		return modid;
	}
}
