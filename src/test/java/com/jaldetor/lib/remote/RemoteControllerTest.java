package com.jaldetor.lib.remote;

import static org.junit.Assert.assertFalse;

import com.jaldetor.lib.remote.thread.RemoteController;
import com.jaldetor.lib.remote.type.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The controller of a remote device, as ScannerRemoteDevice and ReaderRemoteDevice start and release it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {

    @Test
    public void aControllerWhoseConnectFailedIsNotHandedOutAgain() {
        // A BLE device with no address cannot be connected.
        RemoteDevice device = new RemoteDevice(RemoteDevice.TYPE_BLE_DEVICE, "RD", null, null, null, null, null, null, RemoteDevice.STATUS_INVALID);
        RemoteController first = RemoteController.getInstance(RuntimeEnvironment.getApplication(), device, 1000);
        assertFalse(first.startController());
        first.stopController();
        first.releaseController();

        assertFalse(RemoteController.getInstance(RuntimeEnvironment.getApplication(), device, 1000).startController());
    }
}
