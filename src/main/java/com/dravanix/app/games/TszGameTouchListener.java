/*
 * Lets the player drag tiles with ids 1001-1011 onto drop targets with ids 2001-2003.
 * TszGame.stateFlag holds the id of the tile being dragged, so only that tile reacts until
 * release. A tile's tag stores the grab point during a drag and is null otherwise, which
 * TszGameDropTask also checks. A drop on a target with the same text parks the tile there and may
 * end the round. Any other drop plays the error sound, counts an error if the finger is over a
 * target, and snaps the tile back.
 */
package com.dravanix.app.games;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravanix.common.utils.NativeMethodUtils;

class TszGameTouchListener implements View.OnTouchListener {
	final TszGame tszGame;

	TszGameTouchListener(TszGame game) {
		tszGame = game;
	}

	/**
	 * Converts a screen point into the parent's content coordinates and tests it inclusively
	 * against the item's layout bounds, ignoring translation.
	 */
	private static boolean isOver(View item, float rawX, float rawY) {
		View parent=(View) item.getParent();
		int[] loc=new int[2];
		parent.getLocationOnScreen(loc);
		float x=rawX-loc[0]+parent.getScrollX();
		float y=rawY-loc[1]+parent.getScrollY();
		return x>=item.getLeft()&&x<=item.getRight()&&y>=item.getTop()&&y<=item.getBottom();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumed=true;
		// Only when no tile is held or this is the held tile.
		if(0==tszGame.stateFlag||view.getId()==tszGame.stateFlag){
			switch(view.getId()){ 
				case 1001: 
				case 1002: 
				case 1003: 
				case 1004: 
				case 1005: 
				case 1006: 
				case 1007:
				case 1008: 
				case 1009:
				case 1010:
				case 1011: 
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						// Only a tile with zero Y translation can be picked up.
						if(0.0f==view.getTranslationY()){
							tszGame.stateFlag=view.getId();
							view.startAnimation(tszGame.shakeAnimation); 
							// Grab point in view coordinates; each move adds the finger's
							// displacement from it.
							view.setTag(new Point((int)event.getX(),(int)event.getY()));
							view.bringToFront();
							tszGame.playVoice(NativeMethodUtils.GeneralGetVoiceData(tszGame.nativeHandle,((TextView)view).getText().toString(),""));
						}
						break;
					}
					if(MotionEvent.ACTION_MOVE==event.getAction()){
						Point point=(Point) view.getTag();
						if(null!=point){
							// Event coordinates are relative to the translated view, so each delta
							// from the grab point accumulates into translation.
							float tx=view.getTranslationX()+(event.getX()-point.x);
							float ty=event.getY()-point.y+view.getTranslationY();
							view.setTranslationX(tx);
							view.setTranslationY(ty);
						}
						break;
					}
					if(MotionEvent.ACTION_UP==event.getAction()||MotionEvent.ACTION_CANCEL==event.getAction()||MotionEvent.ACTION_OUTSIDE==event.getAction()){
						// Only a tile grabbed here, with its tag set, is handled on release.
						if(null!=(Point) view.getTag()){
							tszGame.stateFlag=0;
							view.startAnimation(tszGame.shakeAnimation); 
							view.setTag(null);

							int resId=0;
							TextView item=null;
							float x=event.getRawX();
							float y=event.getRawY();

							// look for a drop target (ids 2001-2003) with the same text under the finger
							for(resId=2001;resId<2004;++resId) {
								item=(TextView) tszGame.findViewById(resId);
								// If no target matched, resId ends at 2004 and is normalized to 0
								// below.
								if(((TextView)view).getText().equals(item.getText())&&isOver(item,x,y))
									break;
							}
							if(resId>=2004)
								resId=0;
							if(resId!=0){ 
								// A match resets rotation and shrinks the tile to 40%; if it
								// sticks out sideways, it moves to the target with an offset
								// stepped by tile index, so placed tiles fan out.
								view.setRotationY(0.0f);
								view.setScaleX(0.4f);
								view.setScaleY(0.4f);
								//左右
								if(view.getLeft()+view.getTranslationX()<item.getLeft()||view.getRight()+view.getTranslationX()>item.getRight())
									view.setTranslationX(tszGame.convertSize(tszGame.nativeHandle,10)+item.getLeft()-view.getLeft()-view.getWidth()/3+(view.getId()-1000)*tszGame.convertSize(tszGame.nativeHandle,10)); 
 
								//上下
								if(7==tszGame.gameType) {
									// Type 7 repositions vertically in every case, stepping 6
									// units per tile instead of 10.
									view.setTranslationY(tszGame.convertSize(tszGame.nativeHandle,10)+item.getTop()-view.getTop()-view.getHeight()/3+(view.getId()-1000)*tszGame.convertSize(tszGame.nativeHandle,6));
								}
								else if(view.getTop()+view.getTranslationY()<item.getTop()||view.getBottom()+view.getTranslationY()>item.getBottom()+10)
									view.setTranslationY(tszGame.convertSize(tszGame.nativeHandle,10)+item.getTop()-view.getTop()-view.getHeight()/3+(view.getId()-1000)*tszGame.convertSize(tszGame.nativeHandle,10));

								// Slot 2 is played on a correct drop, and slot 1 on a wrong one.
								tszGame.soundPlayer.play(tszGame.soundPlayer.streamIds[2], 1.0F, 1.0F, 1, 0, 1.0F);
								// the round is won once every game view has been moved
								for(resId=0;resId<6;++resId) {
									if(0.0f!=tszGame.gameViews[resId].getTranslationY())
										continue;
									else
										break;
								}
								// resId 6 means no game view was left at Y translation 0.
								if(resId>=6){
									int delay=1000;
									// Pending handler work is dropped before scoring 100 and
									// scheduling the next round 1 s later.
									tszGame.handler.removeCallbacksAndMessages(null);
									tszGame.score=100;
									tszGame.scheduleNextRound(delay);
								}
								break;	
							}//end id!=0
						 
							// A wrong drop over any target counts one error.
							for(resId=2001;resId<2004;++resId) {
								item=(TextView) tszGame.findViewById(resId);
								if(isOver(item,x,y)) {
									// gates 3, 2 and 1 map to indices 0, 1 and 2; below 1, index 0
									// is used.
									if(tszGame.gates>=1)
										tszGame.gateErrors[3-tszGame.gates]++;
									else
										tszGame.gateErrors[0]++; 
									break;
								}
							}
							//error
							tszGame.soundPlayer.play(tszGame.soundPlayer.streamIds[1], 1.0F, 1.0F, 1,  0, 1.0F);
							// Snap the rejected tile back to its home position.
							view.setTranslationX(0.0f);
							view.setTranslationY(0.0f);
						} //end of dragging started
					}
					break;
				default:
					break;					
			}
			// Handled events return false so the view's own handling also runs; events for a
			// non-held tile return true and stop there.
			consumed= false;
		}
		return(consumed);
	}
}
