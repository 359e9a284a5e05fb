// Stand-in for the imager decoder SDK (vendor code not in the tree): SWDecoderParameter, see below.
package com.zebra.adc.decoder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the imager decoder SDK's store of saved decoder parameters. The saved values are
 * kept for the life of the process (all instances share them) and applied to a reader by load().
 */
public class SWDecoderParameter {

    private static final Map<Integer, Integer> saved = new LinkedHashMap<>();

    public SWDecoderParameter() {
    }

    /**
     * Applies the saved parameters to the reader; false when none are saved.
     */
    public boolean load(BarCodeReader reader) {
        synchronized (saved) {
            if (saved.isEmpty()) {
                return false;
            }

            for (Map.Entry<Integer, Integer> entry : saved.entrySet()) {
                reader.setParameter(entry.getKey(), entry.getValue());
            }
        }

        return true;
    }

    public void save(int id, int value) {
        synchronized (saved) {
            saved.put(id, value);
        }
    }

    public void delete() {
        synchronized (saved) {
            saved.clear();
        }
    }
}
