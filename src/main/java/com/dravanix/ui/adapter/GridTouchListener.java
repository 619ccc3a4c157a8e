/*
 * Decides what releasing a finger on a grid image does, using the image's tag string as the key.
 * It darkens the image, asks the adapter whether records exist for that key, then sends one of
 * three broadcasts: audio play, shelf, or download. Each branch posts its own reset runnable to
 * restore brightness 50 ms later, and a cancel restores it at once.
 */
package com.dravanix.ui.adapter;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.R;
import com.dravanix.app.StudyActivity;
import com.dravanix.common.utils.BroadcastUtils;

class GridTouchListener implements View.OnTouchListener {

    final ImageGridAdapter adapter;

    GridTouchListener(ImageGridAdapter imageGridAdapter) {
        adapter = imageGridAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        String key = null;
        switch (event.getAction()) {

        case MotionEvent.ACTION_UP:
            this.adapter.setBrightness((ImageView) v, -80);
            // ImageGridAdapter set this tag to a label string; a view without a tag would fail at
            // the equals calls below.
            key = (String) v.getTag();
            Resources res = adapter.context.getResources();
            // Runs a content-provider query on every release; a key without matching records falls
            // through to the download branch.
            boolean flag = adapter.hasRecord(key);
            // Keys are compared with resource strings, the same ones ImageGridAdapter puts in the
            // tags, so both sides use the current locale's text.
            if (key.equals(res.getString(R.string.downloading_jingdianerge)) && flag) {
                // Only keys that have records reach the audio or shelf branches; the values 1 and
                // 2 distinguish the two audio keys.
                BroadcastUtils.sendBroadcast(adapter.context, "android.intent.action.DRAVANIX.AUDIOPLAY", true, 1);
                v.postDelayed(new AudioJingdianResetRunnable(this, v), 50);
            } else if (key.equals(res.getString(R.string.downloading_shuiqiangushi)) && flag) {
                BroadcastUtils.sendBroadcast(adapter.context, "android.intent.action.DRAVANIX.AUDIOPLAY", true, 2);
                v.postDelayed(new AudioShuiqiResetRunnable(this, v), 50);
            } else if((key.equals(res.getString(R.string.downloading_guoxuejingdiang))
                    || key.equals(res.getString(R.string.downloading_tonghuagushi))
                    || key.equals(res.getString(R.string.downloading_yuyangushi))
                    || key.equals(res.getString(R.string.downloading_chengyugushi))) && flag){
                BroadcastUtils.sendBroadcast(adapter.context, "android.intent.action.DRAVANIX.SHELF", (String) v.getTag(), false);
                v.postDelayed(new ShelfResetRunnable(this, v), 50);
            } else {
                // 开始下载
                BroadcastUtils.sendBroadcast(adapter.context, "android.intent.action.DRAVANIX.DOWNLOAD", false, key);
                v.postDelayed(new DownloadResetRunnable(this, v), 50);
            }
            ((StudyActivity)adapter.context).overridePendingTransition(0, 0);
            break;

        case MotionEvent.ACTION_DOWN:
            break;

        case MotionEvent.ACTION_MOVE:
            break;

        case MotionEvent.ACTION_OUTSIDE:
            break;

        case MotionEvent.ACTION_CANCEL:
            this.adapter.setBrightness((ImageView) v, 0);
            break;

        default:
            break;
        }
        // Returning false leaves the event to the view, so the ItemClickListener that
        // ImageGridAdapter attaches still runs after a release.
        return false;
    }
}
