/*
 * Checks how the two hardware option properties choose the barcode scanner and RFID reader module
 * names, using Robolectric's system property overrides. Each case sets the option and reads the
 * name back. Once the option is empty, the separate module property supplies the name instead.
 */
package com.jaldetor.lib.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The terminal's hardware option properties, as the reader and the scanner are chosen by them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void barcodeOptionNamesTheScannerModule() {
        // Single letters map to a module name, and A and C share one. An unknown letter or a
        // two-letter value gives NONE.
        String[][] cases = {
                {"X", "NONE"}, {"A", "BC1D955M"}, {"C", "BC1D955M"}, {"B", "BC2D4710M"}, {"AB", "NONE"},
        };
        for (String[] c : cases) {
            ShadowSystemProperties.override("ro.option.hw.barcode", c[0]);
            // The input is also the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], DeviceInfo.getScannerModuleType());
        }

        // Empty: the module setting decides.
        ShadowSystemProperties.override("ro.option.hw.barcode", "");
        ShadowSystemProperties.override("persist.option.hw.barcode.module", "BC2D4710S");
        assertEquals("BC2D4710S", DeviceInfo.getScannerModuleType());
    }

    @Test
    public void uhfOptionNamesTheReaderAndItsRegion() {
        // Reader letter, model letter (A), frequency code.
        String[][] cases = {
                {"AAA", "IDRO900MI-FCC"}, {"BAB", "A211-ETSI"}, {"CAC", "A212-JAPAN1W"},
                {"AAD", "IDRO900MI-JAPAN250MW"}, {"AAE", "IDRO900MI-CHINA"},
                {"AAZ", "IDRO900MI"}, {"AAAB", "IDRO900MI"},
                {"AA", "NONE"}, {"XAA", "NONE"}, {"ABA", "NONE"}, {"DAA", "NONE"},
        };
        // Case "AAZ" shows that an unknown frequency code keeps the reader name with no region
        // suffix. A short value, a model letter other than A, or the reader letter D gives NONE.
        for (String[] c : cases) {
            ShadowSystemProperties.override("ro.option.hw.uhf", c[0]);
            assertEquals(c[0], c[1], DeviceInfo.getRfidModuleType());
        }

        // Empty: the module setting decides.
        ShadowSystemProperties.override("ro.option.hw.uhf", "");
        ShadowSystemProperties.override("persist.option.hw.uhf.module", "A211");
        assertEquals("A211", DeviceInfo.getRfidModuleType());
    }
}
