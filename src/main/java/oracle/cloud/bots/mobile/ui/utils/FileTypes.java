package oracle.cloud.bots.mobile.ui.utils;

/**
 * What the user may upload: a file needs both a listed extension and a listed top-level media type.
 */
public class FileTypes {

    public static final String[] SUPPORTED_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp",
            "mp3", "wav", "aac", "m4a", "ogg", "amr", "mp4", "3gp", "webm", "mkv",
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "rtf", "zip"};
    public static final String[] SUPPORTED_MEDIA_TYPES = {"image", "audio", "video", "application", "text"};
}
