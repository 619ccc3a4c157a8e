/*
 * Receives shelf broadcasts for the activity: open_book passes its FP extra to openBook, and the
 * action that ShelfSurfaceView sends on every touch hides the subbg submenu and makes the shelf
 * root clickable again.
 */
package com.dravanix.app.shelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravanix.R;

class ShelfActionReceiver extends BroadcastReceiver {
	final SimpleShelfActivity activity;
	
	ShelfActionReceiver(SimpleShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("open_book")) {
        	String fp = intent.getStringExtra("FP");
    		
    		activity.openBook(fp);
        }
        
        if (action.equals("XXXXXXX1")) {
			//点屏幕消除子菜单
			activity.shelfRoot.findViewById(R.id.subbg).setVisibility(View.GONE);
			activity.shelfRoot.setClickable(true);
        }
	}
}
