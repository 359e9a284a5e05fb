package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.host.Driver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsMainMenuWithVersion() throws Exception {
        Activity activity = Driver.launch(true, 10000);

        assertEquals(MainActivity.class, activity.getClass());
        String picking = activity.getString(R.string.menu_picking);
        assertTrue(Driver.waitUntil(() -> Driver.texts(activity.findViewById(R.id.main_container)).contains(picking), 10000));
        List<String> texts = Driver.texts(activity.findViewById(R.id.main_container));
        assertTrue(texts.contains(activity.getString(R.string.menu_classified)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("1.1.1.617")));
    }
}
