package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.host.Driver;

/** Loading a trolly: a location and a trolly code, scanned or typed, sent with setLocation. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    @Rule
    public RunningApp app = new RunningApp();

    private String trollyLocation(String code) throws Exception {
        return app.server.entry("trollies", "trollycode", code).getString("location");
    }

    @Test
    public void scannedLocationAndTrollyAreSent() throws Exception {
        app.start(List.of(), "0x03:B-1-2", "0x03:TR-01");
        app.click(R.id.menu_load);
        app.trigger();
        app.waitFor("the trolly dialog", () -> "B-1-2".equals(app.text(R.id.location_no))
                && Driver.dialog() != null && Driver.view(app.activity, R.id.trolly) != null);
        app.trigger();
        app.waitForTexts(app.string(R.string.msg_upload_complete));
        assertEquals("B-1-2", trollyLocation("TR-01"));
        assertEquals("B-1-2", app.server.entry("goods", "goodsno", 1007).getString("location"));
        app.answer(true);
        assertEquals("", app.text(R.id.location_no));
    }

    /** Typed codes: keys reach the location field; an empty or unknown trolly code is refused. */
    @Test
    public void typedCodesAreCheckedBeforeAndBySetLocation() throws Exception {
        app.start(List.of());
        app.click(R.id.menu_load);
        Driver.press(app.activity, KeyEvent.KEYCODE_C);
        assertEquals("c", app.text(R.id.location_no));
        app.type(R.id.location_no, "C-1-1");

        app.click(R.id.input_location_no);
        app.click(R.id.action_input);
        app.waitForTexts(app.string(R.string.msg_empty_trolly_code));
        app.answer(true);
        app.type(R.id.trolly, "TR-09");
        app.click(R.id.action_input);
        app.waitForTexts("unknown trolly [TR-09]");
        app.answer(true);
        assertEquals("", trollyLocation("TR-02"));

        app.click(R.id.input_location_no);
        app.type(R.id.trolly, "TR-02");
        app.click(R.id.action_input);
        app.waitForTexts(app.string(R.string.msg_upload_complete));
        assertEquals("C-1-1", trollyLocation("TR-02"));
    }

    /** In toggle mode a second trigger press in the trolly dialog stops the decode it started. */
    @Test
    public void secondTriggerInTrollyDialogStopsDecoding() throws Exception {
        app.start(List.of());
        app.click(R.id.menu_load);
        app.click(R.id.input_location_no);
        MainActivity main = (MainActivity) app.activity;
        // No time passes between the presses, so the decode (it takes the imager a moment) still runs.
        Driver.tap(app.activity, KeyEvent.KEYCODE_F7);
        assertTrue(main.isDecoding());
        Driver.tap(app.activity, KeyEvent.KEYCODE_F7);
        assertFalse(main.isDecoding());
    }
}
