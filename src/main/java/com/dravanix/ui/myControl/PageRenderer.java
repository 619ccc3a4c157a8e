/*
 * Supplies a page count and draws one page at a given size.
 */
package com.dravanix.ui.myControl;

import com.dravanix.ui.page.Page;

/**
 * 类PageRenderer.java
 * 
 */
public interface PageRenderer
{
	int getPageCount();

	void drawPage(Page page, int pageIndex, int width, int height);
}
