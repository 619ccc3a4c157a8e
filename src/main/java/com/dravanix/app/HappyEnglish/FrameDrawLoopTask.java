/*
 * Plays a stroke-by-stroke demonstration: each pass asks the native handle for the next frame into
 * drawData, decodes it into cachedDrawable, posts checkRunnable, and keeps passes at least 70 ms
 * apart. A status of -1 counts a finished stroke in playCount, and 0 hands the full character to
 * DrawFrameTask. In follow mode on step 4, it stops after each stroke so canvas 8888 can be
 * traced. The loop blocks with sleeps, sends UI changes through owner.handler, and ends when the
 * activity finishes, isDrawing clears or activeView is hidden.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

/**
 * Main frame drawing loop task
 */
class FrameDrawLoopTask implements Runnable {
    final TheGJYB owner;

    FrameDrawLoopTask(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void run() {
        // The buttons stay locked until EnableButtonsTask runs at the end of the loop.
        if (owner.isFollowing) {
            owner.handler.post(new DisableButtonsTask(this));
        }

        // Holds the last frame status; starting at -1 lets the first pass play stroke 0's voice,
        // like every pass after a stroke ends.
        int audioIdCheck = -1;
        // On step 4, block until any current voice finishes so the demonstration does not start
        // over it.
        if (4 == owner.currentStep) {
            while (owner.mediaPlayer != null) {
                if (!owner.mediaPlayer.isPlaying()) break;
                SystemClock.sleep(10);
            }
        }

        while (!owner.isFinishing() && owner.isDrawing && owner.activeView.getVisibility() == View.VISIBLE) {
            // While paused, poll every 900 ms without fetching frames; the 70 ms pacing is
            // skipped.
            if (owner.isPaused) {
                SystemClock.sleep(900);
                continue;
            }
            System.gc();
            long frameStart = SystemClock.elapsedRealtime();

            // A non-null cachedDrawable means the previous frame has not been taken yet, so the
            // else branch waits 10 ms instead of fetching.
            if (owner.cachedDrawable == null) {
                if (-1 == audioIdCheck && 4 == owner.currentStep &&
                        owner.playCount < owner.biHuaNum &&
                        owner.mediaPlayer != null && !owner.mediaPlayer.isPlaying()) {
                    byte[] voiceData = NativeMethodUtils.MiaoHongBiHuaGetSND(owner.handle, owner.playCount);
                    owner.playVoice(voiceData);
                }
                // Status -1 ends a stroke and 0 ends the character; any other value falls through
                // to the pacing below.
                int frameStatus = NativeMethodUtils.MiaoHongGetNextFrameData(owner.handle, Color.RED, 48, owner.drawData);
                audioIdCheck = frameStatus;
                owner.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                owner.cachedBitmap = owner.decodeBitmap(owner.drawData);
                owner.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                owner.cachedDrawable = BitmapUtils.toDrawable(owner.cachedBitmap);
                owner.handler.post(owner.checkRunnable);

                // Example: with biHuaNum 3, the first stroke's -1 makes playCount 1, so the next
                // pass plays voice 1 if the player is idle.
                if (-1 == frameStatus) {
                    owner.playCount++;
                    // EnableCanvasTask enables canvas 8888 only while playCount <= biHuaNum;
                    // clearing isDrawing keeps the loop from resuming on its own.
                    if (owner.isFollowing && 4 == owner.currentStep) {
                        owner.findViewById(8888).post(new EnableCanvasTask(this));
                        owner.isDrawing = false;
                        break;
                    }
                    // isDrawing may have been cleared elsewhere, for example by
                    // StepCallback.onCornerDrag; exit instead of pausing.
                    if (!owner.isDrawing) break;
                    SystemClock.sleep(500);

                    if (4 == owner.currentStep) {
                        while (owner.mediaPlayer != null) {
                            if (!owner.mediaPlayer.isPlaying()) break;
                            SystemClock.sleep(10);
                        }
                    }
                } else if (frameStatus == 0) {
                    // Follow mode hands off after 10 ms; otherwise the last frame stays for 1 s
                    // first.
                    int delay = owner.isFollowing ? 10 : 1000;
                    owner.handler.postDelayed(new DrawFrameTask(this), delay);
                    // Resetting playCount makes a later replay start at stroke 0 again.
                    owner.playCount = 0;
                    break;
                }
            } else {
                SystemClock.sleep(10);
            }

            // Keep each frame at least 70 ms long
            long elapsed = SystemClock.elapsedRealtime() - frameStart;
            // Example: a pass that took 25 ms sleeps 45 ms more.
            if (elapsed < 70) {
                SystemClock.sleep(70 - elapsed);
            }
        }

        // This also runs after a follow-mode stop, so the buttons locked by DisableButtonsTask
        // come back.
        if (4 == owner.currentStep) {
            owner.handler.post(new EnableButtonsTask(this));
        }
        owner.drawThread = null;
    }
}
