// Stand-in for the Youku player: plays a video id by showing it, with its state, on the player view.
package com.youku.player.base;

public class YoukuPlayer {
    private final YoukuPlayerView view;
    private String videoId;
    private boolean paused;

    YoukuPlayer(YoukuPlayerView view) {
        this.view = view;
    }

    public void playVideo(String vid) {
        videoId = vid;
        paused = false;
        show();
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        show();
    }

    private void show() {
        if (videoId != null) {
            view.show((paused ? "|| " : "> ") + videoId);
        }
    }
}
