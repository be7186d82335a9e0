/*
 * Socket lifecycle events that MessageDispatcher.onEvent turns into status changes.
 */
package app.chat.core;

public enum SocketEventType {
     CONNECTED, //0
     DISCONNECTED, //1
     FAILED //2
}
