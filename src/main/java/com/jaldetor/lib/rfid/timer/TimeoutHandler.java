/*
 * Implements Timeout with a java.util.Timer whose scheduled task calls stop() after the delay,
 * keeping the Handler only as a protected field for subclasses. All three methods lock the
 * instance.
 */
package com.jaldetor.lib.rfid.timer;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutHandler implements Timeout {
    protected Handler handler;
    private Timer timer;

    TimeoutHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Restarts the timer; stop() runs once the delay has passed.
    @Override
    public synchronized void start(int delay) {
        // Ends any earlier timer before a new one is created.
        cancel();

        final Timer newTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (TimeoutHandler.this) {
                    // A task from a replaced timer finds a different timer here and leaves the
                    // current one running.
                    if (timer == newTimer) {
                        stop();
                    }
                }
            }
        };
        timer = newTimer;
        timer.schedule(task, delay);
    }

    @Override
    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
