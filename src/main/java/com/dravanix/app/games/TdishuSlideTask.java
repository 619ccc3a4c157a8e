/*
 * Animates a TdishuView up in mode 1: offsetY drops by 6 every 10 ms to 0, then frameIndex steps 0
 * to 2 every 50 ms, then TdishuLoopTask starts the slide-down after 500 ms.
 */
package com.dravanix.app.games;

import android.view.View;

class TdishuSlideTask implements Runnable {
	final TdishuView view;

	TdishuSlideTask(TdishuView v) {
		view=v;
	}

	@Override
	public void run() {
		if(1!=view.mode||view.getVisibility()!=View.VISIBLE)
			return;
		if(!view.isShown()){
			view.postDelayed(this, 500);
			return;
		}
		if(view.offsetY>0){
			view.offsetY-=6;
			if(view.offsetY<0)
				view.offsetY=0;
			view.postInvalidate();
			view.postDelayed(this, 10);
		}else{
			if(2!=view.frameIndex&&view.offsetY==0) {
				view.frameIndex++;
				view.postInvalidate();
				view.postDelayed(this, 50);
			}else 
				view.postDelayed(new TdishuLoopTask(this), 500);
		}
	}
	
}
