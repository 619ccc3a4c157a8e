/*
 * Switches the selected download tab. A click on a tab other than the current one swaps the
 * pressed and normal backgrounds of the two tabs, found by their Integer tags, updates the
 * activity's selection and class, and refreshes its class list.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.R;

/**
 * A tab's tag is its index. downloadClass is index/2, so tabs 4 and 5 both select class 2.
 */
class DownloadTabClickListener implements View.OnClickListener {
	final DownloadActivity activity;

	DownloadTabClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int lastSelectedIndex = activity.selectedTabIndex;
		Integer curSelectedIndex = (Integer) v.getTag();
		if (curSelectedIndex != lastSelectedIndex) {
			if (curSelectedIndex == lastSelectedIndex) {
				return;
			}
			v.setBackgroundResource(R.drawable.download_rb_press);
			LinearLayout rgs = (LinearLayout) v.getParent();
			rgs.findViewWithTag(lastSelectedIndex).setBackgroundResource(R.drawable.download_rb);
			activity.selectedTabIndex = curSelectedIndex;
			activity.downloadClass = curSelectedIndex / 2;
			activity.refreshClasses();
		}
	}
}
