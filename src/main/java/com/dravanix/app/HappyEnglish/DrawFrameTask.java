/*
 * Runs on the UI handler after FrameDrawLoopTask sees frame status 0: it renders wordLines[0] from
 * textOffset + 2 onward into drawData, decodes it as RGB_565 and sets it as activeView's
 * background. It then clears the loop state and, on step 4, re-enables buttons 4001 to 4003.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.Bitmap;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

class DrawFrameTask implements Runnable {
    final FrameDrawLoopTask owner;
    DrawFrameTask(FrameDrawLoopTask task) {
        owner = task;
    }
    @Override
    public void run() {
        NativeMethodUtils.MiaoHongGetBmpDrawingChi(owner.owner.handle, 24, owner.owner.wordLines[0].substring(owner.owner.textOffset + 2), owner.owner.drawSize, owner.owner.fillColor, owner.owner.strokeColor, owner.owner.outlineColor, owner.owner.drawData, 100, 0);
        // The other frame decodes in this package use the same pattern: RGB_565 for this one
        // decode, then ARGB_4444 again.
        owner.owner.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        owner.owner.cachedBitmap = owner.owner.decodeBitmap(owner.owner.drawData);
        owner.owner.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        owner.owner.activeView.setBackground(BitmapUtils.toDrawable(owner.owner.cachedBitmap));
        // Clearing isDrawing also lets HandwritingSubmitHandler.getStep proceed, since it returns
        // 0 while drawing is in progress.
        owner.owner.cachedDrawable = null;
        owner.owner.isDrawing = false;
        if (4 == owner.owner.currentStep) {
            owner.owner.findViewById(4001).setEnabled(true);
            owner.owner.findViewById(4002).setEnabled(true);
            owner.owner.findViewById(4003).setEnabled(true);
        }
    }
}
