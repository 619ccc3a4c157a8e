package com.dravanix.ui.widget.flip;

/**
 * Told by FlipPageView when its size changes.
 */
public interface SizeChangedObserver {
	void onSizeChanged(int width, int height);
}
