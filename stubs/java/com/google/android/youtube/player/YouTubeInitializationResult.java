/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the reason an
 * initialization failed (this player never fails).
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
