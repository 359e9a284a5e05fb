/*
 * Tests batch and individual picking end to end through RunningApp. Each test starts the app with
 * given tags in the reader's field, opens screens by menu id and reads with the trigger key. It
 * then waits for texts on screen or for entries on the warehouse server. The last test covers
 * refusals, including a server swapped mid-test.
 */
package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.media.SoundPool;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldetor.app.rfid.corner.logis.adapters.PickingProductListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.PickingInfoItem;
import com.jaldetor.app.rfid.corner.logis.database.DbManager;
import com.jaldetor.app.rfid.corner.logis.fragments.MenuSubFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.host.Driver;
import stubs.server.WarehouseServer;

/** Batch and individual picking, from the main menu, on the server and RFID module stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    /**
     * A fresh rule for each test: the server is started and set in the app's settings beforehand,
     * and afterwards the app is left and app.server is stopped.
     */
    @Rule
    public RunningApp app = new RunningApp();

    /**
     * Texts under the view with that id, compared below as whole lists, so their order is part of
     * each check.
     */
    private List<String> texts(int id) {
        return Driver.texts(Driver.view(app.activity, id));
    }

    private Button button(int id) {
        return Driver.view(app.activity, id);
    }

    @Test
    public void batchPickingCompletesProductReadByTag() throws Exception {
        // Goods 1005 (1-C-4, in the list) and 1003 (A-3-6, another location) in the field.
        app.start(List.of("E2000017220A01230005AAAA", "E2000017220A01230003BBBB"));
        // The pool sits behind the activity's mSoundUtil field; marking the success sound as
        // loaded lets the shadow record the beep checked after the first read.
        SoundPool sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(app.activity, "mSoundUtil"), "mSoundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.success, true);

        app.click(R.id.menu_picking);
        app.click(R.id.menu_picking_batch);
        app.waitForTexts("Custom list 1");
        // Each location row of the fetched list gives three texts: the location and two counts.
        app.click(R.id.action_load);
        // CL-0001: floor 1 C-4 (2-C-4 top, 1-C-4 bottom) sorts before the shelves A-3-5 and A-3-6.
        app.waitFor("the locations", () -> texts(R.id.picking_list).equals(
                List.of("1층 C-4", "0/1", "0/1", "A-3-5", "0/2", "0/0", "A-3-6", "0/1", "0/0")));

        RecyclerView groups = Driver.view(app.activity, R.id.picking_list);
        // Tapping the first group fills the product list with its lower and upper layer entries.
        Driver.tapRow(groups, 0);
        app.waitFor("the products", () -> texts(R.id.product_list).equals(List.of("1층 C-4 (하단)",
                "E2000017220A01230005", "Cedar Lane", "1층 C-4 (상단)", "E2000017220A01230006", "Cedar Lane", "3")));

        RecyclerView list = Driver.view(app.activity, R.id.product_list);
        PickingProductListAdapter products = (PickingProductListAdapter) list.getAdapter();
        // The tag E2000017220A01230005AAAA begins with the EPC shown in row 0, so this read
        // selects that row and plays the success sound.
        app.trigger();
        app.waitFor("the read selecting 1005 with a beep",
                () -> products.getSelectedPosition() == 0 && shadowOf(sounds).wasResourcePlayed(R.raw.success));
        // A second press stops the read, since the trigger toggles by default.
        app.trigger();
        Driver.idle(500); // the user's pause; reads already under way land before Cancel
        assertTrue(button(R.id.action_complete).isEnabled());
        // Cancel drops the selection and disables Complete with it.
        app.click(R.id.action_cancel);
        assertFalse(products.isSelected());
        assertFalse(button(R.id.action_complete).isEnabled());

        // The same tag, read again, reselects row 0 for the completion.
        app.trigger();
        app.waitFor("the read", () -> products.getSelectedPosition() == 0);
        app.trigger();
        app.click(R.id.action_complete);
        // Until picking entry sno 4 carries flag 1, a missing entry or field throws and counts as
        // not yet.
        app.waitFor("setPickingStatus on the server", () -> {
            try {
                return "1".equals(app.server.entry("picking", "sno", 4).getString("flag"));
            } catch (Exception e) {
                return false;
            }
        });
        // In the first group the last count goes from 0/1 to 1/1.
        app.waitFor("the counts", () -> texts(R.id.picking_list).subList(0, 3).equals(List.of("1층 C-4", "0/1", "1/1")));
        PickingInfoItem done = products.getItem(0);
        assertTrue(done.isFlag());

        // Loaded again, the list comes with the server's flag; no products until a location is tapped.
        app.click(R.id.action_load);
        // Loading again clears the products and keeps the counts, since the flag now comes from
        // the server.
        app.waitFor("the list again", () -> products.getItemCount() == 0
                && texts(R.id.picking_list).subList(0, 3).equals(List.of("1층 C-4", "0/1", "1/1")));
        // With no products listed, the trigger starts no inventory.
        app.trigger();
        assertFalse(((MainActivity) app.activity).isInventory());

        // Reload, once confirmed, empties the location list and every row of TB_PICKING; the
        // trigger then still starts nothing.
        app.click(R.id.action_reload);
        app.answer(true);
        app.waitFor("the empty list", () -> groups.getAdapter().getItemCount() == 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(DbManager.getReadDatabase(), "TB_PICKING"));
        app.trigger();
        assertFalse(((MainActivity) app.activity).isInventory());
    }

    @Test
    public void individualPickingCompletesOnItsTag() throws Exception {
        app.start(List.of("E2000017220A01230004AAAA"));
        app.click(R.id.menu_picking);
        app.click(R.id.menu_picking_individual);
        // The code is typed in lower case, yet it is found and shown as CM1004 with its location
        // and EPC.
        app.type(R.id.picking_code, "cm1004");
        app.click(R.id.action_find);
        app.waitForTexts("CM1004", "B-1-2", "E2000017220A01230004", "Blue Harbor");
        assertFalse(button(R.id.action_complete).isEnabled());

        app.trigger();
        // The screen's selectItem field, read by reflection, gets its flag once its tag is read.
        app.waitFor("the tag read", () -> ((PickingInfoItem) ReflectionHelpers.getField(app.screen(), "selectItem")).isFlag());
        app.trigger();
        assertTrue(button(R.id.action_complete).isEnabled());
        // Completing clears the code, hides the details and disables Complete.
        app.click(R.id.action_complete);
        assertEquals("", app.text(R.id.picking_code));
        assertEquals(View.INVISIBLE, Driver.view(app.activity, R.id.layout_content).getVisibility());
        assertFalse(button(R.id.action_complete).isEnabled());
    }

    /** An empty code gets the app's message; an unknown code or list gets the server's. */
    @Test
    public void refusalsShowTheirMessage() throws Exception {
        app.start(List.of());
        app.click(R.id.menu_picking);
        app.click(R.id.menu_picking_individual);
        // With no code typed, the refusal uses the app's own string.
        app.click(R.id.action_find);
        app.waitForTexts(app.string(R.string.msg_enter_product_code));
        app.answer(true);
        app.type(R.id.picking_code, "CM9999");
        app.click(R.id.action_find);
        // An unknown code is refused with the server's text naming it.
        app.waitForTexts("unknown goods code [CM9999]");

        app.activity.onBackPressed();
        app.waitFor("the picking menu", () -> app.screen() instanceof MenuSubFragment);
        app.click(R.id.menu_picking_batch);
        app.waitForTexts("Custom list 1");
        // The list is closed on the server after the screen got its types: a server without it answers.
        JSONObject data = app.server.state();
        // A copy of the server data without its first picking list is served by a new server;
        // app.server is replaced so the rule's teardown stops that one.
        data.getJSONArray("pickingLists").remove(0);
        Path file = Files.createTempFile("warehouse", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes());
        WarehouseServer closed = WarehouseServer.start(file);
        closed.pointApp(app.activity);
        app.server.stop();
        app.server = closed;
        // Loading now gets the server's refusal naming CL-0001.
        app.click(R.id.action_load);
        app.waitForTexts("unknown picking list [CL-0001]");
    }
}
