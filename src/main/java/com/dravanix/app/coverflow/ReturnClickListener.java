/*
 * On click, plays the return sound and probes the item's file with a native open. If the file
 * opens, the handle is closed and the module is started with the file path, shelf type and module
 * id as extras. The popup is dismissed whether or not the file opens.
 */
package com.dravanix.app.coverflow;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;

/**
 * An OnClickListener that opens the module of the item if its file can be opened,
 * then dismisses the popup window.
 */
class ReturnClickListener implements View.OnClickListener {
    final CoverFlowActivity activity;
    private final ShelfItem item;
    private final PopupWindow popup;

	ReturnClickListener(CoverFlowActivity activity, ShelfItem item, PopupWindow popup)
	{
        this.activity = activity;
        this.item = item;
        this.popup = popup;
	}
        @Override
        public void onClick(View v) {
        	activity.playSound(R.raw.clickreturn, 0);
        	// 0 means the file could not be opened; nothing is launched then.
        	int Hand = NativeMethodUtils.Generalfopen(item.getFilePath(),MyApplication.getInstance().getOpenFilePassword());
			if(0!=Hand)
			{
				NativeMethodUtils.Generalfclose(Hand);				
				
                Intent intent = new Intent();
                intent.putExtra("FileName", item.getFilePath());
                intent.putExtra("ShelfType",item.getShelfType());
                intent.putExtra("modID", item.getModuleId());
        	    intent.putExtra("FileName", item.getFilePath());
        	    intent.putExtra("ShelfType", item.getShelfType());
        	    // An unset module id (-1) gives no action; startModule launches nothing then.
        	    intent.setAction(IntentActions.storybookAction(item.getModuleId()));
        	    
        	    activity.playSound(R.raw.clickentermoudle, 0);
                activity.startModule(intent);
			}
        	// This is outside the if, so a file that fails to open still closes the popup.
        	popup.dismiss();
        	
        }
    }
