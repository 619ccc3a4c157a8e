/*
 * A horizontal scroll view that gives its first child a rubber-band stretch when a drag reaches
 * either scroll edge, and eases it back on release. onFinishInflate picks up the child, and
 * onTouchEvent runs handleTouchAction before the normal scroll handling. originalRect holds the
 * child's bounds from before the stretch, and while it is non-empty a stretch is in progress.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class MyScrollViewEx extends HorizontalScrollView {
	private View child;
	/**
	 * Empty means the child is at its laid-out position. It is filled only on the first edge move,
	 * so later moves never overwrite the true origin.
	 */
	private Rect originalRect = new Rect();
	private float lastX;
	public MyScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animateBackToOrigin() {
		// The animation starts at the child's current offset and ends at zero, while the child is
		// laid out back at its origin at once. For example, left 40 against an origin of 0 slides
		// from 40 to 0 over 200 ms.
		TranslateAnimation anim = new TranslateAnimation(child.getLeft() - originalRect.left, 0,
				0, 0);
		anim.setDuration(200);
		child.startAnimation(anim);
		child.layout(originalRect.left, originalRect.top, originalRect.right,
				originalRect.bottom);
		// Clearing the rectangle ends the stretch, so the next edge drag records a fresh origin.
		originalRect.setEmpty();
		
	}

	public void handleTouchAction(final MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;

		case MotionEvent.ACTION_UP:
			if (isLayoutChanged()) {
				animateBackToOrigin();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float nowX = ev.getX();
			// A positive value means the finger moved left: lastX 100 and nowX 80 give 20.
			int deltaX = (int) (lastX - nowX);
			scrollBy(0, deltaX);
			lastX = nowX;
			if (isAtScrollEdge()) {
				if (originalRect.isEmpty()) {
					originalRect.set(child.getLeft(), child.getTop(),
							child.getRight(), child.getBottom());
				}
				// The child moves by half the finger delta, so 20 shifts it left by 10; integer
				// division turns a delta of 1 into no move.
				child.layout(child.getLeft() - deltaX / 2, child.getTop(),
						child.getRight() - deltaX / 2, child.getBottom());
			}
			break;
		default:
			break;
		}
	}

	public boolean isLayoutChanged() {
		return !originalRect.isEmpty();
	}

	// 判断水平滚动条滚到最左或最右
	public boolean isAtScrollEdge() {
		// This is the largest scroll position. A 500-wide child in a 300-wide view gives edges at
		// 0 and 200, and the check needs an exact match.
		int offset = child.getMeasuredWidth() - getWidth();
		int scrollX = getScrollX();

		if (scrollX == 0 || scrollX == offset) {
			return true;
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			child = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean bool = false;
		// Without an inflated child, the stretch handling is skipped because it dereferences
		// child.
		if (child == null) {
			bool = super.onTouchEvent(ev);
		} else {
			handleTouchAction(ev);
			bool = super.onTouchEvent(ev);
		}
		return bool;
	}
}
