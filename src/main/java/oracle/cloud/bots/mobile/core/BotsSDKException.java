package oracle.cloud.bots.mobile.core;

/**
 * Used for any reason that triggers a connection/authentication/initialization failure.
 */
public class BotsSDKException extends Exception {

    public String message;

    public BotsSDKException(String message) {
        // Kept here rather than passed to Exception, hence the getMessage override.
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

}
