/*
 * Builds the settings menu once, when the class first loads: six items if MyApplication reports
 * finished, four otherwise. items keeps the row order, where a row's index is its id minus 1, and
 * itemsById maps each string id to its item. The choice is fixed for the life of the process,
 * while ItemListActivity and ItemListFragment re-read isFinished on each call, so icons and
 * layouts match the rows only while isFinished keeps its first value. MyApplication.getInstance()
 * must be non-null at first access.
 */
package com.dravanix.menu;

import com.dravanix.MyApplication;
import com.dravanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItemRegistry {
	public static List<SettingsMenuItem> items = new ArrayList<SettingsMenuItem>();
	public static Map<String, SettingsMenuItem> itemsById = new HashMap<String, SettingsMenuItem>();
	static {
		boolean isFinished = MyApplication.getInstance().isFinished();
		if(isFinished)
		{
			addItem(new SettingsMenuItem("1", R.drawable.userreg));
			addItem(new SettingsMenuItem("2", R.drawable.pwd));
			addItem(new SettingsMenuItem("3", R.drawable.app));
			addItem(new SettingsMenuItem("4", R.drawable.splan));
			addItem(new SettingsMenuItem("5", R.drawable.time));
			addItem(new SettingsMenuItem("6", R.drawable.monitor));
		}
		else
		{
			addItem(new SettingsMenuItem("1", R.drawable.userreg));
			addItem(new SettingsMenuItem("2", R.drawable.pwd));
			addItem(new SettingsMenuItem("3", R.drawable.splan));
			addItem(new SettingsMenuItem("4", R.drawable.monitor));
		}
	}

	/**
	 * A repeated id would replace the map entry while the list keeps both items.
	 */
	private static void addItem(SettingsMenuItem item) {
		items.add(item);
		itemsById.put(item.itemId, item);
	}
}
