package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.host.Driver;
import stubs.server.WarehouseServer;

/** Loading by group: groups made from read tags, loaded to a location, deleted. */
@RunWith(RobolectricTestRunner.class)
public class Load2Test {
    private static final String TAG = "E2000017220A012300";

    @Rule
    public RunningApp app = new RunningApp();

    private String location(int goodsNo) throws Exception {
        return app.server.entry("goods", "goodsno", goodsNo).getString("location");
    }

    /** Starts the app and opens Load2: no group yet, the screen says so, and its button opens the group maker. */
    private void openGroupMaker(List<String> epcs, String... barcodes) throws Exception {
        app.start(epcs, barcodes);
        app.click(R.id.menu_load2);
        app.waitForTexts(app.string(R.string.load_group_nothing));
        app.click(R.id.action_close);
    }

    @Test
    public void groupsMadeFromTagsAreLoadedToScannedLocationAndDeleted() throws Exception {
        openGroupMaker(List.of(TAG + "01AAAA", TAG + "02BBBB"), "0x03:C-1-1");

        // Group 1: the goods of the tags read; Next saves it and starts group 2 with an empty list.
        String group1 = app.string(R.string.group_name) + 1;
        String group2 = app.string(R.string.group_name) + 2;
        app.trigger();
        app.waitForTexts("CM1001", "CM1002");
        app.trigger();
        app.click(R.id.action_next);
        assertFalse(app.texts().contains("CM1001"));
        app.module.setTags(List.of(TAG + "03CCCC"));
        app.trigger();
        app.waitForTexts("CM1003");
        app.trigger();
        app.click(R.id.action_save);
        Spinner groups = app.activity.findViewById(R.id.classify_type);
        assertEquals(2, groups.getCount());
        app.waitForTexts(group1, "CM1001", "CM1002");

        // Load: a tag of group 1 picks it, the location is scanned, setLocation moves its goods.
        app.click(R.id.action_load);
        app.module.setTags(List.of(TAG + "02BBBB"));
        app.trigger();
        app.waitForTexts(group1);
        app.trigger();
        app.click(R.id.action_group_input);
        app.trigger();
        app.waitFor("the scanned location", () -> "C-1-1".equals(app.text(R.id.location)));
        assertTrue("Load is enabled after the scan", Driver.view(app.activity, R.id.action_load_input).isEnabled());
        app.click(R.id.action_load_input);
        app.waitForTexts("\"" + group1 + "\"" + app.string(R.string.msg_upload_complete));
        app.answer(true);
        assertEquals("C-1-1", location(1001));
        assertEquals("C-1-1", location(1002));
        assertEquals("A-3-6", location(1003));
        app.waitForTexts(group1 + " - " + app.string(R.string.group_complete), "C-1-1");

        // Delete asks first; then Delete all asks and leaves no group.
        app.click(R.id.delete_group);
        app.waitForTexts(group1 + app.string(R.string.question_delete_group));
        app.click(R.id.action_yes);
        assertEquals(1, groups.getCount());
        app.waitForTexts(group2, "CM1003");
        app.click(R.id.delete_all_group);
        app.waitForTexts(app.string(R.string.question_delete_all_group));
        app.click(R.id.action_yes);
        assertEquals(0, groups.getCount());
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.layout_content).getVisibility());
    }

    /** Tags whose goods lookup failed are looked up again when they are read next. */
    @Test
    public void tagsOfAFailedGoodsLookupAreLookedUpOnTheNextRead() throws Exception {
        openGroupMaker(List.of(TAG + "05AAAA"));

        // The server is out of reach while the tag is read, then back on the same port.
        int port = app.server.port();
        app.server.stop();
        app.trigger();
        Driver.idle(1500);
        app.trigger();
        Driver.idle(1500);
        assertFalse(app.texts().contains("CM1005"));
        app.server = WarehouseServer.start(WarehouseServer.DEFAULT_DATA, port);
        app.trigger();
        app.waitForTexts("CM1005");
        app.trigger();
    }

    /** Load needs a chosen group and a location; a location the server refuses leaves the group unloaded. */
    @Test
    public void loadIsRefusedWithoutGroupOrLocationOrByServer() throws Exception {
        openGroupMaker(List.of(TAG + "04AAAA"));
        app.trigger();
        app.waitForTexts("CM1004");
        app.trigger();
        app.click(R.id.action_save);

        app.click(R.id.action_load);
        app.click(R.id.action_group_input);
        app.waitForTexts(app.string(R.string.err_msg_not_select_load_group));
        app.answer(true);
        Driver.<Spinner>view(app.activity, R.id.load_group).setSelection(1);
        app.click(R.id.action_group_input);
        app.click(R.id.action_load_input);
        app.waitForTexts(app.string(R.string.msg_empty_location));
        app.answer(true);
        app.type(R.id.location, "Z-9-9");
        app.click(R.id.action_load_input);
        app.waitFor("the refusal", () -> app.texts().stream().anyMatch(t -> t.contains("unknown location [Z-9-9]")));
        app.answer(true);
        assertEquals("B-1-2", location(1004));
        assertFalse(app.texts().contains("Z-9-9"));
        assertTrue(app.activity.findViewById(R.id.action_load).isEnabled());
    }
}
