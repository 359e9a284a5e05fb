/*
 * Keeps RFID transmit settings (on time, off time, RF power, antenna port number and antenna
 * dwell) as ints in a SharedPreferences file opened with MODE_MULTI_PROCESS. The constructor runs
 * first: it reconciles the stored port number with DeviceInfo.getVcomModeOrdinal(), writes every
 * key back so each one exists afterwards, and picks the dwell based on whether the port number
 * changed. It then commits all of these in one batch. Getters read a key with its default and log
 * it; setters write through the one editor held for the object's lifetime and commit on every
 * call.
 */
package com.jaldetor.lib.rfid.type;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.util.LogUtil;

public class VirtualOemSettings {

    private static final String PrefsName = "virtual_oem_setting";
    private static final String KeyTxOnTime = "tx_on_time";
    private static final String KeyTxOffTime = "tx_off_time";
    private static final String KeyAntPortNum = "ant_portnum";
    private static final String KeyAntRfPower = "ant_rfpower";
    private static final String KeyAntDwell = "ant_dwell";

    private static final int DefaultTxOnTime = 400;
    private static final int DefaultTxOffTime = 0;
    private static final int DefaultAntPortNum = 1;
    private static final int DefaultRfPower = 30;
    private static final int DefaultDwell = 200;

    private final String tag = "VirtualOemSetting";
    private final boolean enabled = true;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    /**
     * Dwell the constructor stores when the port number is above zero and either changed or has no
     * stored dwell yet; getAntennaDwell falls back to DefaultDwell instead.
     */
    private static final int DwellFallback = 50;


    public VirtualOemSettings(Context context) throws NullPointerException {
        try {
            prefs = context.getSharedPreferences(PrefsName, Context.MODE_MULTI_PROCESS);

            editor = prefs.edit();

            // The device value always wins: a different stored port number is replaced and flagged
            // as changed, and that flag later discards any stored dwell.
            int antPortnumLogic = DeviceInfo.getVcomModeOrdinal();
            int antPortnumLoaded = 0;
            boolean changedAntPortnum = false;

            antPortnumLoaded = prefs.getInt(KeyAntPortNum, DefaultAntPortNum);
            if(antPortnumLogic != antPortnumLoaded) {
                antPortnumLoaded = antPortnumLogic;
                changedAntPortnum = true;
            }

            editor.putInt(KeyAntPortNum, antPortnumLoaded);
            // A key absent before this point is written with its default, so the matching getter
            // then returns that default.
            editor.putInt(KeyTxOnTime, prefs.getInt(KeyTxOnTime, DefaultTxOnTime));
            editor.putInt(KeyTxOffTime, prefs.getInt(KeyTxOffTime, DefaultTxOffTime));
            editor.putInt(KeyAntRfPower, prefs.getInt(KeyAntRfPower, DefaultRfPower));


            // Example: stored port 1 and device port 2 is a change with 2 > 0, so dwell becomes 50
            // whatever was stored; stored and device port both 0 is no change, so the stored dwell
            // is kept, or 200 if none was stored.
            int defaultDwell = DwellFallback;
            if(changedAntPortnum) {
                // Port 수가 바뀌었으니, 기본 값을 사용.
                if(antPortnumLoaded <= 0) {
                    defaultDwell = DefaultDwell;
                }
            } else {
                // Port 수가 안 바뀌었으니, 기존 값을 읽어서 사용.

                if(antPortnumLoaded <= 0) {
                    defaultDwell = DefaultDwell;
                }
                defaultDwell = prefs.getInt(KeyAntDwell, defaultDwell);

            }

            editor.putInt(KeyAntDwell, defaultDwell);
            // commit() writes synchronously, so once the constructor returns the getters find all
            // five keys in place.
            editor.commit();

        } catch(NullPointerException e) {
            // A null context surfaces here; only the message of the original exception is carried
            // into the rethrown one.
            throw new NullPointerException(e.getMessage());
        }
    }



    /* Tx Timing */

    /**
     * @brief 최대 전송 시간 값을 가져옵니다.
     * @return 시간 값
     */
    public int getAntennaDwell() {
        // The default of 200 matters only if the key is absent, since the constructor writes this
        // key.
        int value = prefs.getInt( KeyAntDwell, DefaultDwell );
        LogUtil.log(3, true, tag, "getAntennaDwell() dwell=" + value);
        return value;
    }

    /**
     * @brief 최대 전송 시간 값을 설정합니다.
     */
    public void setAntennaDwell(int dwell) {
        LogUtil.log(3, true, tag, "setAntennaDwell() dwell=" + dwell);
        // Each setter commits synchronously before returning, and the getters read the same prefs
        // object, so they see the new value.
        editor.putInt(KeyAntDwell, dwell);
        editor.commit();
    }

    /* Tx RF Power */

    /**
     * @brief 전송 RF 출력 값을 가져옵니다.
     */
    public int getAntennaRfPower() {
        int rfPower = prefs.getInt( KeyAntRfPower, DefaultRfPower );
        LogUtil.log(3, true, tag, "getAntennaRfPower() rfPower=" + rfPower);
        return rfPower;
    }

    /**
     * @brief 전송 RF 출력 값을 변경합니다.
     */
    public void setAntennaRfPower(int rfPower) {
        LogUtil.log(3, true, tag, "setAntennaRfPower() rfPower="+ rfPower);
        editor.putInt(KeyAntRfPower, rfPower);
        editor.commit();
    }

    public int getTxOffTime() {
        int time = prefs.getInt(KeyTxOffTime, DefaultTxOffTime);
        LogUtil.log(3, true, tag, "getTxOffTime() time=" + time);
        return time;
    }

    public void setTxOffTime( int time ) {
        LogUtil.log(3, true, tag, "setTxOffTime() time=" + time);
        editor.putInt(KeyTxOffTime, time);
        editor.commit();
    }



    public int getTxOnTime() {
        int time = prefs.getInt(KeyTxOnTime, DefaultTxOnTime);
        LogUtil.log(3, true, tag, "getTxOnTime() time=" + time);
        return time;
    }

    public void setTxOnTime( int time ) {
        LogUtil.log(3, true, tag, "setTxOnTime() time=" + time);
        editor.putInt(KeyTxOnTime, time);
        editor.commit();
    }


}
