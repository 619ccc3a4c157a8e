/*
 * Runs a review slideshow over fuxiWords on owner.handler, showing one word every 3 s. Each pass
 * fetches the word's content and renders the text after "||" in its first line. View 4000's old
 * image moves to view 4001, which animates with one of five animations while 4000 takes the new
 * image. The word's voice is stored in owner.voiceData. After the last word, it releases the
 * animations, removes the extra stepLayout children and returns to step 0.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.dravanix.R;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

/**
 * Slideshow task for cycling through words
 */
class FrameSlideshowTask implements Runnable {
    final TheGJYB owner;

    FrameSlideshowTask(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void run() {
        if (owner.isFinishing()) return;
        // While vClick is visible or the activity is paused, retry every 100 ms without advancing
        // scrollIndex.
        if (owner.findViewById(R.id.vClick).getVisibility() == View.VISIBLE || owner.isPaused) {
            owner.handler.postDelayed(this, 100);
            return;
        }

        if (owner.scrollIndex >= owner.fuxiWords.length) {
            // Listeners are detached before the references are dropped, so no pending animation
            // calls back into the activity.
            for (int i = 0; i < owner.animations.length; i++) {
                owner.animations[i].setAnimationListener(null);
                owner.animations[i] = null;
            }
            owner.findViewById(R.id.vxxdh).setBackground(null);
            owner.findViewById(R.id.vxxdh).setVisibility(View.INVISIBLE);
            // Children 0 to 2 stay; later ones are removed from the end so the remaining indices
            // stay valid.
            for (int i = owner.stepLayout.getChildCount() - 1; i > 2; i--)
                owner.stepLayout.removeViewAt(i);
            owner.setStep(0);
            return;
        }

        owner.reportClick(true);

        String wordLine = NativeMethodUtils.MiaoHongGetContent(owner.handle, owner.fuxiWords[owner.scrollIndex]);
        String[] parts = wordLine.split("\\n");
        String word = parts[0];
        // The part before "||" and the part after it both go to the voice lookup below.
        int idx = word.indexOf("||");
        NativeMethodUtils.MiaoHongGetBmpDrawingChi(owner.handle, 24, word.substring(idx + 2), owner.drawSize, owner.fillColor, owner.strokeColor, owner.outlineColor, owner.drawData, 100, 0);
        owner.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap frameBmp = owner.decodeBitmap(owner.drawData);
        Drawable frameDrawable = BitmapUtils.toDrawable(frameBmp);
        owner.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        // The outgoing image moves to 4001 before 4000 is replaced, so 4001 animates the previous
        // word while 4000 already shows the new one.
        owner.findViewById(4001).setBackground(owner.findViewById(4000).getBackground());
        owner.findViewById(4000).setBackground(frameDrawable);
        // Thread CPU time modulo 5 picks among animations[0..4]; for example, 1234 ms selects
        // animations[4].
        owner.findViewById(4001).startAnimation(owner.animations[(int) (SystemClock.currentThreadTimeMillis()) % 5]);

        // The voice is only stored here, not played.
        owner.voiceData = NativeMethodUtils.MiaoHongGetVoiceData(owner.handle, word.substring(idx + 2), word.substring(0, idx));
        owner.scrollIndex++;
        owner.handler.postDelayed(this, 3000);
    }
}
