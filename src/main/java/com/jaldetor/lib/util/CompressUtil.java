package com.jaldetor.lib.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {

    /**
     * Null returns null. The string is encoded as UTF-8 before gzip, and
     * the compressed bytes are carried as ISO-8859-1, which maps each byte to one char and back
     * without loss.
     */
    public static String compress(String str) throws Exception {

        if (str == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes(StandardCharsets.UTF_8));
        gzip.close();

        String outStr = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        out.close();

        return outStr;
    }

    /**
     * ISO-8859-1 recovers the gzip bytes exactly; the inflated bytes are decoded as UTF-8. Null
     * input throws NullPointerException, and input that is not gzip throws IOException.
     */
    public static String decompress(String str) throws IOException {

        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes(StandardCharsets.ISO_8859_1));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        BufferedInputStream buffer = new BufferedInputStream(gunzip);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        while ((len = buffer.read(data, 0, 1024)) > 0) {
            out.write(data, 0, len);
        }
        buffer.close();
        gunzip.close();
        in.close();
        out.close();

        return out.toString("UTF-8");
    }
}
