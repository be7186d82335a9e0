package oracle.cloud.bots.mobile.ui.base;

/**
 * Base view interface with common callbacks
 */
public interface BaseView {

    /**
     * Callback for error messages.
     *
     * @param message the error message to display
     */
    void showError(String message);
}
