/*
 * Keeps the static selected-app list of AppManageAdapter in step with one row's checkbox, matching
 * entries by app name. Each drawn row gets its own instance, bound to that row's position.
 */
package com.dravanix.ui.adapter;

import android.widget.CompoundButton;

import com.dravanix.db.entity.AppEntry;

import java.util.ArrayList;

class AppCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AppManageAdapter adapter;
	private final int position;
	AppCheckListener(AppManageAdapter appManageAdapter, int position) {
		adapter = appManageAdapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean isExist = false;
		ArrayList<AppEntry> selectedApps = AppManageAdapter.selectedApps;
		if (isChecked) {// 被勾选添加到selectedApps数组里面
			if (selectedApps.size() > 0) {
				String name = adapter.apps.get(position).name;
				// A matching name means the app is already selected, so checking it again adds no
				// duplicate.
				for (int i = 0; i < selectedApps.size(); i++) {
					if (name.equals(selectedApps.get(i).name)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					selectedApps.add(adapter.apps.get(position));
				}
				return;
			}
			selectedApps.add(adapter.apps.get(position));
		} else {
			if (selectedApps.size() > 0) {
				String name = adapter.apps.get(position).name;
				for (int i = 0; i < selectedApps.size(); i++) {
					if (name.equals(selectedApps.get(i).name)) {
						selectedApps.remove(i);
						// Steps back after a removal so the element shifted into slot i is also
						// checked; removing B from [A, B, B] drops both copies.
						i--;
					}
				}
			}
		}
	}
}
