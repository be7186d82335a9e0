// Stand-in for the YouTube Android Player API, which no package registry serves: only what the
// chat SDK's MessageAdapter calls, written from its calls.
package com.google.android.youtube.player;

/**
 * Why a thumbnail view could not start.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
