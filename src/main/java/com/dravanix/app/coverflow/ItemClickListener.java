/*
 * Handles taps on cover items. Taps that follow too closely on the previous one are dropped. Taps
 * on the first or last visible position only play a selection sound. Otherwise the ShelfItem is
 * looked up from the cover image tag, and the tap either plays the invalid sound, opens the local
 * file's module, shows the update dialog, or hands the item to openItem.
 */
package com.dravanix.app.coverflow;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.ui.ImageUtils;

import java.io.File;

/**
 * OnItemClickListener of the CoverFlow.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final CoverFlowActivity activity;

	ItemClickListener(CoverFlowActivity activity)
	{
        this.activity = activity;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Log.i("CFOnItemClick", "A");
    	
    	// The interval is passed to isRapidClick; a tap inside it returns before any sound plays.
    	if(ImageUtils.isRapidClick(1000)) 
    	{
    		//Time too short,return
    		Log.i("CFOnItemClick","Fast Click return");
    		return;
    	}
    	CoverFlow coverFlow = (CoverFlow) parent;
    	Log.i("CFOnItemClick","B position:"+position+"FirstVisiblePosition:"+coverFlow.getFirstVisiblePosition()+"  LastVisiblePosition:"+coverFlow.getLastVisiblePosition());
    	// The comparison is strict. With positions 4 to 8 visible, only 5, 6 and 7 are handled,
    	// while 4 and 8 go to the else branch.
    	if(position > coverFlow.getFirstVisiblePosition() && position < coverFlow.getLastVisiblePosition())
    	{
    		CoverFlowItemWrapper itemWrapper = (CoverFlowItemWrapper)view;
            CoverFlowItemView view2 = (CoverFlowItemView)itemWrapper.getChildAt(0);
            
            Log.i("CFOnItemClick","C");
            
            Integer it = (Integer)view2.getCoverImage().getTag(); // Get the item position stored as the tag of the item.
            ShelfItem classItem = activity.getItem(it);

        	// No item for this tag, only play the invalid sound.
            if(classItem == null) 
            {
            	 activity.playSound(R.raw.clickinvalid, 0);
				 Log.i("CFOnItemClick","D");
				return;
            }
            
            // An item for which isItemReady is true is rejected with the invalid sound before any
            // file check.
            if(activity.isItemReady(classItem.getBookId())) 
        	{
            	activity.playSound(R.raw.clickinvalid, 0);
            	Log.i("CFOnItemClick","E");
				return;
            }
            
            // If the item is ready and it has been downloaded to local, open it
            String bookPath = classItem.getFilePath();
            // Taken only when the status equals 1 and the path names an existing file.
            if(classItem != null && classItem.getStatus() == 1 && bookPath != null && new File(bookPath).exists())
            {
            	Log.i("CFOnItemClick","F");
            	
            	// Offline, the file is probed and the module is started directly; when connected,
            	// the update dialog is shown instead.
            	if(!NetworkUtils.isConnected(activity.context))
            	{
            		
                	/*
                	 * Checks if the file can be opened
                	 */
            		final int Hand = NativeMethodUtils.Generalfopen(classItem.getFilePath(),MyApplication.getInstance().getOpenFilePassword());
					// A 0 handle means the open failed; that case only logs and gives the user no
					// sound or message.
					if(0==Hand)
					{//The file could not be opened
						Log.i("CFOnItemClick","G");
					}
					else
					{	
                        
						//The file is available, close it 
						NativeMethodUtils.Generalfclose(Hand);
						
	                    Intent intent = new Intent();
	                    intent.putExtra("FileName", classItem.getFilePath());
	                    intent.putExtra("ShelfType",classItem.getShelfType());
	                    intent.putExtra("modID", classItem.getModuleId());
	            	    intent.putExtra("FileName", classItem.getFilePath());
	            	    intent.putExtra("ShelfType", classItem.getShelfType());
	            	    // An unset module id (-1) gives no action; startModule launches nothing then.
	            	    intent.setAction(IntentActions.storybookAction(classItem.getModuleId()));
	            	    
	            	    activity.playSound(R.raw.clickentermoudle, 0);
	                    activity.startModule(intent);
	            	}
            	}
            	else
            	{
            		Log.i("CFOnItemClick","H");
					activity.showUpdateDialog(it, classItem, view2);
            	}
            	
            }
            else 
            {
            	Log.i("CFOnItemClick","I");
            	// Every other case, such as a different status, no path or a missing file, goes to
            	// openItem.
            	activity.openItem(it, view2);
            }
    	}
    	else
    	{	
    		Log.i("CFOnItemClick","J");
    		activity.playSound(R.raw.selectbook, 0);
    	}
    }
}
