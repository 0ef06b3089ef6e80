/*
 * Stand-in for the YouTube Android Player API and the YouTube app behind it, which no registry
 * serves here: just the members that VedioPlayer uses. It plays nothing.
 */
package com.google.android.youtube.player;

/** Why a player could not be initialised. */
public enum YouTubeInitializationResult {
}
