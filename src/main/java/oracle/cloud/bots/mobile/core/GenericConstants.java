/*
 * Shared string constants: lowercase attachment media types, user-facing upload failure messages,
 * and uppercase sender role labels, all referenced by name rather than by literal.
 */
package oracle.cloud.bots.mobile.core;

/**
 * The GenericConstants class represents the constants.
 */
public class GenericConstants {

    /**
     * Attachment categories are lowercase, unlike the uppercase sender roles below.
     */
    public static final String AUDIO = "audio";
    public static final String FILE = "file";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";

    public static final String UNSUPPORTED_FILE_TYPE_MESSAGE = "Upload Failed. Unsupported file type.";
    /**
     * The 25MB figure is fixed message text; this class holds no size value to check against.
     */
    public static final String FILE_SIZE_EXCEEDED_MESSAGE = "Upload Failed. File size should not be more than 25MB.";
    public static final String INVALID_FILE_TYPE_MESSAGE = "Upload Failed. Invalid file type.";
    /**
     * Sender roles are uppercase.
     */
    public static final String USER = "USER";
    public static final String BOT = "BOT";
    public static final String AGENT = "AGENT";
}
