/*
 * Piece of text with start and end positions, held in public fields.
 */
package com.dravanix.db.entity;

public class IndexedText {
	public int startPos;
	public int endPos;
	public String text;
}
