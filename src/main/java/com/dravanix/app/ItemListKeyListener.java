/*
 * Key listener that moves the activity's lastIndex by one when the down or up D-pad key is
 * released and passes the new value to the activity's onResult as a string. A step that reaches 5
 * is set back to 4, and a step that reaches 0 is set back to 1. Only those two key releases are
 * consumed.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

class ItemListKeyListener implements View.OnKeyListener {
    final ItemListActivity activity;

    ItemListKeyListener(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN 
        		&& event.getAction() == KeyEvent.ACTION_UP) {
        	activity.lastIndex++;
        	// Example: with lastIndex 4, pressing down gives 5, which is set back to 4, so
        	// onResult receives "4".
        	if(activity.lastIndex == 5)
        		activity.lastIndex = 4;
            activity.onResult(String.valueOf(activity.lastIndex < 5 ? activity.lastIndex : 4));
            handled = true;
        }
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP 
				&& event.getAction() == KeyEvent.ACTION_UP) { 
			activity.lastIndex--;  
			if(activity.lastIndex == 0)
				activity.lastIndex = 1;
			activity.onResult(String.valueOf(activity.lastIndex > 0 ? activity.lastIndex : 1));
			handled = true;
        }
        return handled;
    }
}
