package com.dravanix.app;

import android.view.View;

import com.dravanix.R;

/**
 * Marks the class tab that has focus; losing it, the tab looks pressed again if it is the
 * selected class.
 */
class FocusListener implements View.OnFocusChangeListener {
    final DownloadActivity activity;

    FocusListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.download_rb_focus);
        } else if (((Integer) v.getTag()).intValue() == this.activity.selectedTabIndex) {
            v.setBackgroundResource(R.drawable.download_rb_press);
        } else {
            v.setBackgroundResource(R.drawable.download_rb);
        }
    }
}
