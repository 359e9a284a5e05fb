/*
 * Collects parameter name/value pairs in insertion order and serialises them into one byte array.
 * Callers add entries, then call toBytes. For each entry, toBytes writes a bracket marker chosen
 * from the length of the name's bytes, then the name bytes, then the value bytes if there are any.
 * getAt and getValueAt search the entries by name.
 */
package com.jaldetor.lib.barcode.vendor.opticon.param;

import com.jaldetor.lib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class OpticonParamValueList {
    private static final boolean VERBOSE = true;
    private static final String TAG = "OpticonParamValueList";
    private static final byte START_MARKER = '[';
    private static final byte END_MARKER = ']';

    /**
     * Duplicate names are allowed, and name lookups return the first match.
     */
    private final ArrayList<OpticonParamValue> values = new ArrayList<>();

    public OpticonParamValueList() {
    }

    public OpticonParamValueList(final OpticonParamValue value) {
        this.add(value);
    }

    public OpticonParamValueList(final OpticonParamValue[] valueArray) {
        this.add(valueArray);
    }

    public void add(final OpticonParamName name, final Object value) {
        this.values.add(new OpticonParamValue(name, value));
    }

    public void add(final OpticonParamValue value) {
        this.values.add(value);
    }

    public void add(final OpticonParamValue[] valueArray) {
        Collections.addAll(this.values, valueArray);
    }

    public void clear() {
        this.values.clear();
    }

    public OpticonParamValue get(int index) {
        return this.values.get(index);
    }

    /**
     * Returns the first entry whose name equals the argument, or null when none matches.
     */
    public OpticonParamValue getAt(final OpticonParamName name) {
        for (final OpticonParamValue item : this.values) {
            if (item.getName().equals(name)) {
                return item;
            }
        }

        return null;
    }

    public int getCount() {
        return this.values.size();
    }

    public Object getValue(int index) {
        return this.values.get(index).getValue();
    }

    /**
     * Throws NullPointerException when the name is absent, because getAt then returns null.
     */
    public Object getValueAt(final OpticonParamName name) {
        return this.getAt(name).getValue();
    }

    public byte[] toBytes() {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        for (final OpticonParamValue item : this.values) {
            final OpticonParamName name = item.getName();
            final byte[] paramBytes = name.toBytes();
            // Values must be byte arrays or null. Any other object type throws ClassCastException
            // here and aborts the whole call.
            final byte[] valueBytes = (byte[]) item.getValue();

            try {
                // A 3-byte name is preceded by '[' and a 4-byte name by ']'. Names of any other
                // length get no marker.
                switch (paramBytes.length) {
                    case 3:
                        bos.write(START_MARKER);
                        break;
                    case 4:
                        bos.write(END_MARKER);
                        break;
                }
                bos.write(paramBytes);

                // Entries built without a value, such as those from BarcodeTypeStateList,
                // contribute only their name bytes.
                if (valueBytes != null) {
                    bos.write(valueBytes);
                }
            } catch (IOException e) {
                if (VERBOSE) LogUtil.log(0, VERBOSE, TAG, "failed to write " +
                        name.toString() + " parameter name");
            }
        }
        try {
            bos.flush();
        } catch (IOException e) {
            if (VERBOSE) LogUtil.log(0, VERBOSE, TAG, "failed to flush parameter values");
            // Callers must handle the null returned from this branch.
            return null;
        }

        return bos.toByteArray();
    }
}
