/*
 * Label with a hint and a count, held in public fields.
 */
package com.dravanix.db.entity;

public class LabelInfo {

	public String label;
	public String hint;
	public int count;
	
}
