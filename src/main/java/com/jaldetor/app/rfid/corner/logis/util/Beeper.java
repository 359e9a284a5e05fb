/*
 * Plays a success sound a limited number of times at a fixed period, scheduled on the Handler
 * passed in. startSound arms a countdown of two plays and posts the runnable only when no
 * countdown is running. Each run plays once, decrements the count and posts itself again. stop
 * cancels pending runs and resets the count and period.
 */
package com.jaldetor.app.rfid.corner.logis.util;

import android.os.Handler;
import android.util.Log;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.lib.util.LogUtil;

public class Beeper {
    private static final String TAG = "Beeper";
    private static final boolean D = true;

    private final SoundUtil mSoundUtil;
    private final Handler mHandler;
    private int mCount = 0;
    private int mPeriod;

    /**
     * Removes queued copies of itself first so that only one run is ever pending; once mCount
     * reaches 0, the last posted run finds nothing to do and the chain ends.
     */
    private final Runnable mBeepRunnable = new Runnable() {
        @Override
        public void run() {

            LogUtil.log(Log.DEBUG, D, TAG, "mBeepRunnable.run() mPeriod=" + mPeriod);

            if (mCount > 0) {
                mHandler.removeCallbacks(mBeepRunnable, null);

                if (mSoundUtil != null) {
                    mSoundUtil.playRfidSound(R.raw.success);
                    mCount--;
                    mHandler.postDelayed(mBeepRunnable, mPeriod);
                }
            }
        }
    };

    public Beeper(SoundUtil soundUtil, Handler handler) {
        mHandler = handler;
        mSoundUtil = soundUtil;
    }

    public void release() {

    }

    public void startSound(int resource, int period) {
        LogUtil.log(Log.DEBUG, D, TAG, "startSound() resource=" + resource + ", period=" + period);

        if (mSoundUtil != null) {

            // Posts only when idle; a call during an active countdown refills it to two plays and
            // changes the period used for the next repost.
            if (mCount == 0) {
                mHandler.postDelayed(mBeepRunnable, period);
            }

            mCount = 2;
            mPeriod = period;
        }
    }

    public void stop() {
        LogUtil.log(Log.DEBUG, D, TAG, "stop() ");

        mHandler.removeCallbacks(mBeepRunnable);
        mCount = 0;
        mPeriod = 0;
    }
}
