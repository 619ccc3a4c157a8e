/*
 * Runnable posted by ShelfTouchListener when the config-updated flag is set. It broadcasts the
 * DRAVANIX download action with the item name through the owner's context, then clears the dim on
 * the touched image by applying offset 0.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.dravanix.common.utils.BroadcastUtils;

 class DownloadRunnable implements Runnable {
	
	private  final String tag;
	private final View view;
    final ShelfTouchListener listener;
    DownloadRunnable(ShelfTouchListener listener,  String tag, View view) {
        this.listener = listener;
        this.tag = tag;
        this.view = view;
    }

	@Override
	public void run() {
		BroadcastUtils.sendIntentAction(listener.owner.context,
				"android.intent.action.DRAVANIX.DOWNLOAD", false, tag);
        listener.owner.applyDimFilter((ImageView)view, 0);
	}
	

   
}
