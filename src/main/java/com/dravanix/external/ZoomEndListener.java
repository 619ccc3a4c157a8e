/*
 * Animation listener whose only work happens when the animation ends. It sizes an image to the
 * tapped view's size scaled by ZoomTransitionHelper.SCALE plus OFFSET_PX, and places it at
 * absolute coordinates. Then it makes the image visible.
 */
package com.dravanix.external;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

class ZoomEndListener implements Animator.AnimatorListener {

	private final int targetX;

	private final int targetY;

	private final float startWidth;

	private final float startHeight;

	private final ImageView target;

	ZoomEndListener(float clickedWidth, float clickedHeight, int plusLeft,
			int plusTop, ImageView highLigth) {

		this.startWidth = clickedWidth;
		this.startHeight = clickedHeight;
		this.targetX = plusLeft;
		this.targetY = plusTop;
		this.target = highLigth;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	/**
	 * Example: a 100×80 view gives roughly 110×88 after scaling plus 24, so 134×112. Because the
	 * helper passes positions shifted 12 px up and left, the frame extends 12 px past each edge.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		int width = (int) (startWidth * ZoomTransitionHelper.SCALE)
				+ ZoomTransitionHelper.OFFSET_PX;
		int height = (int) (startHeight * ZoomTransitionHelper.SCALE)
				+ ZoomTransitionHelper.OFFSET_PX;
		PositionLayoutParams layoutParams = new PositionLayoutParams(
				width, height);
		layoutParams.setPositionX(targetX);
		layoutParams.setPositionY(targetY);
		layoutParams.absolute = true;
		target.setLayoutParams(layoutParams);
		target.setVisibility(View.VISIBLE);

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}
