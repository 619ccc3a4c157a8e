/*
 * Turns single-finger touches on a PageWidget into page-flip state stored in the widget's own
 * fields. A down press records the start point and corner, and blocks flipping when there is no
 * page in the chosen direction. The first drag, a move past 20 pixels or a press held over 200 ms,
 * loads the target page's view into prevView/nextView; later moves update a clamped touchPoint.
 * The release either starts the flip animation or drops the turn, hiding the views, and each
 * outcome is redrawn through postInvalidate.
 */
package com.dravanix.ui.myControl;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 翻页手势监听事件类
 */
class PageWidgetTouchListener implements View.OnTouchListener {
    final PageWidget widget;
    
    PageWidgetTouchListener(PageWidget pagewidget){
        super();
        widget = pagewidget;
    }
    
    /**
     * 点击屏幕滚动动画的实现类
     * 当手指触摸点击屏幕时，进入view层，产生相应的控制动画
     */
    @Override
    public boolean onTouch(View view,MotionEvent motionevent){
        boolean flag = false;
        // Only touches on the widget itself, with an adapter set and exactly one pointer, are
        // handled; anything else returns false so the event is not consumed.
        if(view != widget)
        {
            flag = false;
        }
        else if(widget.adapter == null || motionevent.getPointerCount() != 1)
        {
            flag = false;
        }else{
            // A down press is refused when there are no pages or while an animation is still
            // running.
            if(motionevent.getAction() == MotionEvent.ACTION_DOWN){//触摸事件首次按下时
                if(widget.pageCount == 0)//检查数据是否存在
                {
                    return false;
                }
                if(!widget.scroller.isFinished())//动画是否完成
                {
                    return false;
                }
                // hasMoved arms the one-time page load in the drag branch below; isFlipping is
                // cleared here and set again only when there is no target page.
                widget.hasMoved = true;//是否已经滑动
                widget.isFlipping = false;//是否正在执行动画
                
                widget.updateCorner(motionevent.getX(), motionevent.getY());//更新点的位置
                
                // Forward flips target currentIndex-1 and backward flips target currentIndex+1, so
                // at index 0 going forward or at the last index going back the corner is zeroed
                // and isFlipping blocks the drag branch for this press.
                if(widget.isFlippingForward()){//是否向前翻页
                    if(widget.currentIndex <= 0){
                        widget.cornerX = widget.cornerY = 0;
                        widget.isFlipping = true;//置为正在执行动画
                    }
                }
                else if(widget.currentIndex >= widget.pageCount-1)
                {
                    widget.cornerX = widget.cornerY = 0;
                    widget.isFlipping = true;
                }
                widget.isAnimating = false;//动画是否执行结束
                // scrollOffset keeps the down X so the release can tell which way the finger
                // finally went.
                widget.touchPoint.x = widget.scrollOffset = motionevent.getX();//获取当前x坐标为touchPoint赋值到其中
                widget.touchPoint.y = motionevent.getY();
            }else if(motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL || motionevent.getAction() == MotionEvent.ACTION_OUTSIDE ){//触摸事件首次抬起时
                // hasMoved is still true here only if the drag branch did not load a page during
                // this press, so onPageTouch fires for such presses when isClickTooFast returns
                // false.
                if(widget.hasMoved && widget.pageTurnListener != null && !widget.isClickTooFast()){
                    widget.pageTurnListener.onPageTouch(motionevent);
                }
                // The flip completes only when isFlipEnough holds and the finger ends on the
                // matching side of the down X, right of it for forward and left for backward; e.g.
                // down at 100 and up at 300 while flipping forward starts the animation.
                if(widget.isFlipEnough() && ((widget.isFlippingForward() && motionevent.getX()>widget.scrollOffset) || (!widget.isFlippingForward() && motionevent.getX()<widget.scrollOffset))){
                    widget.isAnimating = true;
                    widget.startFlipAnimation(50);
                }else{
                    // Otherwise the turn is dropped: touchPoint gets a small nonzero value, the
                    // corner goes to 0, both views are hidden and the listener receives (-1,-1).
                    widget.touchPoint.x = widget.touchPoint.y = 0.01F;
                    widget.cornerX = widget.cornerY = 0;
                    widget.prevView.setVisibility(View.INVISIBLE);
                    widget.nextView.setVisibility(View.INVISIBLE);
                    if(widget.pageTurnListener != null)
                    {
                        widget.pageTurnListener.onPageTurn(-1,-1);
                    }
                }
                widget.postInvalidate();//重绘
                widget.hasMoved = false;
            }
            // Either a horizontal move over 20 pixels from touchPoint or a press lasting over 200
            // ms counts as a drag; on the down event neither holds, since touchPoint was just set
            // to the event X and no time has passed.
            if(Math.abs(motionevent.getX() - widget.touchPoint.x) > 20F || motionevent.getEventTime() - motionevent.getDownTime() > 200L) {
                if(widget.pageCount == 0)
                {
                    return false;
                }
                // This runs once per press because it clears hasMoved; it fetches the target
                // page's view, passing the old prevView for reuse, and shares it as nextView.
                if(widget.hasMoved && !widget.isFlipping){//是否已经滑动
                    widget.hasMoved = false;
                    if(widget.isFlippingForward()){
                        if(widget.currentIndex <= 0){
                            widget.cornerX = widget.cornerY = 0;
                            return false;
                        }
                        // The press is also refused when the list the adapter returns for curIndex
                        // holds null at that same position.
                        int curIndex= widget.currentIndex-1;
                        ArrayList lsArrayList = (ArrayList) widget.adapter.getItem(curIndex);
                        if(lsArrayList.get(curIndex)==null){
                        	 widget.cornerX = widget.cornerY = 0;
                             return false;
                        }
                        widget.prevView = widget.adapter.getView(curIndex, widget.prevView,null);
                        widget.nextView = widget.prevView;
                    }else{
                        if(widget.currentIndex >= widget.pageCount-1)
                        {
                            widget.cornerX = widget.cornerY = 0;
                            return false;
                        }
                        // A negative index is raised to 0 first, so the backward target is at
                        // least 1.
                        if(widget.currentIndex< 0)
                        {
                        	widget.currentIndex=0;
                        }
                        int curIndex= widget.currentIndex+1;
                        ArrayList lsArrayList = (ArrayList) widget.adapter.getItem(curIndex);
                        if(lsArrayList.get(curIndex)==null){
                        	 widget.cornerX = widget.cornerY = 0;
                             return false;
                        }
                        widget.prevView = widget.adapter.getView(curIndex, widget.prevView,null);
                        widget.nextView = widget.prevView;
                    }
                    if(widget.pageTurnListener != null)
                    {
                        // The listener hears of the selection as soon as the page is loaded, with
                        // currentIndex not changed by this listener.
                        widget.pageTurnListener.onPageSelected(widget.isFlippingForward(),widget.currentIndex);
                    }
                    widget.isAnimating = false;//动画执行前
                    widget.touchPoint.x = motionevent.getX();
                    widget.touchPoint.y = motionevent.getY();
                    widget.prevView.setVisibility(View.VISIBLE);
                    widget.nextView.setVisibility(View.VISIBLE);
                }else 
                if(motionevent.getAction() == MotionEvent.ACTION_MOVE && !widget.isFlipping)
                {
                    float touchX = motionevent.getX();
                    float touchY = motionevent.getY();
                    // Moves are clamped inside the screen: X past screenWidth becomes
                    // screenWidth-10.01 and negative X becomes 10.01, e.g. on a 720-wide screen a
                    // touch at 800 is stored as 709.99; Y is clamped the same way against
                    // screenHeight.
                    if(touchX > widget.screenWidth) 
                        widget.touchPoint.x = widget.screenWidth - 10.01F;
                    else
                    if(touchX < 0.0F)
                        widget.touchPoint.x = 10.01F;
                    else
                        widget.touchPoint.x = touchX;
                    if(touchY > widget.screenHeight)
                        widget.touchPoint.y = widget.screenHeight - 10.01F;
                    else
                    if(touchY < 0.0F) 
                        widget.touchPoint.y = 10.01F;
                    else
                        widget.touchPoint.y = touchY;
                    widget.postInvalidate();
                }
            }
            // Events that pass the checks above are consumed, even when they change nothing.
            return true;
        }
        return flag;
    }
}
