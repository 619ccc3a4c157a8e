/*
 * On click, plays the enter sound and looks up the item named by the view's tag. Unless the
 * config-updated flag is set, it then posts a ShelfClickRunnable to open the item on a later turn
 * of the message loop.
 */
package com.dravanix.ui.adapter;

import android.view.View;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.app.StudyActivity;

class ShelfClickListener implements View.OnClickListener
{
    final ShelfAdapter owner;

    ShelfClickListener(ShelfAdapter adapter)
    {
        owner = adapter;
    }

    public void onClick(View v)
    {
        ((StudyActivity)owner.context).playSound(R.raw.clickentermoudle, 0);
        String tag = (String)v.getTag();
        int infos[] = owner. queryItemInfo(tag);
        if(!MyApplication.getInstance().isCfgUpdated())
        {
            v.post(new ShelfClickRunnable(this, infos, tag));
        }
    }
}
