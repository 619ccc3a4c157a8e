/*
 * Runnable posted by ShelfTouchListener on release. It opens the item with the looked-up info and
 * no new-task flag, then clears the dim by applying offset 0.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

 class ShelfTouchRunnable implements Runnable {
	private final int[] info;
	private final String tag;
	private final View view;
    final ShelfTouchListener listener;
    ShelfTouchRunnable(ShelfTouchListener listener, int[] info, String tag, View view) {
        this.listener = listener;
        this.info = info;
        this.tag = tag;
        this.view = view;
    }

    public void run() {
    	listener.owner.openItem(info,tag,false);
        listener.owner.applyDimFilter((ImageView)view, 0);
    }
}
