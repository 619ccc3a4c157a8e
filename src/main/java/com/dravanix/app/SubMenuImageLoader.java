/*
 * Decodes the sub-menu icons from the shared data file. It opens the file once with the app's
 * password, reads the image named by each title, and stores the decoded drawable at the same index
 * in icons, which must already hold that many entries. The loop stops early when the activity is
 * finishing or titles runs out before pageCount. Null titles or missing image data leave that icon
 * unchanged.
 */
package com.dravanix.app;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

class SubMenuImageLoader implements Runnable {
    final TsubMenuActivity activity;

    SubMenuImageLoader(TsubMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int pages = this.activity.pageCount;

        int hDataFile = NativeMethodUtils.Generalfopen(IntentActions.dataFilePath,
                MyApplication.getInstance().getOpenFilePassword());

        byte[] bytesData;

        for (int i = 0; !this.activity.isFinishing() && i < pages
                && this.activity.titles.size() > i; i++) {

            String imageName = this.activity.titles.get(i);
            if (null == imageName) {
                continue;
            }

            // 提取背景
            bytesData = NativeMethodUtils.GeneralGetImageData(
                    hDataFile, imageName, "");
            if (bytesData == null) {
                continue;
            }
            this.activity.icons.set(i, BitmapUtils.toDrawable(BitmapUtils.decodeBitmap(bytesData)));
        }
        NativeMethodUtils.Generalfclose(hDataFile);
    }
}
