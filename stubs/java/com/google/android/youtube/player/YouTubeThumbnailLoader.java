// Stand-in for the YouTube Android Player API, which no package registry serves: only what the
// chat SDK's MessageAdapter calls, under the library's own names (setVideo sets the video,
// release releases).
package com.google.android.youtube.player;

/**
 * Loads one video's thumbnail into a thumbnail view.
 */
public class YouTubeThumbnailLoader {

    public final YouTubeThumbnailView view;
    public String videoId;
    public OnThumbnailLoadedListener listener;
    public boolean released;

    public YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    /** Chooses the video whose thumbnail is shown. */
    public void setVideo(String videoId) {
        this.videoId = videoId;
    }

    /** Releases the loader; it loads nothing afterwards. */
    public void release() {
        released = true;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public enum ErrorReason {
        NETWORK_ERROR
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }
}
