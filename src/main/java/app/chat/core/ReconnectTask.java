package app.chat.core;

/**
 * Sets websocket reconnecting flag to false to stop further reconnection attempts
 * in {@link ChatConnection#handleFailure(int, String)}.
 */
public class ReconnectTask implements Runnable{
    public final ChatConnection owner;

    public ReconnectTask(ChatConnection connection){
        this.owner = connection;
    }

    @Override
    public void run() {
        // Ends the reconnect window: handleFailure() makes no further attempts once this flag is
        // false.
        ChatConnection.setReconnecting(owner, false);
    }
}
