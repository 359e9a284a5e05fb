/*
 * Persists remote-link settings. The serial baud rate lives in SharedPreferences, and the list of
 * previously connected devices lives in a private file as one JSON array of strings. The
 * constructor opens the preferences, keeps a single editor and writes back each key's stored value
 * or default, so both keys exist after construction. The device-list key is seeded in preferences,
 * but the device getter and setter read and write the file instead.
 */
package com.jaldetor.lib.remote.type;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldetor.lib.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Setting {

    private final static String PREFS_NAME = "remote_setting";

    private final static String KEY_SERIAL_BAUDRATE = "serial_baudrate";
    private final static String KEY_PREVIOUSLY_CONNECTED_DEVICES = "previously_connected_devices";

    /**
     * Choices for the serial link; the first entry matches defaultBaudrate.
     */
    public final static int[] BAUDRATES = {
            115200,
            230400,
            380400,
            460800,
            921600,
            1500000,
            2500000
    };

    private final String TAG = "Setting";
    private final boolean debugLogging = true;

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor preferencesEditor;

    /**
     * Internal-storage file holding the whole device list as a single JSON array text.
     */
    private final String historyFileName = "device_history.dat";

    private final int defaultBaudrate = 115200;

    /**
     * A NullPointerException from a null context is caught and rethrown with the same message.
     */
    public Setting(Context context) throws NullPointerException {
        try {
            this.context = context;
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
            preferencesEditor = preferences.edit();
            // Rewriting each key with its current value or default keeps existing settings: a
            // stored 921600 stays 921600, and a missing key becomes 115200.
            preferencesEditor.putInt(KEY_SERIAL_BAUDRATE, preferences.getInt(KEY_SERIAL_BAUDRATE, defaultBaudrate));
            preferencesEditor.putString(KEY_PREVIOUSLY_CONNECTED_DEVICES, preferences.getString(KEY_PREVIOUSLY_CONNECTED_DEVICES, ""));
            preferencesEditor.commit();
        } catch (NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        }
    }

    /**
     * Returns an empty list when the file is missing or unreadable or its text is not a JSON
     * array, since both failures are only printed.
     */
    public ArrayList<String> getPreviouslyConnectedDevices() {
        String devices = null;
        try {
            FileInputStream fis = context.openFileInput(historyFileName);
            FileDescriptor fd = fis.getFD();
            BufferedReader in = new BufferedReader(new FileReader(fd));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, which still parses because JSON ignores line
            // breaks between tokens.
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }

            in.close();

            devices = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtil.log(3, debugLogging, TAG, "getPreviouslyConnectedDevices() devices=" + devices);

        ArrayList<String> deviceList = new ArrayList<>();

        if(devices != null) {
            try {
                JSONArray jsonArray = new JSONArray(devices);
                for(int i = 0; i < jsonArray.length(); i++) {
                    deviceList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return deviceList;
    }

    public int getSerialBaudrate() {
        int baudrate = preferences.getInt(KEY_SERIAL_BAUDRATE, defaultBaudrate);

        LogUtil.log(3, debugLogging, TAG, "getSerialBaudrate() baudrate=" + baudrate);

        return baudrate;
    }

    /**
     * Overwrites the file with the whole list, for example ["A","B"], since MODE_PRIVATE truncates
     * earlier content. A null list throws NullPointerException, and write failures are only
     * printed.
     */
    public void setPreviouslyConnectedDevices(ArrayList<String> devices) {
        LogUtil.log(3, debugLogging, TAG, "setPreviouslyConnectedDevices() devices=" + devices);

        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < devices.size(); i++) {
            jsonArray.put(devices.get(i));
        }

        try {
            FileOutputStream fos = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
            FileDescriptor fd = fos.getFD();
            BufferedWriter out = new BufferedWriter(new FileWriter(fd));
            out.write(jsonArray.toString());
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits synchronously through the editor made in the constructor, storing any int as given.
     */
    public void setSerialBaudrate(int baudrate) {
        LogUtil.log(3, debugLogging, TAG, "setSerialBaudrate() baudrate=" + baudrate);

        preferencesEditor.putInt(KEY_SERIAL_BAUDRATE, baudrate);
        preferencesEditor.commit();
    }

}
