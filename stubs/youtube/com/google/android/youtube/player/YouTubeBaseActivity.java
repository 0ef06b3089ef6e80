/*
 * Stand-in for the YouTube Android Player API and the YouTube app behind it, which no registry
 * serves here: just the members that VedioPlayer uses. It plays nothing.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity that hosts a YouTubePlayerView. */
public class YouTubeBaseActivity extends Activity {
}
