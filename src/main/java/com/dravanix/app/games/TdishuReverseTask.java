/*
 * Animates a TdishuView down while it stays in mode 1 and visible. It first steps frameIndex back
 * to 0 every 50 ms, then lowers offsetY by 6 every 10 ms until it reaches viewHeight-12, then
 * hides the view.
 */
package com.dravanix.app.games;

import android.view.View;

class TdishuReverseTask implements Runnable {
	final TdishuView view;

	TdishuReverseTask(TdishuView v) {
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
		if(0!=view.frameIndex&&view.offsetY==0) {
			view.frameIndex--;
			view.postInvalidate();
			view.postDelayed(this, 50);
		}else
		{

			if(view.offsetY<view.viewHeight-12){
				view.offsetY+=6;
				if(view.offsetY>view.viewHeight-12)
					view.offsetY=view.viewHeight-12;
				view.postInvalidate();
				view.postDelayed(this, 10);
			}else{
				view.setVisibility(View.INVISIBLE);
				// Restore the full-frame rects so the next slide-up draws uncropped.
				view.srcRect.bottom=TdishuView.frames.get(0).getHeight();
				view.dstRect.top=0;
			}
		}
	}
}
