/*
 * Contract for a restartable one-shot timeout with separate stop and cancel.
 */
package com.jaldetor.lib.rfid.timer;

public interface Timeout {
    public abstract void stop();
    public abstract void start(int delay);

    public abstract void cancel();
}
