/*
 * Records the user's seek-bar drag in the activity's unusedPosition. On release it asks
 * AudioPlayerService to seek there and moves the lyric view to the matching line.
 */
package com.dravanix.app.audioplay;

import android.content.Intent;
import android.widget.SeekBar;

import com.dravanix.service.AudioPlayerService;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayActivity activity;

    SeekBarListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are kept, so setProgress calls from PlayHandler don't overwrite the
        // chosen position.
        if (fromUser) {
            this.activity.unusedPosition = progress;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent();
        intent.putExtra("MSG", 4);
        intent.putExtra("SEEK", this.activity.unusedPosition);
        intent.setClass(this.activity.context, AudioPlayerService.class);
        this.activity.context.startService(intent);
        this.activity. lrcView.resetState();
        float offsetY = this.activity. lrcView.getOffsetY();
        int currentIndex = this.activity. lrcView.getLineIndex(this.activity.unusedPosition);
        int wordHeightWithSpacing = this.activity. lrcView.getSIZEWORD() + 10;
        // Scrolls up by one line height per line before the target. For example, index 3 with word
        // size 20 moves the offset by 3 × 30 = 90.
        float newOffsetY = offsetY - (float)(currentIndex * wordHeightWithSpacing);
        this.activity. lrcView.setOffsetY(newOffsetY);
    }
}
