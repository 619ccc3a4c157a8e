/*
 * In game type 6, every 200 ms, picks one of six game views at random and rotates it over 700 ms
 * one step along 30, 0, -30, back to 30. Views at another angle or with any translation are
 * skipped. It reschedules on the R.id.vyun1 view and stops when the type changes or the activity
 * finishes.
 */
package com.dravanix.app.games;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dravanix.R;

class TszGameFlipTask implements Runnable {
	final TszGame tszGame;

	TszGameFlipTask(TszGame game) {
		tszGame = game;
	}
	
	@Override
	public void run() {
		if(6 != tszGame.gameType||tszGame.isFinishing())
			return;
		int i=tszGame.random.nextInt(6);
		View v=tszGame.findViewById(R.id.vyun1);
		if(tszGame.isPaused){v.postDelayed(this, 900);return;}
		int direction=-1;
		if(30==tszGame.gameViews[i].getRotationY())
			direction=0;
		else if(0==tszGame.gameViews[i].getRotationY())
			direction=-30;
		else if(-30==tszGame.gameViews[i].getRotationY())
			direction=30;

		if(-1!=direction&&0==tszGame.gameViews[i].getTranslationY()&&0==tszGame.gameViews[i].getTranslationX()){
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tszGame.gameViews[i], "RotationY", direction);
			objectAnimator.setDuration(700);
			objectAnimator.start();
		}
		v.postDelayed(this, 200);
	}
}
