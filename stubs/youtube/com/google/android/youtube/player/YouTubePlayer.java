/*
 * Stand-in for the YouTube Android Player API and the YouTube app behind it, which no registry
 * serves here: just the members that VedioPlayer uses. It plays nothing.
 */
package com.google.android.youtube.player;

/** A player that a Provider hands to its OnInitializedListener. */
public interface YouTubePlayer {
    /** Loads the video with this id without starting it. */
    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
