/*
 * Pairs one menu row's string id with its drawable resource id.
 */
package com.dravanix.menu;

public class SettingsMenuItem {
	public String itemId;
	public int iconRes;
	public SettingsMenuItem(String id, int res)
	{
		itemId=id;
		iconRes=res;
	}
}
