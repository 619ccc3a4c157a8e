package com.dravanix.ui.widget.flip;

/**
 * The view that FlipRenderer draws for (FlipPageView). The renderer calls it from the GL thread.
 */
public interface FlipPageHost {
	/** Called at the start of every frame, to move a running flip on. */
	void updateAnimation();

	int getIndex();

	/** The size in pixels of one page, each time the surface or the page layout changes. */
	void onPageSizeChanged(int width, int height);

	/** The GL context was made anew: the page textures are to be loaded again. */
	void release();
}
