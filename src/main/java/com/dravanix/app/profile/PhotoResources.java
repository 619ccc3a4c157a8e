/*
 * Lists the built-in avatar drawables in display order; saved avatar indices refer to positions in
 * this array.
 */
package com.dravanix.app.profile;

import com.dravanix.R;

/**
 * Photo Local Resources
 */
public interface PhotoResources {
    public static final Integer[] photoIds = {R.drawable.profile_p3, R.drawable.profile_p2, R.drawable.profile_p1,
        R.drawable.profile_p4, R.drawable.profile_p5, R.drawable.profile_p6};
}
