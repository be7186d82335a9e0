package DataObjects;

/**
 * The envelope of a mobile service reply: a code from AppResponseCode, a message, and the reply
 * data of type T.
 */
public class AppResponse<T> {

    private String code;

    private String message;

    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
