/*
 * Bridges the Youku player to TyoukuVideoActivity. Once the player has initialised, it adds the
 * base plugins, stores the player in the activity and plays the activity's videoId. The
 * fullscreen, small-screen and pad-layout callbacks do nothing.
 */
package com.dravanix.app;

import android.app.Activity;

import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;

class YoukuPlayerManager extends YoukuBasePlayerManager {
    final TyoukuVideoActivity activity;

    YoukuPlayerManager(TyoukuVideoActivity activity, final Activity host) {
        super(host);
        this.activity = activity;
    }

    @Override
    public void onFullscreenListener() {
    }

    @Override
    public void onInitializationSuccess(YoukuPlayer player) {
        // 添加插件
        super.addPlugins();
        this.activity.player = player;

        // 播放视频
        this.activity.player.playVideo(this.activity.videoId);
    }

    @Override
    public void onSmallscreenListener() {
    }

    @Override
    public void setPadHorizontalLayout() {
    }
}
