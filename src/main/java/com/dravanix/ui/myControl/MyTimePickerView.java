package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dravanix.ui.adapter.IntRange;

/**
 * 滚轮选择控件: one column of numbers that turns vertically; the middle row is the chosen item and
 * carries the label. TimePickerGestureListener turns drags and flings into scrolling,
 * TimePickerScrollHandler plays the fling and the final snap onto a row.
 */
public class MyTimePickerView extends View {
	private static final int VISIBLE_ITEMS = 3;
	private static final int SNAP_DURATION = 400;

	IntRange adapter;
	int currentItem = 0;
	boolean cyclic = false;
	private String label;
	/** 文字大小, sp */
	int textSize = 20;

	/** How far the rows stand from their rest position, in px; down is positive. */
	int scrollingOffset = 0;
	boolean scrollingPerformed = false;
	int lastScrollY;
	Scroller scroller;
	final Handler animationHandler = new TimePickerScrollHandler(this);
	private final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyTimePickerView(Context context) {
		this(context, null);
	}

	public MyTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new TimePickerGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setAdapter(IntRange adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index out of range turns round on a cyclic wheel and is ignored on another. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getSize() <= 0) {
			return;
		}
		int size = adapter.getSize();
		if (index < 0 || index >= size) {
			if (!cyclic) {
				return;
			}
			index = (index % size + size) % size;
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	int getItemHeight() {
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	void clearMessages() {
		animationHandler.removeMessages(0);
		animationHandler.removeMessages(1);
	}

	/** 0 snaps onto a row when the scroller stops, 1 ends the scrolling. */
	void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	void startScrolling() {
		scrollingPerformed = true;
	}

	/** Moves the rows by delta px; each whole row passed steps the current item. */
	void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int size = adapter.getSize();
		scrollingOffset += delta;
		int rows = scrollingOffset / itemHeight;
		int index = currentItem - rows;
		if (cyclic) {
			index = (index % size + size) % size;
		} else if (index <= 0) {
			rows = currentItem;
			index = 0;
			scrollingOffset = Math.min(scrollingOffset, rows * itemHeight);
		} else if (index >= size - 1) {
			rows = currentItem - size + 1;
			index = size - 1;
			scrollingOffset = Math.max(scrollingOffset, rows * itemHeight);
		}
		scrollingOffset -= rows * itemHeight;
		currentItem = index;
		invalidate();
	}

	/** Snaps onto the nearest row. */
	void justify() {
		lastScrollY = 0;
		int itemHeight = getItemHeight();
		int distance = scrollingOffset;
		if (distance > itemHeight / 2) {
			distance -= itemHeight;
		} else if (distance < -itemHeight / 2) {
			distance += itemHeight;
		}
		if (distance != 0) {
			scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
			setNextMessage(1);
		} else {
			finishScrolling();
		}
	}

	void finishScrolling() {
		scrollingPerformed = false;
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter != null && !gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private String itemText(int index) {
		int size = adapter.getSize();
		if (cyclic && size > 0) {
			index = (index % size + size) % size;
		}
		return adapter.formatItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				getResources().getDisplayMetrics()));
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// 选中行
		paint.setColor(0x40FF8F00);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
			String text = itemText(currentItem + row);
			if (text != null) {
				paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text, getWidth() / 2f, centerY + row * itemHeight + scrollingOffset
						+ baseline, paint);
			}
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(paint.getTextSize() * 0.7f);
			canvas.drawText(label, getWidth(), centerY - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
