/*
 * Records single-pointer touches into the owner's points list. A down press starts a stroke and
 * moves append points and redraw; the release copies the stroke into strokeData as shorts, adds
 * the (-1,-1) end marker, and removes the whole stroke if the step provider answers -1.
 */
package com.dravanix.ui.myControl;

import android.view.MotionEvent;
import android.view.View;

/**
 * 绘制笔迹的触摸监听类
 */
class TztMiaoHongTouchListener implements View.OnTouchListener {

	final TztMiaoHong owner;

	TztMiaoHongTouchListener(TztMiaoHong tztmiaohong) {
		super();
		owner = tztmiaohong;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		if (1 == motionevent.getPointerCount()) {
			switch (motionevent.getAction()) {
			case MotionEvent.ACTION_DOWN:// 获取按下时的坐标
				owner.touching = 1;
				owner.downX = motionevent.getX();
				owner.downY = motionevent.getY();
				// Marks where this stroke begins, so the stroke can be copied or removed as one
				// unit.
				owner.startIndex = owner.points.size();// 获取开始坐标点在points中的位置
				owner.points.add(owner.downX);
				owner.points.add(owner.downY);
				break;
			case MotionEvent.ACTION_MOVE:// 移动
				if (0 != owner.touching) {
					owner.upX = motionevent.getX();
					owner.upY = motionevent.getY();
					owner.points.add(owner.upX);
					owner.points.add(owner.upY);
					owner.postInvalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// 获取抬起时的坐标，并将本次笔画的坐标存储起来
				if (0 != owner.touching) {
					owner.touching = 0;
					owner.upX = motionevent.getX();
					owner.upY = motionevent.getY();
					owner.points.add(owner.upX);
					owner.points.add(owner.upY);
					owner.strokeData = null;
					if (owner.points.size() > owner.startIndex) {
						owner.strokeData = new short[owner.points.size() - owner.startIndex];
						for (int i = owner.startIndex; i < owner.points.size(); i++) {
							// Values are truncated to short, e.g. 123.7 becomes 123; x and y
							// alternate as they do in points.
							owner.strokeData[i - owner.startIndex] = (short) owner.points.get(i).floatValue();
						}
					}
					// 添加笔画结束标记
					owner.points.add(-1.0f);
					owner.points.add(-1.0f);
					// scheduleStep(10) asks the provider at once; an answer of -1 deletes from the
					// end back to startIndex, the end marker included.
					if (-1 == owner.scheduleStep(10)) {
						for (int i = owner.points.size() - 1; i >= owner.startIndex; i--) {
							owner.points.remove(i);
						}
					}
					owner.postInvalidate();
				}
				break;
			}
			return true;
		}
		// Events with more than one pointer are consumed too but not recorded.
		return true;
	}
}
