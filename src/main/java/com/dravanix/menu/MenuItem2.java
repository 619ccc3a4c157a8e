package com.dravanix.menu;

/**
 * Menu entry: string id plus drawable resource, both public and mutable.
 */
public class MenuItem2 {
	public String itemId;
	public int iconRes;
	public MenuItem2(String id, int res)
	{
		itemId=id;
		iconRes=res;
	}
}
