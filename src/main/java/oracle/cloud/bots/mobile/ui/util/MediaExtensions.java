package oracle.cloud.bots.mobile.ui.util;

/**
 * File extensions of audio and video attachments that are played inside the chat; others are
 * shown as files.
 */
public class MediaExtensions {

    public static final String[] audioExtensions = {"mp3", "wav", "aac", "m4a", "ogg", "amr", "flac"};
    public static final String[] videoExtensions = {"mp4", "3gp", "webm", "mkv"};
}
