package com.dravanix.ui.animation;

/**
 * Told the interpolated time of each frame of a FlashAnimation.
 */
public interface InterpolationListener {
	void onInterpolate(float interpolatedTime);
}
