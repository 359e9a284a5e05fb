/*
 * Reaches Android members through reflection. It reads static String fields of Build, calls
 * UsbManager.setCurrentFunction, and gets or sets values through android.os.SystemProperties.
 * Every method catches any exception and logs it, then returns the given default or does nothing,
 * so a failure never reaches the caller.
 */
package com.jaldetor.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = ReflectUtil.class.getSimpleName();
    private static final boolean DEBUG = true;

    public static String getBuildProperty(String key, String defaultValue) {
        if (DEBUG) Log.d(TAG, "getBuildProperty() key=" + key + " defaultValue=" + defaultValue);
        // The result starts as the default and is replaced only by a non-null field value. A
        // missing field, a non-String field (ClassCastException) or any other failure therefore
        // returns defaultValue.
        String result = defaultValue;
        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.Build");
            Field f = c.getDeclaredField(key);
            // f.get(null) reads a static field: for example key "SERIAL" reads Build.SERIAL.
            String value = (String) f.get(null);
            if (value != null) {
                result = value;
            }
        } catch (Exception e) {
            if (DEBUG) Log.w(TAG, "getBuildProperty failed " + e);
        }

        return result;
    }

    public static void setUsbFunction(Context context, String function) {
        LogUtil.log(3, DEBUG, TAG, "setUsbFunction() function=" + function);
        try {
            UsbManager usbManager = (UsbManager) context.getApplicationContext().getSystemService(Context.USB_SERVICE);
            if (usbManager != null) {
                // getMethod finds only a public setCurrentFunction(String). If it is absent or the
                // call throws, the failure is only logged, and the void return gives callers no
                // sign of success.
                Method method = usbManager.getClass().getMethod("setCurrentFunction", String.class);
                if (method != null) {
                    method.invoke(usbManager, function);
                }
            }
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "UsbManager.setCurrentFunction failed " + e);
        }
    }

    @SuppressWarnings({"UnusedCatchBlock", "SameParameterValue"})
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key, String defValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            if (systemProperties != null) {
                // get(String) is static, so it is invoked with a null receiver. A null value or
                // any exception yields defValue.
                Method get = systemProperties.getMethod("get", String.class);
                String value = null;
                if (get != null) {
                    value = (String) get.invoke(null, key);
                }
                if (value == null) {
                    value = defValue;
                }
                return value;
            }

        } catch (Exception e) {
            LogUtil.log(1, DEBUG, TAG, "SystemProperties.get failed " + e);
        }

        return defValue;
    }

    @SuppressWarnings({"UnusedCatchBlock", "SameParameterValue"})
    @SuppressLint("PrivateApi")
    public static void setSystemProperty(String key, String value) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            if (systemProperties != null) {
                Method method = systemProperties.getMethod("set", String.class, String.class);
                if (method != null) {
                    // A missing method, or an exception thrown inside set that the call wraps in
                    // InvocationTargetException, is logged and dropped.
                    method.invoke(null, key, value);
                }
            }

        } catch (Exception e) {
            LogUtil.log(1, DEBUG, TAG, "SystemProperties.set failed " + e);
        }
    }

}
