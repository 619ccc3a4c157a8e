/*
 * Key handler for a ListView in DownloadActivity. On key down, Up and Down perform an item click
 * on the currently selected row, and Right moves focus to the activity's detailListView.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

class ListKeyListener implements View.OnKeyListener {
	final DownloadActivity activity;

	ListKeyListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// At the last row, Down is consumed so the selection cannot leave the list. On
				// other rows the click fires and false lets the list move the selection, so the
				// clicked row is the one selected before the move.
				if (((ListView) v).getSelectedItemPosition() == ((ListView) v)
						.getCount() - 1) {
					((ListView) v).performItemClick(v, ((ListView) v)
							.getSelectedItemPosition(), ((ListView) v)
							.getSelectedItemId());
					return true;
				} else {
					((ListView) v).performItemClick(v, ((ListView) v)
							.getSelectedItemPosition(), ((ListView) v)
							.getSelectedItemId());
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// At the first row, Up is consumed after the click, keeping focus inside the list.
				// Elsewhere it is passed on so the selection moves up.
				if (((ListView) v).getSelectedItemPosition() == 0) {
					((ListView) v).performItemClick(v, ((ListView) v)
							.getSelectedItemPosition(), ((ListView) v)
							.getSelectedItemId());
					return true;
				} else {
					((ListView) v).performItemClick(v, ((ListView) v)
							.getSelectedItemPosition(), ((ListView) v)
							.getSelectedItemId());
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Right hands focus to the detail list and consumes the key.
				activity.detailListView
						.requestFocus();
				return true;
			}
		}
		return false;
	}
}
