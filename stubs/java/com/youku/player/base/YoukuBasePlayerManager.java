// Stand-in for the Youku player SDK's per-activity player manager: takes the lifecycle calls and reports the player's states.
package com.youku.player.base;

import android.app.Activity;

public abstract class YoukuBasePlayerManager {
    protected final Activity activity;
    private YoukuPlayer player;

    public YoukuBasePlayerManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void onFullscreenListener();

    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onSmallscreenListener();

    public abstract void setPadHorizontalLayout();

    /** Called by the view once it is set up. */
    void initialized(YoukuPlayer player, boolean fullScreen) {
        this.player = player;
        if (fullScreen) {
            onFullscreenListener();
        } else {
            onSmallscreenListener();
        }
        onInitializationSuccess(player);
    }

    public void addPlugins() {
    }

    public void onCreate() {
    }

    /** The player keeps its screen mode when the device turns. */
    public void setOrientionDisable() {
    }

    public void onStart() {
    }

    public void onResume() {
        if (player != null) {
            player.setPaused(false);
        }
    }

    public void onPause() {
        if (player != null) {
            player.setPaused(true);
        }
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onBackPressed() {
    }

    public void onDestroy() {
        player = null;
    }
}
