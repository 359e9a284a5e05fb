/*
 * Holds a device name together with the service UUIDs it advertises, set once through the
 * constructor and read back through two getters.
 */
package com.jaldetor.lib.remote.type;

import java.util.List;
import java.util.UUID;

public class BleAdvertisedData {

    private final String className = "BleAdvertisedData";
    private final boolean debugLogging = true;

    private final List<UUID>  serviceUuids;
    private final String deviceName;

    /**
     * Both arguments are stored as passed, null included, and returned unchanged.
     */
    public BleAdvertisedData(List<UUID> uuids, String deviceName){
        this.serviceUuids = uuids;
        this.deviceName = deviceName;
    }

    public String getName(){
        return deviceName;
    }

    public List<UUID> getServiceUuids(){
        return serviceUuids;
    }
}
