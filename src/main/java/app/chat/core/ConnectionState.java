package app.chat.core;

/**
 * Defines various connection state
 */
public enum ConnectionState {
    /**
     * STARTING is set in connect, STARTED on binding and ABORTED on an unexpected disconnect.
     */
    STARTING, STARTED, ABORTED;
}
