/*
 * Plays short success or failure sounds for barcode and RFID scans through one SoundPool, with a
 * separate volume for each kind. The constructor reads both volume levels (0 to 15) from Setting
 * and turns them into 0-to-1 gains held in static fields, and the setters update both.
 * createSoundPool must run before any sound can play: it loads the two samples and attaches a load
 * listener, and deleteSoundPool undoes that. Each play call starts an AsyncTask that picks a
 * sample and plays it off the main thread.
 */
package com.jaldetor.app.rfid.corner.logis.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.jaldetor.lib.util.LogUtil;

import java.lang.ref.WeakReference;

public class SoundUtil {
    private final static String TAG = "SoundUtil";
    private static final boolean DEBUG = true;
    /**
     * Top of the volume level scale. A level is divided by this to get a SoundPool gain, so level
     * 15 gives 1.0 and level 9 gives 0.6.
     */
    private final static int MAX_VOLUME = 15;
    /**
     * Static so that the static task classes can read the gains. Every instance shares these
     * values, and the latest constructor or setter call sets them.
     */
    private static float mBarcodeVolume = 1f;  //0~1
    private static float mRfidVolume = 1f;
    private static Setting mSetting;
    private int mSuccessResourceId;
    private int mFailResourceId;
    private int mSuccesSoundId;
    private int mFailSoundId;
    /**
     * Set to true in the load-complete callback and to false in deleteSoundPool. The tasks play
     * nothing while it is false.
     */
    private boolean mSoundFileLoadState = false;
    private final Context mContext;
    private SoundPool mSoundPool;
    private BarcodeSoundTask mBarcodeSoundTask;
    private RfidSoundTask mRfidSoundTask;

    public SoundUtil(Context context) {
        if (context == null)
            throw new NullPointerException();
        mContext = context;
        mSetting = new Setting(context);
        // Converts the integer level to a float gain; for example, a stored level of 12 gives
        // 12/15 = 0.8.
        mBarcodeVolume = (float) mSetting.getBarcodeVolumeLevel() / MAX_VOLUME;
        mRfidVolume = (float) mSetting.getRfidVolumeLevel() / MAX_VOLUME;
    }

//(1) set, get SoundPool Volume Level
    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    public int getBarcodeVolume() {
        int volume = mSetting.getBarcodeVolumeLevel();
        LogUtil.log(Log.DEBUG, DEBUG, TAG, "getBarcodeVolume() volume=" + mBarcodeVolume);

        return volume;
    }

    public int getRfidVolume() {
        int volume = mSetting.getRfidVolumeLevel();
        LogUtil.log(Log.DEBUG, DEBUG, TAG, "getRfidVolume() volume=" + volume);
        return volume;
    }

    public void setBarcodeVolume(int volume) {
        // Values above the scale are clamped here, so 20 becomes 15, which is stored and applied
        // as gain 1.0.
        if (volume > MAX_VOLUME)
            volume = MAX_VOLUME;
        mBarcodeVolume = (float) volume / MAX_VOLUME;
        mSetting.setBarcodeVolumeLevel(volume);
        LogUtil.log(Log.DEBUG, DEBUG, TAG, "setBarcodeVolume() volume=" + volume);
    }

    public void setRfidVolume(int volume) {
        if (volume > MAX_VOLUME)
            volume = MAX_VOLUME;
        mRfidVolume = (float) volume / MAX_VOLUME;
        mSetting.setRfidVolumeLevel(volume);
        LogUtil.log(Log.DEBUG, DEBUG, TAG, "setRfidVolume() volume=" + volume);
    }

// Create SoundPool
    public void createSoundPool(int successResourceId, int failResourceId) {
        mSuccessResourceId = successResourceId;
        mFailResourceId = failResourceId;
        boolean result = false;

        // API 21 and later use SoundPool.Builder with audio attributes, and older devices use the
        // deprecated stream-type constructor. Both paths allow five streams at once.
        if (Build.VERSION.SDK_INT >= 21) {
            result = createNewSoundPool(successResourceId, failResourceId);
        } else {
            result = createOldSoundPool(successResourceId, failResourceId);
        }
        // The listener is attached only when a pool was built. The older path always reports
        // success.
        if (result){
            SoundLoadListener();
        }
    }

