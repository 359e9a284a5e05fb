/*
 * Drives the check screens through RunningApp on Robolectric: each test starts the app with the
 * tags the module reports and the barcodes the imager decodes in turn, then clicks and triggers as
 * a user would. It asserts on the shown counts, list sizes and the server's order entries.
 * Order-check tests load an order, read with readTags and compare counts() as total, matched and
 * excepted.
 */
package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Driver;

/** The check screens: tag check (main menu, Check Tag) and order check with delivery (Check). */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
    /**
     * Prefix of a goods tag; the four digits after it are the goods number, so TAG + "0006AAAA" is
     * goods 1006.
     */
    private static final String TAG = "E2000017220A0123";
    /**
     * A tag of no goods, so it adds no row to the expected ten.
     */
    private static final String FOREIGN = "E28011606000020A4CB3A1F0";

    @Rule
    public RunningApp app = new RunningApp();

    @Test
    public void tagCheckListsGoodsOfDistinctTagsRead() throws Exception {
        // Goods 1001-1010, 1001 twice, and a tag of no goods: a batch of ten, then the rest.
        List<String> epcs = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            epcs.add(TAG + String.format("%04d", i) + "AAAA");
        }
        // Same goods number as the first tag with another suffix, so twelve reads are expected to
        // give ten rows: 1001 once and the foreign tag left out.
        epcs.add(TAG + "0001BBBB");
        epcs.add(FOREIGN);
        app.start(epcs);
        app.click(R.id.menu_check_tag);

        app.trigger();
        // The count, the tag shown by its prefix and goods number, and the goods code and name
        // appear while the read runs and the button offers Stop.
        app.waitForTexts("10", TAG + "0001", "CM1001", "Northwind", app.string(R.string.action_stop));
        app.click(R.id.action_inventory);
        app.waitForTexts(app.string(R.string.action_start));
        assertEquals(10, ((ListView) app.activity.findViewById(R.id.tag_list)).getCount());

        // Clear empties the list, so the count drops to 0.
        app.click(R.id.action_clear);
        assertEquals("0", app.text(R.id.count));
    }

    @Test
    public void orderCheckMatchesReadsAndSendsDeliveryCode() throws Exception {
        // ORD-1004: goods 1001, 1002 (tagged) and 1011 (no tag); 1009 is not in it.
        app.start(List.of(TAG + "0001AAAA", TAG + "0002AAAA", TAG + "0009AAAA"), "0x03:ORD-1004", "0x03:DLV-7788");
        app.click(R.id.menu_check);
        app.activity.findViewById(R.id.order_no).requestFocus();
        app.trigger();
        app.waitFor("the order", () -> app.text(R.id.count_total).equals("3"));
        assertEquals("ORD-1004", app.text(R.id.order_no));

        // Goods 1001 and 1002 match; 1009 is excepted because ORD-1004 does not hold it.
        readTags(2, 1);
        app.click(R.id.action_reset);
        // Reset keeps the order's total of 3 but zeroes matched and excepted.
        assertEquals(List.of("3", "0", "0"), counts());
        readTags(2, 1);

        // Confirming the delete drops the excepted row, giving 3, 2, 0.
        app.click(R.id.delete_item);
        app.answer(true);
        assertEquals(List.of("3", "2", "0"), counts());
        // Tapping row 2 raises matched from 2 to 3; Cancel lowers it again, and Result is disabled
        // at 2 of 3 and enabled at 3 of 3.
        tapRow(2);
        assertEquals("3", app.text(R.id.count_match));
        app.click(R.id.cancel_action);
        assertEquals("2", app.text(R.id.count_match));
        assertFalse(app.activity.findViewById(R.id.result).isEnabled());
        tapRow(2);
        assertTrue(app.activity.findViewById(R.id.result).isEnabled());

        app.click(R.id.result);
        app.click(R.id.action_input);
        // Input with no decoded code only warns.
        app.waitForTexts(app.string(R.string.msg_empty_delivery_code));
        app.answer(true);
        app.trigger();
        app.waitForTexts("DLV-7788");
        assertTrue(Driver.view(app.activity, R.id.action_input).isEnabled());
        app.click(R.id.action_input);
        app.waitForTexts(app.string(R.string.msg_update_delivery));
        app.answer(true);

        // After the update the screen empties for the next order.
        assertEquals(List.of("0", "0", "0"), counts());
        assertEquals("", app.text(R.id.order_no));
        assertEquals("DLV-7788", app.server.entry("orders", "ordno", "ORD-1004").getString("deliverycode"));
    }

    @Test
    public void orderNumberTypedOnKeypadOrEmptyGetsItsAnswer() throws Exception {
        app.start(List.of());
        app.click(R.id.menu_check);
        app.click(R.id.input_order_no);
        app.waitForTexts(app.string(R.string.msg_enter_order_no));
        app.answer(true);

        app.activity.findViewById(R.id.order_no).requestFocus();
        // The keys 9, 9, delete, 7 leave "97" in the field, which the server refuses as unknown.
        for (int key : new int[] {KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_7}) {
            Driver.press(app.activity, key);
        }
        app.click(R.id.input_order_no);
        app.waitForTexts("97", "unknown order [97]");
    }

    @Test
    public void triggerInDeliveryDialogStopsRunningDecode() throws Exception {
        checkOrder1003();
        app.click(R.id.result);

        // A second press while the decode runs (it takes the imager a moment) stops it.
        Driver.tap(app.activity, KeyEvent.KEYCODE_F7);
        Driver.tap(app.activity, KeyEvent.KEYCODE_F7);
        assertFalse(((MainActivity) app.activity).isDecoding());
        assertTrue(Driver.view(app.activity, R.id.action_input).isEnabled());
    }

    @Test
    public void deliveryCodeGoesToTheOrderThatWasChecked() throws Exception {
        checkOrder1003();

        // Another order number typed but not loaded.
        app.type(R.id.order_no, "ORD-1002");
        app.click(R.id.result);
        app.trigger();
        app.waitForTexts("DLV-1");
        app.click(R.id.action_input);
        app.waitForTexts(app.string(R.string.msg_update_delivery));
        app.answer(true);

        // The code goes to ORD-1003, the order that was loaded, not the number left typed in the
        // field.
        assertEquals("DLV-1", app.server.entry("orders", "ordno", "ORD-1003").getString("deliverycode"));
        assertEquals("", app.server.entry("orders", "ordno", "ORD-1002").getString("deliverycode"));
    }

    /** ORD-1003 (goods 1006) typed, loaded and its one tag read; the imager then decodes DLV-1. */
    private void checkOrder1003() throws Exception {
        app.start(List.of(TAG + "0006AAAA"), "0x03:DLV-1");
        app.click(R.id.menu_check);
        app.type(R.id.order_no, "ORD-1003");
        app.click(R.id.input_order_no);
        app.waitFor("the order", () -> app.text(R.id.count_total).equals("1"));
        readTags(1, 0);
    }

    /** The trigger starts and stops a read on the order check; the counts of matched and excepted. */
    private void readTags(int matched, int excepted) {
        app.trigger();
        // Waits until the counts read as the order's total, read live from the screen, and the
        // given matched and excepted numbers.
        app.waitFor("the reads", () -> counts().equals(List.of(app.text(R.id.count_total), "" + matched, "" + excepted)));
        app.trigger();
    }

    /** The user scrolls to the row and taps it. */
    private void tapRow(int position) {
        Driver.tapRow(app.activity.findViewById(R.id.check_list), position);
        // Gives the list 100 ms to apply the tap before the caller checks the counts.
        Driver.idle(100);
    }

    private List<String> counts() {
        return List.of(app.text(R.id.count_total), app.text(R.id.count_match), app.text(R.id.count_except));
    }
}
