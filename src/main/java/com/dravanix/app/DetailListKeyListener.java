/*
 * D-pad handling for a ListView of rows. It keeps focus inside the list at the bottom and on the
 * right, sends focus left to the status drawer and up to the selected tab, and turns Center or
 * Enter into a click on the selected row. Returning true consumes the key, and false leaves it to
 * the list's own handling.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

class DetailListKeyListener implements View.OnKeyListener {
    final DownloadActivity activity;
    private final LinearLayout layout;

    DetailListKeyListener(DownloadActivity activity, LinearLayout linearLayout) {
        this.activity = activity;
        this.layout = linearLayout;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Down is consumed on the last item.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (((ListView) view).getSelectedItemPosition() == ((ListView) view).getCount() - 1) {
                return true;
            }
            // When the selection sits on the last visible row and more rows follow, the code moves
            // it down by one and consumes the key. For example, selection 5, last visible 5 and
            // count 10 selects 6; otherwise Down falls through to the list.
            if (((ListView) view).getSelectedItemPosition() == ((ListView) view).getLastVisiblePosition()
                    && ((ListView) view).getSelectedItemPosition() + 1 < ((ListView) view).getCount()) {
                ((ListView) view).setSelection(((ListView) view).getSelectedItemPosition() + 1);
                return true;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            ((LinearLayout) ((ListView) view).getSelectedView()).getChildAt(3).performClick();
            // Center and Enter act on key up by clicking the selected row's fourth child.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right is swallowed, so focus cannot leave the list in that direction.
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left always hands focus to the status drawer, whatever row is selected.
                this.activity.status_left_drawer.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && ((ListView) view).getSelectedItemPosition() == 0) {
                // Up from the first row moves focus to the child of the tab layout at
                // selectedTabIndex.
                this.layout.getChildAt(this.activity.selectedTabIndex).requestFocus();
                return true;
            }
        }
        return false;
    }
}