    // Create New SoundPool
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean createNewSoundPool(int successResourceId, int failResourceId) {
        mSuccessResourceId = successResourceId;
        mFailResourceId = failResourceId;
        final AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .setMaxStreams(5)
                .build();

        boolean result = false;
        if (mSoundPool != null) {
            // load returns a sample id that play needs later. The resource ids are kept as well,
            // so a task can tell which sample a request means.
            mSuccesSoundId = mSoundPool.load(mContext, successResourceId, 1);
            mFailSoundId = mSoundPool.load(mContext, failResourceId, 1);
            result = true;
        }
        return result;
    }

    // Create Old SoundPool
    @SuppressWarnings("deprecation")
    private boolean createOldSoundPool(int successResourceId, int failResourceId) {
        mSuccessResourceId = successResourceId;
        mFailResourceId = failResourceId;
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        mSuccesSoundId = mSoundPool.load(mContext, successResourceId, 1);
        mFailSoundId = mSoundPool.load(mContext, failResourceId, 1);
        return true;
    }

    public void deleteSoundPool() {
        // The pool reference is kept after release. Clearing the flag is what stops the tasks from
        // using the pool until createSoundPool builds and loads a new one.
        if (mSoundPool != null)
            mSoundPool.release();
        mSoundFileLoadState = false;
    }

    private void SoundLoadListener() {
        if (mSoundPool != null) {
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Set on the first callback for either sample, whatever its status value.
                    mSoundFileLoadState = true;
                }
            });
        }
    }

    public void playBarcodeSound(int resourceId){
        // Only one barcode task exists at a time. A new one starts when none exists or the
        // previous one has finished; a call made while a task is still pending or running plays
        // nothing.
        if (mBarcodeSoundTask == null) {
            mBarcodeSoundTask = new BarcodeSoundTask(this, resourceId);
            mBarcodeSoundTask.execute();
        } else if (mBarcodeSoundTask.getStatus() == AsyncTask.Status.FINISHED) {
            mBarcodeSoundTask.cancel(true);
            mBarcodeSoundTask = null;
            mBarcodeSoundTask = new BarcodeSoundTask(this, resourceId);
            mBarcodeSoundTask.execute();
        }
    }

    public void playRfidSound(int resourceId){
        if (mRfidSoundTask == null) {
            mRfidSoundTask = new RfidSoundTask(this, resourceId);
            mRfidSoundTask.execute();
        } else if (mRfidSoundTask.getStatus() == AsyncTask.Status.FINISHED) {
            mRfidSoundTask.cancel(true);
            mRfidSoundTask = null;
            mRfidSoundTask = new RfidSoundTask(this, resourceId);
            mRfidSoundTask.execute();
        }
    }

    private static class BarcodeSoundTask extends AsyncTask<Void, Void, Void> {
        /**
         * The weak reference lets the SoundUtil be collected while a task is queued. In that case
         * the task returns without playing.
         */
        private final WeakReference<SoundUtil> mSoundUtil;
        private final int mSoundId;

        BarcodeSoundTask(SoundUtil parent, int soundId) {
            mSoundUtil = new WeakReference<>(parent);
            mSoundId = soundId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SoundUtil soundUtil = mSoundUtil.get();

            if (soundUtil == null)
                return null;

            if (soundUtil.mSoundFileLoadState) {
                // Any resource id other than the success id selects the failure sample, so the
                // fail id and an unrelated id both play mFailSoundId. Both channels use the
                // barcode gain, with priority 0 and no loop.
                soundUtil.mSoundPool.play(
                        (mSoundId==soundUtil.mSuccessResourceId)?soundUtil.mSuccesSoundId:soundUtil.mFailSoundId,
                        mBarcodeVolume, mBarcodeVolume, 0, 0, 1.0884354f);
                try {
                    // The short sleep keeps the task in its running state a little longer, and
                    // playBarcodeSound ignores new requests during that time.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Same as BarcodeSoundTask but plays at the RFID gain. playRfidSound tracks its own task, so
     * RFID requests are gated separately from barcode requests.
     */
    private static class RfidSoundTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<SoundUtil> mSoundUtil;
        private final int mSoundId;

        RfidSoundTask(SoundUtil parent, int soundId) {
            mSoundUtil = new WeakReference<>(parent);
            mSoundId = soundId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SoundUtil soundUtil = mSoundUtil.get();

            if (soundUtil == null)
                return null;

            if (soundUtil.mSoundFileLoadState) {
                soundUtil.mSoundPool.play(
                        (mSoundId==soundUtil.mSuccessResourceId)?soundUtil.mSuccesSoundId:soundUtil.mFailSoundId,
                        mRfidVolume, mRfidVolume, 0, 0, 1.0884354f);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }
}
