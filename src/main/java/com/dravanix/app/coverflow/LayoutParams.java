package com.dravanix.app.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * {@link android.widget.Gallery.LayoutParams} implementation used by the
 * CoverFlow Gallery.
 */
public class LayoutParams extends Gallery.LayoutParams {

    /**
     * Allows item layout params to be inflated from XML attributes.
     */
    public LayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

}
