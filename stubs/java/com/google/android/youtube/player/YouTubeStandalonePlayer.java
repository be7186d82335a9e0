// Stand-in for the YouTube Android Player API, which no package registry serves: only what the
// chat SDK's MessageAdapter calls, under the library's own names (createVideoIntent makes the
// video intent).
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Plays a video outside the app. With no YouTube service here, the intent opens the video's web
 * page in whatever app views it.
 */
public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
