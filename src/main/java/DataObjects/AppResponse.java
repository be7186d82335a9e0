package DataObjects;

/**
 * The envelope of a mobile service reply: a code from AppResponseCode and a message, for a reply
 * whose data is of type T.
 */
public class AppResponse<T> {

    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
