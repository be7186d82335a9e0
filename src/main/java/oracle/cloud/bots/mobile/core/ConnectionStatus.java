package oracle.cloud.bots.mobile.core;

/**
 * ConnectionStatus enum represents the network connection status.
 */
public enum ConnectionStatus {
    /**
     * Delivered through EventListener.onStatusChange when the connection state changes.
     */
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
