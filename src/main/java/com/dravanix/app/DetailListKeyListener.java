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
        // Key codes: 20 DPAD_DOWN, 19 DPAD_UP, 21 DPAD_LEFT, 22 DPAD_RIGHT, 23 DPAD_CENTER, 66
        // ENTER. Down is consumed on the last item.
        if (keyCode == 20) {
            if (((ListView) view).getSelectedItemPosition() == ((ListView) view).getCount() - 1) {
                return true;
            }
            // At the last visible row, the listener moves the selection itself.
            if (((ListView) view).getSelectedItemPosition() == ((ListView) view).getLastVisiblePosition()
                    && ((ListView) view).getSelectedItemPosition() + 1 < ((ListView) view).getCount()) {
                ((ListView) view).setSelection(((ListView) view).getSelectedItemPosition() + 1);
                return true;
            }
        } else if ((keyCode == 23 || keyCode == 66) && keyEvent.getAction() == 1) {
            ((LinearLayout) ((ListView) view).getSelectedView()).getChildAt(3).performClick();
            // Center and Enter act on key up (action 1) by clicking the selected row's fourth
            // child.
            return true;
        } else if (keyCode == 22) {
            // Right is consumed, so focus stays in the list.
            return true;
        } else {
            if (keyCode == 21) {
                // Left always moves focus to the class list.
                this.activity.status_left_drawer.requestFocus();
                return true;
            } else if (keyCode == 19 && ((ListView) view).getSelectedItemPosition() == 0) {
                // Up on the first row returns focus to the selected tab.
                this.layout.getChildAt(this.activity.selectedTabIndex).requestFocus();
                return true;
            }
        }
        // Other keys, including Down in the middle of the list, get default handling.
        return false;
    }
}
