/*
 * Reads and writes two sound volume levels in private shared preferences, each getter falling back
 * to the default when nothing was stored yet.
 */
package com.jaldetor.app.rfid.corner.logis.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Barcode and RFID sound volume levels (0 to 15), kept in the "setting" preferences. Both start
 * at the full level 15.
 */
public class Setting {
    private static final String PREFS_NAME = "setting";

    private static final String KEY_BARCODE_VOLUME_LEVEL = "barcode_volume_level";
    private static final String KEY_RFID_VOLUME_LEVEL = "rfid_volume_level";

    private static final int DEFAULT_VOLUME_LEVEL = 15;

    private final SharedPreferences preferences;

    public Setting(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getBarcodeVolumeLevel() {
        return preferences.getInt(KEY_BARCODE_VOLUME_LEVEL, DEFAULT_VOLUME_LEVEL);
    }

    public void setBarcodeVolumeLevel(int level) {
        // apply updates the in-memory value at once and writes to disk in the background, so a get
        // right after sees the new level; the level is stored as given, with no check against 0 to
        // 15.
        preferences.edit().putInt(KEY_BARCODE_VOLUME_LEVEL, level).apply();
    }

    public int getRfidVolumeLevel() {
        return preferences.getInt(KEY_RFID_VOLUME_LEVEL, DEFAULT_VOLUME_LEVEL);
    }

    public void setRfidVolumeLevel(int level) {
        preferences.edit().putInt(KEY_RFID_VOLUME_LEVEL, level).apply();
    }
}
