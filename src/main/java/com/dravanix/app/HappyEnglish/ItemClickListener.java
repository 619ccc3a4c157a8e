/*
 * Handles taps on word-list items. The item's id minus 20000 becomes wordIndex, the adapter marks
 * that word as selected and its number text turns red. SelectionReadyTask then finishes the
 * selection once the page data exists. A view with id -1 only hides the rlSelectWord panel.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.R;

/**
 * Item click listener for word selection
 */
class ItemClickListener implements View.OnClickListener {
    final TheGJYB owner;

    ItemClickListener(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        if (-1 != v.getId()) {
            owner.playSound(R.raw.clickselect, 0);
            // Example: id 20007 gives word 7; KeyNavigationListener finds items by the same 20000
            // + index ids.
            owner.wordIndex = v.getId() - 20000;
            owner.wordListAdapter.setSelectedWord(owner.wordIndex);
            RelativeLayout itemView = (RelativeLayout) v;
            TextView num = (TextView) itemView.getChildAt(0);
            num.setTextColor(Color.RED);
            owner.pageWidget.post(new SelectionReadyTask(this));
        } else {
            owner.findViewById(R.id.rlSelectWord).setVisibility(View.INVISIBLE);
        }
    }
}
