/*
 * Returns Bluetooth and Wi-Fi MAC addresses as strings, and picks the Wi-Fi source by API level:
 * WifiInfo below M, the sysfs address file on M, and NetworkInterface enumeration on N and later.
 * Each Wi-Fi path handles its own failures and returns a fixed fallback address, an empty string
 * or null, so callers must cope with all three.
 */
package com.jaldetor.lib.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddress {
    private static final String TAG = "g";
    private static final boolean DEBUG = true;

    public static String getBtMacAddress() {
        if (DEBUG) Log.d(TAG, "getBtMacAddress()");
        String btMacAddress = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The address stays empty when there is no adapter or Bluetooth is turned off.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            btMacAddress = bluetoothAdapter.getAddress();
        }
        return btMacAddress;
    }

    @SuppressWarnings("MagicNumber")
    public static String getWifiMacAddress(Context context) {
        if (DEBUG) Log.d(TAG, "getWifiMacAddress()");
        String wifiMac = "";

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            wifiMac = getWifiMacDefault(context);
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            wifiMac = getWifiMacFromFile();
        } else {
            wifiMac = getWifiMacFromHardware();
        }

        return wifiMac;
    }

    private static String getWifiMacFromFile() {
        if (DEBUG) Log.d(TAG, "getWifiMacFromFile()");

        // The fixed value is kept when opening or reading the file throws IOException, and is then
        // upper-cased like a value that was read.
        String mac = "02:00:00:00:00:00";
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            mac = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mac.toUpperCase();
    }

    private static String getWifiMacDefault(Context context) {
        if (DEBUG) Log.d(TAG, "getWifiMacDefault()");

        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMan == null) {
            // noinspection SpellCheckingInspection
            return "02:00:00:00:00:00";
        }

        WifiInfo wifiInf = null;
        try {
            wifiInf = wifiMan.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no WifiManager exists the method returns the fixed address, but when connection
        // info is unavailable it returns null.
        if (wifiInf == null) {
            return null;
        }

        String result = wifiInf.getMacAddress();
        // TextUtils.isEmpty also covers null, so a null address is returned as is, without
        // toUpperCase.
        if (!TextUtils.isEmpty(result)) {
            result = result.toUpperCase(Locale.ENGLISH);
        }

        return result;
    }

    private static String getWifiMacFromHardware() {
        if (DEBUG) Log.d(TAG, "getWifiMacFromHardware()");
        try {
            // Any exception during enumeration is caught below. The fixed address is also returned
            // when no interface is named wlan0, and the name is compared case-insensitively.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                // An interface with no hardware address gives an empty string, not the fixed
                // fallback.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatter treats a negative byte as unsigned, so each byte becomes two
                    // uppercase hex digits and a colon: for example 0x0A and 0xAB give "0A:AB:"
                    // before the last colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                // The guard stops deleteCharAt from failing on an empty hardware address array.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // noinspection SpellCheckingInspection
        return "02:00:00:00:00:00";
    }

}
