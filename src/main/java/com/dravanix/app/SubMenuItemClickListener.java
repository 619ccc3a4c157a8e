/*
 * Opens the tapped sub-menu item, whose index is its view id minus 3000. If the item has no path,
 * or its data file cannot be opened, it sets resumeFlag and broadcasts a download request with the
 * shelf type. Otherwise it starts the English or game screen with the file name and title. Each
 * accepted tap plays a sound and scales the view from 1.4 back to 1.0 over 500 ms.
 */
package com.dravanix.app;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.BroadcastUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.zhenum.MODULE_ID;

class SubMenuItemClickListener implements View.OnClickListener {
    final TsubMenuActivity activity;
    private long lastClickTime;

    SubMenuItemClickListener(TsubMenuActivity activity) {
        this.activity = activity;
        this.lastClickTime = 0;
    }

    /**
     * Returns true within timeInterval ms of the last accepted click; only accepted clicks move
     * lastClickTime, so rejected taps do not extend the wait.
     */
    private boolean isTooFrequent(int timeInterval) {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < timeInterval) {
            return true;
        }

        this.lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views with no id, such as a page's own background, are ignored.
        if (-1 == id) {
            return;
        }

        // A click that passes the time check resets the timer even when the disabled pager then
        // rejects it.
        if (isTooFrequent(2100) || !this.activity.viewPager.isEnabled()) {
            return;
        }

        int index = id - 3000;
        String path = this.activity.paths.get(index);
        if (null == path) {
            this.activity.resumeFlag = 1;
            BroadcastUtils.sendBroadcast(MyApplication.getInstance(), "android.intent.action.DRAVANIX.DOWNLOAD", true, this.activity.shelfType);
        } else {
            int hDataFile = NativeMethodUtils.Generalfopen(path, MyApplication.getInstance().getOpenFilePassword());
            // The file is opened only to test it; 0 means failure, and a good handle is closed at
            // once.
            if (0 == hDataFile) {
                this.activity.resumeFlag = 1;
                BroadcastUtils.sendBroadcast(MyApplication.getInstance(), "android.intent.action.DRAVANIX.DOWNLOAD", true, this.activity.shelfType);
            } else {
                NativeMethodUtils.Generalfclose(hDataFile);

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("FileName", path);
                intent.putExtra("ShelfType", this.activity.titles.get(index));

                // Module ids up to MODID_YinBiaoMiaoHong use the first action; later ones open the
                // game screen at gate 0 with the item index.
                if (this.activity.modIds.get(index) <= MODULE_ID.MODID_YinBiaoMiaoHong.ordinal()) {
                    intent.setAction("com.dravanix.action.HappyEnglish.TheGJYB");
                } else {
                    intent.setAction("com.dravanix.action.games.TszGame");
                    intent.putExtra("gates", 0);
                    intent.putExtra("wordindex", index);
                }

                this.activity.startActivity(intent);
            }
        }

        this.activity.playSound(R.raw.clickentermoudle, 0);

        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(v,
                "scaleX", 1.4f, 1.0f);
        animScaleX.setDuration(500);
        animScaleX.start();

        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(v,
                "scaleY", 1.4f, 1.0f);
        animScaleY.setDuration(500);
        animScaleY.start();
    }
}
