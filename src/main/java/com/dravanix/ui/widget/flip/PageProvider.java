package com.dravanix.ui.widget.flip;

/**
 * The book behind a FlipPageView: its pages, and what happens when they are touched and turned.
 * Index 0 is the cover and getPageCount() - 1 the last page.
 */
public interface PageProvider {
	int getPageCount();

	/** Puts the picture of page index into page; width and height are the page's size. */
	void updatePage(PageData page, int width, int height, int index);

	/** The same with the given text row (or menu item) highlighted. */
	void updatePageAtRow(PageData page, int width, int height, int index, int row);

	/** A press at x, y (view pixels): hit-tests the menu items. */
	void onTouchDown(int x, int y);

	/** Hit-tests the page number. */
	void onPageTouch(int x, int y);

	/** A press or move on the last page: hit-tests the share button. */
	void onLastPageTouch(int x, int y);

	/** The page number was pressed. */
	void onPageNumberTouch(int x, int y);

	/** A forward turn was refused on the last free page of a trial. */
	void onFreeLimit();

	/** A turn begins: the page's narration stops. */
	void stopPlayback();

	void onFlipEnd();

	void onPageChanged(int index);

	/** True while something over the book (the thumbnails) holds back the page narration. */
	boolean isPlaying();

	/** Plays the narration of page index. */
	void playPageSound(int index);
}
