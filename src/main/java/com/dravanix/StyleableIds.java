/*
 * Attribute id arrays with matching index constants, in the layout that obtainStyledAttributes
 * expects. Each constant is the position of its attribute in its array, e.g.
 * CoverFlow_actionDistance is 5 because R.attr.actionDistance is sixth. If an array is reordered,
 * its constants must change with it, or reads fetch the wrong attribute.
 */
package com.dravanix;

@SuppressWarnings("hiding")
public final class StyleableIds {
	/**
	 * Six attributes, indexes 0 to 5, matching the CoverFlow_ constants below.
	 */
	public static final int[] CoverFlow = { R.attr.unselectedAlpha,
			R.attr.unselectedSaturation, R.attr.unselectedScale,
			R.attr.maxRotation, R.attr.scaleDownGravity, R.attr.actionDistance };
	public static final int CoverFlow_actionDistance = 5;
	public static final int CoverFlow_maxRotation = 3;
	public static final int CoverFlow_scaleDownGravity = 4;
	public static final int CoverFlow_unselectedAlpha = 0;
	public static final int CoverFlow_unselectedSaturation = 1;
	public static final int CoverFlow_unselectedScale = 2;

	/**
	 * One platform attribute, read at index 0.
	 */
	public static final int[] Gallery = { android.R.attr.galleryItemBackground };
	public static final int Gallery_android_galleryItemBackground = 0;

	/**
	 * Seven attributes, indexes 0 to 6; the constants are listed alphabetically, not in array
	 * order.
	 */
	public static final int[] LRNavigationView = { R.attr.left_width,
			R.attr.right_width, R.attr.left_drawable, R.attr.right_drawable,
			R.attr.navigation_size, R.attr.list_width, R.attr.list_scale };
	public static final int LRNavigationView_left_drawable = 2;
	public static final int LRNavigationView_left_width = 0;
	public static final int LRNavigationView_list_scale = 6;
	public static final int LRNavigationView_list_width = 5;
	public static final int LRNavigationView_navigation_size = 4;
	public static final int LRNavigationView_right_drawable = 3;
	public static final int LRNavigationView_right_width = 1;
	/**
	 * Single attribute, so its only index is 0.
	 */
	public static final int[] PlayerNewLoading = { R.attr.playerloadingSize };
	public static final int PlayerNewLoading_playerloadingSize = 0;
}
