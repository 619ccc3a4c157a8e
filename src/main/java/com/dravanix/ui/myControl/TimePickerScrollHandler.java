/*
 * Advances the picker's scroller by one step per message, scrolls the view by the change since the
 * last step, and re-sends the same message until the scroller finishes. Then message 0 justifies
 * the view and any other value ends the scroll.
 */
package com.dravanix.ui.myControl;

import android.os.Handler;
import android.os.Message;

/**
 * 滚动Handler
 */
class TimePickerScrollHandler extends Handler {
	final MyTimePickerView timePickerView;

	TimePickerScrollHandler(MyTimePickerView mytimepickerview) {
		super();
		timePickerView = mytimepickerview;
	}

	/**
	 * handleMessage开始平滑滚动执行的主方法
	 */
	@Override
	public void handleMessage(Message message) {
		timePickerView.scroller.computeScrollOffset();
		int i = timePickerView.scroller.getCurrY();
		int j = timePickerView.lastScrollY - i;
		timePickerView.lastScrollY = i;

		if (j != 0) {
			timePickerView.doScroll(j);
		}
		// Within one pixel of the final Y the scroller is stopped so the loop ends.
		if (Math.abs(i - timePickerView.scroller.getFinalY()) < 1) {
			timePickerView.scroller.getFinalY();
			timePickerView.scroller.forceFinished(true);
		}
		if (!timePickerView.scroller.isFinished()) {
			timePickerView.animationHandler.sendEmptyMessage(message.what);
			return;
		}
		if (message.what == 0) {
			timePickerView.justify();
		} else {
			timePickerView.finishScrolling();
		}
	}
}
