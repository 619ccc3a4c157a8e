// Stand-in for the Youku player view: a dark panel naming the video that plays.
package com.youku.player.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Black panel with centred white text; initialize uses the full-screen params in landscape,
 * small-screen ones otherwise, then hands the manager a new player.
 */
public class YoukuPlayerView extends FrameLayout {
    private final TextView label;
    private ViewGroup.LayoutParams smallScreenParams;
    private ViewGroup.LayoutParams fullScreenParams;

    public YoukuPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSmallScreenLayoutParams(ViewGroup.LayoutParams params) {
        smallScreenParams = params;
    }

    public void setFullScreenLayoutParams(ViewGroup.LayoutParams params) {
        fullScreenParams = params;
    }

    /** Sets the player up in the screen mode of the orientation (landscape is full screen). */
    public void initialize(YoukuBasePlayerManager manager) {
        boolean fullScreen = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        setLayoutParams(fullScreen ? fullScreenParams : smallScreenParams);
        manager.initialized(new YoukuPlayer(this), fullScreen);
    }

    void show(String text) {
        label.setText(text);
    }
}
