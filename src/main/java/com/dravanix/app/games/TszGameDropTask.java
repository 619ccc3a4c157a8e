/*
 * Runs a per-view timer for TszGame that reschedules itself on the view's handler; view must be
 * set before the first run. In game type 1 it lifts the view by step each run and, past the top,
 * gives it one of six backgrounds at random and sends it back below the screen. In type 2 it pops
 * hidden TdishuViews up at random intervals. It stops once the activity finishes or the view is
 * detached.
 */
package com.dravanix.app.games;

import android.os.SystemClock;
import android.view.View;

import com.dravanix.common.utils.ScreenUtils;

class TszGameDropTask implements Runnable {
	final TszGame tszGame;
	public View view;
	private int delay;
	private int offsetY;
	private int step;

	TszGameDropTask(TszGame game) {
		tszGame = game;
		view = null;
		delay = 10;
		offsetY = 0;
		step = 1;
	}

	@Override
	public void run() {
		if(tszGame.isFinishing()||view.getParent()==null)
			return;
		if(1==tszGame.gameType){
			if(tszGame.isPaused){view.postDelayed(this, 700);return;}
			int maxStep=tszGame.convertSize(tszGame.nativeHandle,3);
			offsetY=(int) view.getTranslationY()-step;
			view.setTranslationY(offsetY);
			if(offsetY<=0){
				view.animate().cancel();
				view.setAlpha(1.0f);

				tszGame.random.setSeed(SystemClock.elapsedRealtime()+view.getId());
				delay=tszGame.random.nextInt(6); 
				view.setBackground(tszGame.drawables[delay]);
				// For example, pick 2 with view height 100 restarts screenHeight+400 below and
				// sets speed to maxStep+2.
				offsetY=ScreenUtils.screenHeight+view.getHeight()+(view.getHeight())*(delay+1);
				step=maxStep+delay%3;
				view.setTranslationY(offsetY);
				delay=10;
			}
		}else if(2==tszGame.gameType){
			// Random wait: 1-11 times 618 ms, doubled half the time, so 618 to 13596 ms.
			delay=(tszGame.random.nextInt(11)+1)*618*(tszGame.random.nextInt(2)+1);
			if(tszGame.isPaused){view.postDelayed(this, delay+700);return;}
			// Only hidden views not being dragged pop up. View id 1001+targetIndex gets the target
			// word.
			if(view.getVisibility()!=View.VISIBLE&&view.getTag()==null) {
				if(tszGame.targetIndex==view.getId()-1000-1)
					((TdishuView)view).setWord(tszGame.targetWord);
				((TdishuView)view).startSlideUp();
			}
		}
		view.postDelayed(this, delay);
	}

}
