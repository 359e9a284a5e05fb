/*
 * Reader callbacks, each with an empty default body, so an implementer overrides only the events
 * it handles.
 */
package com.jaldetor.lib.event;

public interface ReaderEventListener {

    default void onReaderEvent(int event, int extra1, String extra2) {

    }

    default void onReaderDeviceStateChanged(DeviceEvent state) {

    }

    default void onReaderRemoteKeyEvent(int keyCode, int action) {

    }

    default void onReaderRemoteSettingChanged(int key, Object value) {

    }
}
