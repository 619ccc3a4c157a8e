/*
 * Runnable posted by ShelfClickListener. It opens the item with the info looked up at click time,
 * without the new-task flag.
 */
package com.dravanix.ui.adapter;

 class ShelfClickRunnable implements Runnable {
	private final int[] info;
	private final String tag;
    final ShelfClickListener listener;
    ShelfClickRunnable(ShelfClickListener listener, int[] info, String tag) {
        this.listener = listener;
        this.info = info;
        this.tag = tag;
    }

    public void run() {
    	listener.owner. openItem(info,tag,false);
    }
}
