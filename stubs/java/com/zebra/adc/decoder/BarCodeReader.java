// Stand-in for the imager decoder SDK (vendor code not in the tree): BarCodeReader, see below.
package com.zebra.adc.decoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the imager decoder SDK's BarCodeReader (the vendor jar and its native decoder are
 * device parts). It decodes no image: the barcodes it reports are given by the user, either with
 * present(symbology, text) or, at open(), with the system property "decoder.barcodes" holding
 * "symbology:text" entries separated by ';'. The symbology is the SSI code type (decimal or 0x hex,
 * e.g. 0x1C for QR Code). Each startDecode()/startHandsFreeDecode() takes the next barcode and
 * reports it asynchronously on the looper that called open(), as one code ID byte (or "P" and two
 * more for 2D and postal codes) followed by the text; with none given the decode ends as a timeout
 * (length 0). stopDecode() cancels a pending decode (length -1).
 */
public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    private static final int PROPERTY_VERSION = 7;
    private static final long DECODE_TIME_MS = 100;

    private static final ConcurrentLinkedQueue<Object[]> barcodes = new ConcurrentLinkedQueue<>();

    private final Handler handler;
    private final Map<Integer, Integer> parameters = new HashMap<>();
    private DecodeCallback callback;
    private Runnable pending;

    private BarCodeReader(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * Queues a barcode for the next decode.
     */
    public static void present(int symbology, String text) {
        barcodes.add(new Object[] { symbology, text });
    }

    public static BarCodeReader open(int readerId, Context context) {
        String given = System.getProperty("decoder.barcodes", "");
        System.clearProperty("decoder.barcodes");
        for (String entry : given.split(";")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                present(Integer.decode(entry.substring(0, colon).trim()), entry.substring(colon + 1));
            }
        }

        Looper looper = Looper.myLooper();
        return new BarCodeReader(looper != null ? looper : Looper.getMainLooper());
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public void startDecode() {
        decode();
    }

    public void startHandsFreeDecode(int mode) {
        decode();
    }

    public void stopDecode() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            report(0, -1, new byte[0]);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        pending = null;
        callback = null;
    }

    /**
     * Stores the value; -1 for a negative parameter number.
     */
    public int setParameter(int id, int value) {
        if (id < 0) {
            return -1;
        }

        parameters.put(id, value);
        return 0;
    }

    /**
     * The stored value, -1 when the parameter was never set.
     */
    public int getNumParameter(int id) {
        Integer value = parameters.get(id);
        return value != null ? value : -1;
    }

    public String getStrProperty(int property) {
        return property == PROPERTY_VERSION ? "BarCodeReader stand-in 1.0" : null;
    }

    public void setDefaultParameters() {
        parameters.clear();
    }

    private void decode() {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }

        Object[] barcode = barcodes.poll();
        if (barcode == null) {
            report(0, 0, new byte[0]);
            return;
        }

        int symbology = (Integer) barcode[0];
        byte[] text = ((String) barcode[1]).getBytes(Charset.defaultCharset());
        byte[] codeId = codeIdOf(symbology).getBytes();
        byte[] data = new byte[codeId.length + text.length];
        System.arraycopy(codeId, 0, data, 0, codeId.length);
        System.arraycopy(text, 0, data, codeId.length, text.length);
        report(symbology, data.length, data);
    }

    private void report(final int symbology, final int length, final byte[] data) {
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (callback != null) {
                    callback.onDecodeComplete(symbology, length, data, BarCodeReader.this);
                }
            }
        };
        // A decode takes a moment, so the result never arrives before startDecode has returned.
        handler.postDelayed(pending, DECODE_TIME_MS);
    }

    /**
     * Symbol code ID of an SSI code type: "P0x" for 2D and postal codes, one letter otherwise.
     */
    private static String codeIdOf(int symbology) {
        switch (symbology) {
            case 0x1B: return "P00";                        // Data Matrix
            case 0x1C: case 0x2C: return "P01";             // QR, Micro QR
            case 0x25: return "P02";                        // MaxiCode
            case 0x1E: case 0x1F: case 0x22: case 0x23: case 0x24: case 0x27: case 0x34: case 0x35:
                return "P03";                               // postal codes
            case 0xB7: return "P0H";                        // Han Xin
            case 0x01: case 0x13: case 0x20: return "B";    // Code 39, Code 32
            case 0x02: return "C";                          // Codabar
            case 0x03: case 0x19: case 0x21: return "D";    // Code 128, ISBT 128
            case 0x07: return "E";                          // Code 93
            case 0x06: return "F";                          // Interleaved 2 of 5
            case 0x04: case 0x05: return "G";               // Discrete 2 of 5, IATA
            case 0x0C: return "H";                          // Code 11
            case 0x0E: return "J";                          // MSI
            case 0x0F: return "K";                          // GS1-128
            case 0x15: return "M";                          // Trioptic Code 39
            case 0x30: case 0x31: case 0x32: return "R";    // GS1 DataBar
            case 0x39: return "S";                          // Matrix 2 of 5
            case 0x11: case 0x1A: case 0x28: case 0x9A: return "X";  // PDF417, MicroPDF
            case 0x2D: return "z";                          // Aztec
            default: return "A";                            // UPC/EAN and the rest
        }
    }
}
