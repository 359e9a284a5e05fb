/*
 * Keeps the most recent window samples in a bounded queue and returns their arithmetic mean.
 */
package com.jaldetor.app.rfid.corner.logis.util;

import java.util.concurrent.ArrayBlockingQueue;

public class MovingAverage {
    private static final boolean D = true;
    private static final String TAG = "MovingAverage";

    protected ArrayBlockingQueue<Float> mSamples;

    public MovingAverage(int window) {
        // The window must be at least 1, or ArrayBlockingQueue throws IllegalArgumentException.
        mSamples = new ArrayBlockingQueue<Float>(window);
    }

    public void add(Float x) {
        // At capacity the oldest sample is dropped first, so a full queue never rejects a sample;
        // for example, window 3 after adding 1, 2, 3, 4 holds 2, 3, 4.
        if (mSamples.remainingCapacity() <= 0) {
            mSamples.poll();
        }
        mSamples.add(x);
    }

    public void clear() {
        mSamples.clear();
    }

    public float average() {
        float sum = 0.0f;
        int size = mSamples.size();

        for (Float x : mSamples) {
            sum = sum + x;
        }

        // With no samples this divides 0 by 0 in float arithmetic, which yields NaN instead of
        // throwing.
        return sum / size;
    }

}
