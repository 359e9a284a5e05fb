package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.TriggerMode;
import com.jaldetor.app.rfid.corner.logis.fragments.MenuMainFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.MenuSubFragment;
import com.jaldetor.lib.barcode.Scanner;
import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.RFID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

import stubs.host.Driver;

/** The settings (server, reader), the trigger modes and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final List<String> EPCS = List.of("E2000017220A01230001AAAA");

    @Rule
    public RunningApp app = new RunningApp();

    @Test
    public void serverSettingsShowStoreAndServeTheNextCall() throws Exception {
        // A stored port where no server listens; the user types the right one.
        Config.setApiServerPort(1);
        Config.save(RuntimeEnvironment.getApplication());
        app.start(List.of());

        app.click(R.id.menu_config);
        assertTrue(app.texts().containsAll(List.of("127.0.0.1", "1", "getPickingList.php", "getLocation.php",
                "setLocation.php", "chkOrder.php", "getClassifiedList.php", "setClassifiedDone.php", "getGoodscd.php")));
        // A port that is no number is stored as 0, as AConvert reads it.
        app.type(R.id.server_port, "80a");
        app.answer(true);
        app.click(R.id.menu_config);
        assertEquals("0", app.text(R.id.server_port));
        app.type(R.id.server_port, String.valueOf(app.server.port()));
        app.answer(true);
        Config.load(app.activity);
        assertEquals(app.server.port(), Config.getApiServerPort());

        app.click(R.id.menu_check);
        app.type(R.id.order_no, "ORD-1001");
        app.click(R.id.input_order_no);
        ListView rows = app.activity.findViewById(R.id.check_list);
        app.waitFor("the order's goods", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
    }

    @Test
    public void readerSettingsAreStoredPushedAndKeptOverARestart() throws Exception {
        app.start(List.of());
        app.waitFor("the reader", () -> app.activity.findViewById(R.id.action_config).isEnabled());

        app.click(R.id.action_config);
        app.type(R.id.tx_on_time, "100");
        app.type(R.id.dwell_time, "300");
        select(R.id.power_gain, RFID.Power.MAX_POWER - 20);
        select(R.id.trigger_mode, TriggerMode.Push.getCode());
        app.answer(true);

        // The blank off time keeps its stored 150; dwell is written after on and off time.
        app.waitFor("the module's registers", () -> List.of(100, 150, 300, 200).equals(registers()));

        // Started again from the launcher, the dialog shows the stored values.
        restart();
        app.click(R.id.action_config);
        assertEquals(List.of("100", "150", "300"), List.of(hint(R.id.tx_on_time), hint(R.id.tx_off_time),
                hint(R.id.dwell_time)));
        assertEquals("20.0 dBm", ((Spinner) Driver.view(app.activity, R.id.power_gain)).getSelectedItem());
        assertEquals(TriggerMode.Push.toString(),
                ((Spinner) Driver.view(app.activity, R.id.trigger_mode)).getSelectedItem());
    }

    @Test
    public void pushReadsWhileHeldToggleOnEachPress() throws Exception {
        app.start(EPCS);
        String start = app.string(R.string.action_start);
        String stop = app.string(R.string.action_stop);

        // Toggle (the default): a press starts, the next one stops.
        app.click(R.id.menu_check_tag);
        app.trigger();
        app.waitForTexts(stop);
        app.trigger();
        app.waitForTexts(start);

        app.activity.onBackPressed();
        app.click(R.id.action_config);
        select(R.id.trigger_mode, TriggerMode.Push.getCode());
        app.answer(true);

        // Push: reads while the key is held, stops when it is let go.
        app.click(R.id.menu_check_tag);
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7));
        app.waitForTexts(stop, "1");
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F7));
        app.waitForTexts(start);
    }

    @Test
    public void backReturnsAsTheScreenSaysAndLeavesFromTheMainMenu() throws Exception {
        app.start(List.of());
        back(new int[] {R.id.menu_picking}, MenuMainFragment.class);
        back(new int[] {R.id.menu_picking, R.id.menu_picking_batch}, MenuSubFragment.class);
        back(new int[] {R.id.menu_picking_individual}, MenuSubFragment.class);
        back(new int[0], MenuMainFragment.class);
        for (int menu : new int[] {R.id.menu_check, R.id.menu_check_tag, R.id.menu_load2, R.id.menu_load,
                R.id.menu_classified}) {
            back(new int[] {menu}, MenuMainFragment.class);
        }

        Reader reader = ReflectionHelpers.getField(app.activity, "mReader");
        Scanner scanner = ReflectionHelpers.getField(app.activity, "mScanner");
        HandlerThread thread = ReflectionHelpers.getField(app.activity, "threadReader");
        Set<?> links = ReflectionHelpers.getField(app.module, "links");
        Driver.press(app.activity, KeyEvent.KEYCODE_BACK);

        assertTrue(app.activity.isFinishing());
        assertFalse(reader.isConnected());
        assertNull(ReflectionHelpers.getStaticField(Reader.class, "instance"));
        assertFalse(scanner.isConnected());
        assertNull(ReflectionHelpers.getStaticField(Scanner.class, "instance"));
        assertFalse(thread.isAlive());
        app.waitFor("the module's port closed", links::isEmpty);
    }

    /** Opens these screens in turn, presses back and checks the screen it returns to. */
    private void back(int[] path, Class<?> expected) {
        for (int id : path) {
            app.click(id);
        }
        // A question the screen opens with (Load2 without groups) is closed by back first.
        while (Driver.dialog() != null) {
            Driver.press(app.activity, KeyEvent.KEYCODE_BACK);
        }
        Driver.press(app.activity, KeyEvent.KEYCODE_BACK);
        app.waitFor(expected.getSimpleName(), () -> expected == app.screen().getClass());
    }

    /** The module's tx on time, tx off time, dwell time and power (dBm x 10) of antenna port 0. */
    private List<Integer> registers() {
        return List.of(app.module.register(0x0306), app.module.register(0x0307), app.module.register(0x0705),
                app.module.register(0x0706));
    }

    private void select(int id, int position) {
        ((Spinner) Driver.view(app.activity, id)).setSelection(position);
    }

    private String hint(int id) {
        return ((EditText) Driver.view(app.activity, id)).getHint().toString();
    }

    /** Leaves the app from the main menu and starts it again from its launcher. */
    private void restart() throws Exception {
        Driver.press(app.activity, KeyEvent.KEYCODE_BACK);
        Robolectric.buildActivity(SplashActivity.class).setup();
        app.activity = Driver.launchedActivity(10000);
        app.waitFor("the reader", () -> ReflectionHelpers.getField(app.activity, "mScanner") != null);
    }
}
