/*
 * Click handler for views on the setup screen tagged one above the radio button they belong to. A
 * click selects that button (tag minus one) in the shared RelativeLayout and updates the
 * activity's selectedClass and classIndex.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.dravanix.R;

class SetupRadioPreviousClickListener implements View.OnClickListener {
    final SetupActivity activity;

    SetupRadioPreviousClickListener(SetupActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int state = activity.selectedClass;
        if (((Integer) v.getTag()).intValue() - 1 != state) {
            ((RelativeLayout) (v.getParent())).findViewWithTag(
                    ((Integer) v.getTag()).intValue() - 1).setBackgroundResource(
                    R.drawable.radiobtn_press);
            ((RelativeLayout) (v.getParent())).findViewWithTag(state)
                    .setBackgroundResource(R.drawable.radiobtn);
            activity.selectedClass = ((Integer) v.getTag()).intValue() - 1;
            // Example: tag 5 selects button 4 with classIndex 2. A click whose target is already
            // selected changes nothing.
            activity.classIndex = (((Integer) v.getTag()).intValue() - 1) / 2;
        }
    }
}
