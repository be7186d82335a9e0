package oracle.cloud.bots.mobile.core;

import java.io.Serializable;

/**
 * BOTS sdk callback api's for SDK related handlers.
 */
public interface BotsCallback {

    /**
     * Callback event on successful action.
     * @param response response object.
     */
    void onSuccess(Response response);

    /**
     * Callback on failure of the performed action.
     * @param response response object.
     */
    void onFailure(Response response);

    /**
     * Generic Response model for callbacks.
     */
    class Response implements Serializable {
        /**
         * Status code of the response.
         */
        public int statusCode;
        /**
         * Error Response message.
         */
        public String errorMessage;

        /**
         * Leaves errorMessage null. Use this form for success responses that carry only a status
         * code.
         */
        public Response(int statusCode) {
            this(statusCode, null);
        }

        /**
         * Both fields are public and mutable. The getters return the current values.
         */
        public Response(int statusCode, String errorMessage) {
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
