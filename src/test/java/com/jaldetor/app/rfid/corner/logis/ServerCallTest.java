package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Driver;
import stubs.server.WarehouseServer;

@RunWith(RobolectricTestRunner.class)
public class ServerCallTest {

    @Test
    public void customListScreenGetsListTypesAndListFromServer() throws Exception {
        WarehouseServer server = WarehouseServer.start();
        try {
            server.pointApp(RuntimeEnvironment.getApplication());
            Activity activity = Driver.launch(true, 10000);
            Driver.idle(300);

            activity.findViewById(R.id.menu_picking).performClick();
            Driver.idle(200);
            activity.findViewById(R.id.menu_picking_batch).performClick();

            // getPickingListType {pickingType: custom_list} fills the list type spinner.
            assertTrue(Driver.waitUntil(() -> {
                Spinner types = activity.findViewById(R.id.list_type);
                return types != null && types.getAdapter() != null;
            }, 5000));
            Spinner types = activity.findViewById(R.id.list_type);
            assertEquals(2, types.getAdapter().getCount());
            assertEquals("Custom list 1", types.getSelectedItem());

            // getPickingList {pickingListType: CL-0001}: A-3-5, A-3-6 and floor 1 C-4 (top and bottom).
            activity.findViewById(R.id.action_load).performClick();
            RecyclerView groups = activity.findViewById(R.id.picking_list);
            assertTrue(Driver.waitUntil(() -> groups.getAdapter().getItemCount() == 3, 5000));
        } finally {
            server.stop();
        }
    }
}
