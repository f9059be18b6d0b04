/*
 * Stand-in for the YouTube Android Player API, which no registry serves: a player that records the
 * cued video and shows its id on the fragment's view (nothing is streamed).
 */
package com.google.android.youtube.player;

import android.widget.TextView;

public class YouTubePlayer {

    public interface Provider {
    }

    public interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public enum PlayerStyle {
        DEFAULT
    }

    String videoId;

    private TextView screen;

    void attach(TextView screen) {
        this.screen = screen;
        show();
    }

    /**
     * Only the default style (with all controls) exists here, so there is nothing to change.
     */
    public void setPlayerStyle(PlayerStyle style) {
    }

    public void cueVideo(String videoId) {
        this.videoId = videoId;
        show();
    }

    private void show() {
        if (screen != null && videoId != null) {
            screen.setText("\u25B6 YouTube " + videoId);
        }
    }
}
