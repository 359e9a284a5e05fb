/*
 * Turns remote packets into Android messages for per-module handlers. handleRemoteData decodes a
 * packet's payload into RemoteData and, when its event flag is 1, passes a RemoteEvent to
 * handleRemoteEvent, which picks the handler by module id and the message code by event type and
 * setting type. Handlers live in a map keyed by module id and can be swapped or removed through
 * registerHandler. Non-event payloads are only logged.
 */
package com.jaldetor.lib.remote.handler;

import android.os.Handler;
import android.os.Message;

import com.jaldetor.lib.remote.type.Module;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteData;
import com.jaldetor.lib.remote.type.RemoteEvent;
import com.jaldetor.lib.rfid.type.RFID;
import com.jaldetor.lib.util.LogUtil;

import java.util.HashMap;

public class RemoteDataHandler {

    private final static String TAG = "RemoteDataHandler";
    private final static boolean DEBUG = true;

    /**
     * Maps module id to the handler that receives its messages; module 7 events are sent through
     * the entries for modules 0 and 1.
     */
    private final HashMap<Integer, Handler> handlers;

    public RemoteDataHandler(int module, Handler handler) {
        handlers = new HashMap<Integer, Handler>();
        handlers.put(module, handler);
    }

    /**
     * A null handler removes the module's entry, so later events for that module are dropped
     * without a message.
     */
    public void registerHandler(int module, Handler handler) {
        if (handler != null) {
            handlers.put(module, handler);
        }
        else {
            handlers.remove(module);
        }
    }

    /**
     * Returns false only for a module Module.isValid rejects; every handled, ignored or unrouted
     * event returns true.
     */
    private boolean handleRemoteEvent(RemoteEvent event, int keyAction) {
        LogUtil.log(3, DEBUG, TAG, "handleRemoteEvent() event=" + event.toString());

        int module = event.getModule();
        int type = event.getEventType();
        int id = event.getId();
        Handler handler;

        Message msg;

        // Accept it if the module of event is supported.
        if (!Module.isValid(module)) {
            LogUtil.log(0, DEBUG, TAG, "Invalid or unsupported module id! --> " + module);
            return false;
        }

        // For module 0, type 0 is only logged, type 2 sends the key action and code as arg1 and
        // arg2, type 3 forwards setting 10 as a Boolean, and any other type sends the data string
        // with the event id as arg1.
        if (module == 0) {

            handler = handlers.get(module);
            if (handler != null) {
                if (type == 0) {
                    LogUtil.log(3, DEBUG, TAG, "handleRemoteEvent() device state.");
                }
                else if (type == 2) {
                    msg = handler.obtainMessage(Msg.BARCODE_EVENT_DEVICE_KEY_EVENT, event.getKeyAction(), event.getKeyCode());
                    msg.sendToTarget();
                }
                else if (type == 3) {
                    int settingType = event.getSettingType();
                    byte[] settingValue = event.getSettingValue();

                    // A setting type of -1 or a missing value means there is nothing to forward.
                    if ((settingType == -1) || (settingValue == null)) {
                        return true;
                    }

                    switch (settingType) {
                    case 10:
                        // Any nonzero first byte becomes true.
                        msg = handler.obtainMessage(Msg.BARCODE_EVENT_DEVICE_SETTING, settingType, 0, settingValue[0] == 0 ? false : true);
                        msg.sendToTarget();
                        break;
                    default:
                        break;
                    }
                }
                else
                {
                    msg = handler.obtainMessage(Msg.BARCODE_EVENT_DEVICE_DATA, id, 0, event.getDataString());
                    msg.sendToTarget();
                }
            }
        }
        else if (module == 7) {

            // Module 7 state events go to both the module 0 and module 1 handlers, each only if
            // registered; other event types from module 7 are ignored.
            handler = handlers.get(0);
            if (handler != null) {
                if (type == 0) {
                    msg = handler.obtainMessage(Msg.BARCODE_EVENT_DEVICE_STATE, event.getState());
                    msg.sendToTarget();
                }
            }

            handler = handlers.get(1);
            if (handler != null) {
                if (type == 0) {

                    msg = handler.obtainMessage(Msg.RFID_EVENT_DEVICE_STATE, event.getState());
                    msg.sendToTarget();
                }
            }
        }
        else if (module == 1) {
            // Module 1 follows the same pattern as module 0, with settings 20 and 21 and the data
            // text chosen by the event id.
            handler = handlers.get(module);
            if (handler != null) {
                if (type == 0) {
                    LogUtil.log(3, DEBUG, TAG, "handleRemoteEvent() device state.");
                    return true;
                }
                else if (type == 2) {
                    msg = handler.obtainMessage(Msg.RFID_EVENT_DEVICE_KEY_EVENT, event.getKeyAction(), event.getKeyCode());
                    msg.sendToTarget();
                }
                else if (type == 3) {
                    int type2 = event.getSettingType();
                    byte[] data = event.getSettingValue();;

                    if ((type2 == -1) || (data == null)) {
                        return true;
                    }

                    switch (type2) {
                    case 20:
                        msg = handler.obtainMessage(Msg.RFID_EVENT_DEVICE_SETTING, type2, 0, data[0] == 0 ? false : true);
                        msg.sendToTarget();
                        break;
                    case 21:
                        // Power is forwarded only in the range 5 to RFID.Power.MAX_POWER; because
                        // a Java byte is signed, a raw value of 200 reads as -56 and is dropped as
                        // well.
                        if ((data[0] < 5)||(data[0] > RFID.Power.MAX_POWER)) {
                            break;
                        }

                        msg = handler.obtainMessage(Msg.RFID_EVENT_DEVICE_SETTING, event.getSettingType(), 0, (int) data[0]);
                        msg.sendToTarget();
                        break;
                    default:
                        break;
                    }
                }
                else
                {
                    String data;
                    // Only event id 1 uses the caller's keyAction, building the text through
                    // getDataText.
                    if (id == 1) {
                        data = event.getDataText(keyAction);
                    }
                    else {
                        data = event.getDataString();
                    }

                    // arg1 carries the event id and arg2 the event result.
                    msg = handler.obtainMessage(Msg.RFID_EVENT_DEVICE_DATA, id, event.getResult(), data);
                    msg.sendToTarget();
                }
            }
        }
        else {
            LogUtil.log(0, DEBUG, TAG, "Invalid or unsupported module id! --> " + module);
        }

        return true;
    }

    /**
     * keyAction is passed through to handleRemoteEvent and matters only for module 1 data events
     * with id 1.
     */
    public boolean handleRemoteData(Packet packet, int keyAction) {
        if (packet == null) {
            LogUtil.log(0, DEBUG, TAG, "handleRemoteData() null packet!");
            return false;
        }

        LogUtil.log(3, DEBUG, TAG, "handleRemoteData() packet=" + packet.toString());

        // Parse remote data if the stream has meaning.
        RemoteData remoteData = RemoteData.fromBytes(packet.getData());
        if (remoteData == null) {
            LogUtil.log(0, DEBUG, TAG, "Null remote data!");
            return false;
        }

        if (remoteData.getEventFlag() == 1) {
            // The boolean returned by handleRemoteEvent is not used.
            handleRemoteEvent(new RemoteEvent(remoteData), keyAction);
        }
        else {

            // Transparent or loop back
            LogUtil.log(3, DEBUG, TAG, "Transparent data from module or loopback!");
        }

        // Returns false on every path, whether or not an event was dispatched.
        return false;
    }
}
