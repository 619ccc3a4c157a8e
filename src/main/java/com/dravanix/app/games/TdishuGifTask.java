/*
 * Drives a TdishuView's GIF animation one frame per run through the native zGif calls. It decodes
 * each frame into a Bitmap for onDraw and reschedules itself after that frame's delay. When no
 * next frame is returned, it frees the GIF and starts the slide-down.
 */
package com.dravanix.app.games;

import android.graphics.BitmapFactory;
import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;

class TdishuGifTask implements Runnable {
	final TdishuView view;

	TdishuGifTask(TdishuView v) {
		view=v;
	}

	@Override
	public void run() {
		// While the view is off screen, poll every 500 ms without advancing frames.
		if(!view.isShown()){
			view.postDelayed(this, 500);
			return;
		}
		int result=NativeMethodUtils.zGifGetNextFrame(view.gifHandle);
		// A 0 result ends the GIF; mode goes back to 1 because TdishuReverseTask only animates in
		// mode 1.
		if(0==result){
			NativeMethodUtils.zGifUnloadData(view.gifHandle);
			view.gifHandle=0;
			System.gc();
			view.mode=1;
			view.startSlideDown();
			return;
		}
		int delay=NativeMethodUtils.zGifGetFrameDelay(view.gifHandle);
		byte[] data=NativeMethodUtils.zGifGetFrameData(view.gifHandle);
		if(data!=null&&view.getVisibility()==View.VISIBLE){
			view.gifFrame=BitmapFactory.decodeByteArray(data, 0, data.length);
			view.postInvalidate();
			// With fewer than two frames or a zero delay, the chain ends here and no slide-down
			// follows.
			if(view.frameCount>=2&&0<delay&&view.getVisibility()==View.VISIBLE)
				view.postDelayed(this, delay);
		}
	}
}
