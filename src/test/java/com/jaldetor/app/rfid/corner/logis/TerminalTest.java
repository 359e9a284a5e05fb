package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldetor.lib.rfid.Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.host.Driver;
import stubs.host.Terminal;

/** The trigger key on the terminal, through the app as it starts, to the stand-in modules. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    private static final List<String> EPCS = List.of("E2000017220A0123456789AB", "E28011606000020A4CB3A1F0");
    private Activity activity;

    private void start() throws Exception {
        activity = Driver.launch(true, 10000);
        // The reader thread gets the scanner once the reader has started.
        assertTrue(Driver.waitUntil(() -> ReflectionHelpers.getField(activity, "mScanner") != null, 20000));
    }

    @After
    public void exit() throws Exception {
        if (activity != null) {
            activity.onBackPressed();
            Driver.idle(100);
            activity.onBackPressed();
            Driver.idle(100);
        }
        Terminal.remove();
    }

    @Test
    public void triggerOnCheckTagReadsTagsInField() throws Exception {
        Terminal.present(EPCS);
        start();
        assertTrue(Reader.getReader(activity).isConnected());

        activity.findViewById(R.id.menu_check_tag).performClick();
        Driver.idle(100);
        Driver.press(activity, KeyEvent.KEYCODE_F7);

        Fragment screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
        List<String> seen = ReflectionHelpers.getField(screen, "filter");
        // The fragment keeps each EPC as BaseFragment.parseData cuts it: 20 hex digits.
        assertTrue(Driver.waitUntil(() -> {
            synchronized (seen) {
                return seen.size() == 2 && EPCS.stream().allMatch(e -> seen.contains(e.substring(0, 20)));
            }
        }, 10000));
    }

    @Test
    public void triggerOnOrderFieldDecodesBarcode() throws Exception {
        Terminal.present(List.of(), "0x03:ORD-20250101-0042");
        start();

        activity.findViewById(R.id.menu_check).performClick();
        Driver.idle(100);
        EditText order = activity.findViewById(R.id.order_no);
        order.requestFocus();
        Driver.press(activity, KeyEvent.KEYCODE_F7);

        assertTrue(Driver.waitUntil(() -> "ORD-20250101-0042".equals(order.getText().toString()), 10000));
    }
}
