/*
 * Click handler for a row of tabs in a LinearLayout on the download screen. Each clickable view's
 * tag is one more than the tag of the sibling that shows the selected background. A click moves
 * the pressed background to the new tab, records its index, derives downloadClass and asks the
 * activity to refresh.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.R;

class DownloadRadioClickListener implements View.OnClickListener {
    final DownloadActivity activity;

    DownloadRadioClickListener(DownloadActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int lastState = activity.selectedTabIndex;
        int index = ((Integer) v.getTag()).intValue();
        // Example: clicking the view tagged 3 selects index 2 and downloadClass 1, because integer
        // division maps indexes 2 and 3 to the same class. If index 2 is already selected, nothing
        // changes.
        if (index - 1 != lastState) {
            ((LinearLayout) (v.getParent())).findViewWithTag(
                    ((Integer) v.getTag()).intValue() - 1).setBackgroundResource(
                    R.drawable.download_rb_press);
            ((LinearLayout) (v.getParent())).findViewWithTag(lastState)
                    .setBackgroundResource(R.drawable.download_rb);

            activity.selectedTabIndex = ((Integer) v.getTag()).intValue() - 1;
            activity.downloadClass = activity.selectedTabIndex / 2;
            activity.refreshClasses();
        }
    }
}
