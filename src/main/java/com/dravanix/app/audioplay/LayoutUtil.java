/*
 * Builds FrameLayout.LayoutParams from design-size values, scaling sizes and margins for the
 * current screen through the shared ScreenUtils instance. The two methods differ only in how size
 * is scaled: createWidthScaledParams uses separate width and height factors, and
 * createUniformScaledParams uses one factor for both. Margins use scaleX and scaleY in both.
 */
package com.dravanix.app.audioplay;

import android.content.Context;
import android.widget.FrameLayout;

import com.dravanix.common.utils.ScreenUtils;

public class LayoutUtil {

    public static FrameLayout.LayoutParams createWidthScaledParams(int width, int height, int marginLeft, int marginTop, Context context) {
        ScreenUtils screenUtils = ScreenUtils.getInstance(context);
        int actualWidth;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT and pass through unscaled; any other value
        // is a size to scale.
        if (width == -1) {
            actualWidth = -1;
        } else if (width == -2) {
            actualWidth = -2;
        } else {
            // The cast truncates, so a factor of 1.5 on 101 gives 151.5, stored as 151.
            actualWidth = (int)(screenUtils.getWidthScale() * width);
        }

        int actualHeight;
        if (height == -1) {
            actualHeight = -1;
        } else if (height == -2) {
            actualHeight = -2;
        } else {
            actualHeight = (int)(screenUtils.getHeightScale() * height);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(actualWidth, actualHeight);
        params.leftMargin = (int)screenUtils.scaleX(marginLeft);
        params.topMargin = (int)screenUtils.scaleY(marginTop);
        return params;
    }

    public static FrameLayout.LayoutParams createUniformScaledParams(int width, int height, int marginLeft, int marginTop, Context context) {
        ScreenUtils screenUtils = ScreenUtils.getInstance(context);
        int actualWidth;
        if (width == -1) {
            actualWidth = -1;
        } else if (width == -2) {
            actualWidth = -2;
        } else {
            // Using one factor for both sides keeps the design aspect ratio.
            actualWidth = (int)(screenUtils.getScale() * width);
        }

        int actualHeight;
        if (height == -1) {
            actualHeight = -1;
        } else if (height == -2) {
            actualHeight = -2;
        } else {
            actualHeight = (int)(screenUtils.getScale() * height);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(actualWidth, actualHeight);
        params.leftMargin = (int)screenUtils.scaleX(marginLeft);
        params.topMargin = (int)screenUtils.scaleY(marginTop);
        return params;
    }
}
