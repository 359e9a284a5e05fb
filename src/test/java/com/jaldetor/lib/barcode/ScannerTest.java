package com.jaldetor.lib.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldetor.lib.barcode.device.ScannerSE4710Device;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.event.ScannerEventListener;
import com.zebra.adc.decoder.BarCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Driver;
import stubs.host.Terminal;

/** The barcode path as the app drives it: Scanner on the SE4710 imager's decoder interface. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final List<String> reads = new ArrayList<>();
    private Scanner scanner;

    @Before
    public void getScanner() throws Exception {
        Terminal.present(List.of());
        scanner = Scanner.getScanner(RuntimeEnvironment.getApplication());
        scanner.setEventListener(new ScannerEventListener() {
            @Override
            public void onScannerEvent(BarcodeType type, String barcode) {
                reads.add(type.name() + ":" + barcode);
            }
        });
    }

    @After
    public void release() throws Exception {
        scanner.destroy();
        Terminal.remove();
    }

    @Test
    public void aDecodeLosesItsCodeIdAndMapsItsCodeType() {
        // Code ID "D", "P01" for 2D codes; Code 39 Full ASCII and EAN-13 with a 5-digit add-on
        // (a code type above 0x7F) report as their base type.
        assertEquals("CODE128:ORD-1001", decode(0x03, "ORD-1001"));
        assertEquals("QR_CODE:PX-42", decode(0x1C, "PX-42"));
        assertEquals("CODE39:CM1001", decode(0x13, "CM1001"));
        assertEquals("EAN13:978020137962", decode(0x8B, "978020137962"));
        // Macro PDF417 is PDF417 split over several symbols.
        assertEquals("PDF417:LOT-7", decode(0x28, "LOT-7"));

        // An unknown code type reports nothing, and the decode still ends.
        BarCodeReader.present(0x7E, "X");
        assertTrue(scanner.startDecode(false));
        assertTrue(Driver.waitUntil(() -> !scanner.isDecoding(), 2000));
        Driver.idle(100);
        assertEquals(5, reads.size());
    }

    @Test
    public void timeoutAndCancelEndTheDecodeWithNoRead() {
        // Nothing before the imager: the decode times out.
        assertEquals("NO_READ:", decode(-1, null));

        // Let go before the decode ends: cancelled, and the barcode is not reported.
        BarCodeReader.present(0x03, "ORD-1002");
        assertTrue(scanner.startDecode(false));
        scanner.stopDecode();
        assertFalse(scanner.isDecoding());
        Driver.idle(300);
        assertEquals(List.of("NO_READ:", "NO_READ:"), reads);
    }

    @Test
    public void aTriggerModeBarcodeIsStoredAndReportedAsConfiguration() {
        assertTrue(scanner.setConfigurationBarcode(ConfigurationCode.TRIGGER_MODE_LEVEL, "MODE-LEVEL"));
        assertEquals("MODE-LEVEL", scanner.getConfigurationBarcode(ConfigurationCode.TRIGGER_MODE_LEVEL));
        assertEquals("CONFIGURATION_CODE:MODE-LEVEL", decode(0x03, "MODE-LEVEL"));
    }

    /** The decoder interface has no aim, LED or scan-enable command, and suspend leaves its reader open. */
    @Test
    public void onTheDecoderInterfaceSerialControlsAnswerFalseAndResumeKeepsDecoding() {
        ScannerSE4710Device device = (ScannerSE4710Device) scanner.getDevice();
        assertFalse(device.controlAim(false));
        assertFalse(device.controlLed(false));
        assertFalse(device.enableScan(false));

        assertTrue(device.suspend());
        assertTrue(device.resume());
        assertEquals("CODE128:ORD-1003", decode(0x03, "ORD-1003"));
    }

    /** One trigger press over this barcode (none for a null text): what the listener gets. */
    private String decode(int codeType, String text) {
        if (text != null) {
            BarCodeReader.present(codeType, text);
        }
        int before = reads.size();
        assertTrue(scanner.startDecode(false));
        assertTrue(scanner.isDecoding());
        assertTrue(Driver.waitUntil(() -> reads.size() > before, 2000));
        assertFalse(scanner.isDecoding());
        return reads.get(before);
    }
}
