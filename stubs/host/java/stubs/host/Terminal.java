package stubs.host;

import android.os.Build;

import com.zebra.adc.decoder.BarCodeReader;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Stand-in for the terminal itself, presented inside the Robolectric sandbox before the app
 * starts: an a711 with the RFID module IDRO900MI (FCC) on its UHF port and the SE4710 imager on
 * its decoder interface (BC2D4710S), told to the SDK through the Build fields and system
 * properties it reads. The RFID module is the RfidModule stand-in, listening on a socket in a
 * temporary folder that the UHF port setting names; the imager is the decoder SDK stand-in
 * (BarCodeReader), which is handed the barcodes given.
 */
public final class Terminal {
    public static final String MODEL = "a711";

    private static RfidModule module;
    private static Path folder;

    private Terminal() {
    }

    /**
     * Presents the terminal with these EPCs (hex) in the RFID module's field and these barcodes
     * ("symbology:text", the SSI code type as decoder.barcodes takes it) before the imager. Called
     * before the SDK's classes first read the Build fields.
     */
    public static RfidModule present(List<String> epcs, String... barcodes) throws IOException {
        remove();
        ShadowBuild.setModel(MODEL);
        // Firmware digits at 6-9, boot date from 20, as util.DeviceInfo reads them.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A711V_1100_USER_REL_20250101");
        ShadowBuild.setFingerprint("terminal/a711/a711:11/RKQ1/1100:user/release-keys");
        // RFID module A, model A, FCC. Build.HWOPTION, whose defaults ConfigUtil would use, is no
        // field here, so the module types are set too; ro.option.hw.barcode stays empty, since its
        // B would name the SE4710 on its serial interface.
        ShadowSystemProperties.override("ro.option.hw.uhf", "AAA");
        ShadowSystemProperties.override("persist.option.hw.uhf.module", "IDRO900MI");
        ShadowSystemProperties.override("persist.option.hw.barcode.module", "BC2D4710S");

        folder = Files.createTempDirectory("terminal");
        module = RfidModule.start(folder.resolve("uhf"), epcs);
        ShadowSystemProperties.override("persist.option.hw.uhf.port", folder.resolve("uhf").toString());
        ShadowSystemProperties.override("persist.option.hw.uhf.baudrate", "115200");

        for (String barcode : barcodes) {
            int colon = barcode.indexOf(':');
            BarCodeReader.present(Integer.decode(barcode.substring(0, colon)), barcode.substring(colon + 1));
        }
        return module;
    }

    /** Stops the RFID module and removes its socket. */
    public static void remove() throws IOException {
        if (module != null) {
            module.stop();
            Files.deleteIfExists(folder);
            module = null;
        }
    }
}
