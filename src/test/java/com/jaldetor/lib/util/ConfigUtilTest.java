/*
 * Checks that ConfigUtil reads the UHF and barcode port, baud rate and module settings from
 * persist.option.hw properties, falling back to fixed defaults when a setting is unset or not a
 * number. Also checks that DeviceUtil accepts only four exact model names.
 */
package com.jaldetor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldetor.lib.barcode.type.ScannerModuleType;
import com.jaldetor.lib.rfid.type.ReaderModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** The terminal's settings (ConfigUtil) and the models the SDK runs on (DeviceUtil). */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    @Test
    public void settingsOverrideTheDefaultsAndBadNumbersFallBack() {
        // Unset: the terminal's defaults; no hardware option, so no modules.
        assertEquals("/dev/ttyS1", ConfigUtil.getRfidSerialPort());
        // When unset, the RFID baud rate is -1 but the scanner's is 9600, so the two settings fall
        // back differently.
        assertEquals(-1, ConfigUtil.getRfidSerialPortBaudrate());
        assertEquals("/dev/ttyS2", ConfigUtil.getScannerSerialPort());
        assertEquals(9600, ConfigUtil.getDeviceScannerSerialPortBaudrate());
        assertEquals(ReaderModuleType.NONE, ConfigUtil.getReaderModuleType());
        assertEquals(ScannerModuleType.NONE, ConfigUtil.getScannerModuleType());

        ShadowSystemProperties.override("persist.option.hw.uhf.port", "/tmp/uhf");
        // Surrounding spaces are ignored, so " 921600 " reads as 921600.
        ShadowSystemProperties.override("persist.option.hw.uhf.baudrate", " 921600 ");
        // A scanner rate that is not a number reads as the 9600 default, as the assertion below
        // shows.
        ShadowSystemProperties.override("persist.option.hw.barcode.baudrate", "fast");
        // These module values come back as the enum constants of the same names, IDRO900MI and
        // BC2D4710S, instead of NONE.
        ShadowSystemProperties.override("persist.option.hw.uhf.module", "IDRO900MI");
        ShadowSystemProperties.override("persist.option.hw.barcode.module", "BC2D4710S");
        assertEquals("/tmp/uhf", ConfigUtil.getRfidSerialPort());
        assertEquals(921600, ConfigUtil.getRfidSerialPortBaudrate());
        assertEquals(9600, ConfigUtil.getDeviceScannerSerialPortBaudrate());
        assertEquals(ReaderModuleType.IDRO900MI, ConfigUtil.getReaderModuleType());
        assertEquals(ScannerModuleType.BC2D4710S, ConfigUtil.getScannerModuleType());

        // The same bad value for the RFID rate falls back to that setting's own default, -1, not
        // to 9600.
        ShadowSystemProperties.override("persist.option.hw.uhf.baudrate", "fast");
        assertEquals(-1, ConfigUtil.getRfidSerialPortBaudrate());
    }

    @Test
    public void onlyTheSdksTerminalsAreSupported() {
        for (String model : new String[] {"a611", "a711", "a712", "a811"}) {
            ShadowBuild.setModel(model);
            assertTrue(model, DeviceUtil.supported());
        }
        // The match is exact and case-sensitive: upper-case A711 and the unlisted a710 are both
        // rejected.
        for (String model : new String[] {"A711", "a710", "Pixel"}) {
            ShadowBuild.setModel(model);
            assertFalse(model, DeviceUtil.supported());
        }
    }
}
