/*
 * Keeps a module row's icon and title views, stored as the row's tag for reuse.
 */
package com.dravanix.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 模块选择Holder
 */
class ModuleSelectHolder {
	ImageView iconView;
	TextView titleView;
	final ModuleSelectAdapter adapter;
	ModuleSelectHolder (ModuleSelectAdapter adapter){
		this.adapter = adapter;
	}
}
