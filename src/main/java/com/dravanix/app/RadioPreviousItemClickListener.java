/*
 * Click handler for views tagged one higher than the radio button they belong to. A click selects
 * that button (tag minus one) in the same RelativeLayout, moves the pressed background to it from
 * the old button, and updates the fragment's selection fields.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.dravanix.R;

/**
 * 单选按钮点击监听器
 */
class RadioPreviousItemClickListener implements View.OnClickListener {
    final ItemDetailFragment owner;

    RadioPreviousItemClickListener(ItemDetailFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int lastState = owner.selectedClass;
        int index = ((Integer) v.getTag()).intValue();
        // Example: tag 3 selects button 2 and sets selectedClassIndex to 1. Clicking it again
        // while button 2 is selected changes nothing.
        if (index - 1 != lastState) {
            ((RelativeLayout) (v.getParent())).findViewWithTag(
                    ((Integer) v.getTag()).intValue() - 1).setBackgroundResource(
                    R.drawable.radiobtn_press);
            ((RelativeLayout) (v.getParent())).findViewWithTag(lastState)
                    .setBackgroundResource(R.drawable.radiobtn);

            owner.selectedClass = ((Integer) v.getTag()).intValue() - 1;
            owner.selectedClassIndex = owner.selectedClass / 2;
        }
    }
}
