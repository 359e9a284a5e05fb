/*
 * Callback interface notified on connect, on state changes and on events.
 */
package com.jaldetor.lib.remote.type;

public interface ConnectionListener {
    void onConnected();
    void onStateChanged(int state);
    void onEvent(boolean event, Object obj);
}
