package com.dravanix.menu;

import com.dravanix.MyApplication;
import com.dravanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItemRegistry {
	public static List<MenuItem2> items = new ArrayList<MenuItem2>();
	public static Map<String, MenuItem2> itemsById = new HashMap<String, MenuItem2>();
	static {
		// Menu contents are fixed at first class use; a later change to isFinished does not
		// rebuild them.
		boolean isFinished = MyApplication.getInstance().isFinished();
		if(isFinished)
		{
			addItem(new MenuItem2("1", R.drawable.userreg));
			addItem(new MenuItem2("2", R.drawable.pwd));
			addItem(new MenuItem2("3", R.drawable.app));
			addItem(new MenuItem2("4", R.drawable.splan));
			addItem(new MenuItem2("5", R.drawable.time));
			addItem(new MenuItem2("6", R.drawable.monitor));
		}
		else
		{
			addItem(new MenuItem2("1", R.drawable.userreg));
			addItem(new MenuItem2("2", R.drawable.pwd));
			addItem(new MenuItem2("3", R.drawable.splan));
			addItem(new MenuItem2("4", R.drawable.monitor));
		}
	}

	private static void addItem(MenuItem2 item) {
		items.add(item);
		// Ids run "1" to n in list order; callers parse them and subtract 1 for the row.
		itemsById.put(item.itemId, item);
	}
}
