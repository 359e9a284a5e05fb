package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jaldetor.lib.rfid.Reader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The trigger key on the terminal, through the app as it starts, to the stand-in modules. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    private static final List<String> EPCS = List.of("E2000017220A0123456789AB", "E28011606000020A4CB3A1F0");

    @Rule
    public RunningApp app = new RunningApp();

    @Test
    public void triggerOnCheckTagReadsTagsInField() throws Exception {
        app.start(EPCS);
        assertTrue(Reader.getReader(app.activity).isConnected());

        app.click(R.id.menu_check_tag);
        app.trigger();

        List<String> seen = ReflectionHelpers.getField(app.screen(), "filter");
        // The fragment keeps each EPC as BaseFragment.parseData cuts it: 20 hex digits.
        app.waitFor("the EPCs", () -> {
            synchronized (seen) {
                return seen.size() == 2 && EPCS.stream().allMatch(e -> seen.contains(e.substring(0, 20)));
            }
        });
    }

    @Test
    public void triggerOnOrderFieldDecodesBarcode() throws Exception {
        app.start(List.of(), "0x03:ORD-20250101-0042");

        app.click(R.id.menu_check);
        EditText order = app.activity.findViewById(R.id.order_no);
        order.requestFocus();
        app.trigger();

        app.waitFor("the barcode", () -> "ORD-20250101-0042".equals(order.getText().toString()));
    }
}
