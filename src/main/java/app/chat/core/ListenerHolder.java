package app.chat.core;

import oracle.cloud.bots.mobile.core.EventListener;

/**
 * This class holds an event listener.
 */
public class ListenerHolder {
    /**
     * The {@link EventListener} instance.
     */
    public EventListener listener;

}
