/*
 * Tests how the app starts. Launched, it opens the main menu with its entries and a version text.
 * The splash screen, when its permission request comes back empty, starts nothing until the
 * permissions are granted.
 */
package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.host.Driver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsMainMenuWithVersion() throws Exception {
        Activity activity = Driver.launch(true, 10000);

        assertEquals(MainActivity.class, activity.getClass());
        String picking = activity.getString(R.string.menu_picking);
        // The menu fills after launch, so its texts are awaited before they are read once.
        assertTrue(Driver.waitUntil(() -> Driver.texts(activity.findViewById(R.id.main_container)).contains(picking), 10000));
        List<String> texts = Driver.texts(activity.findViewById(R.id.main_container));
        assertTrue(texts.contains(activity.getString(R.string.menu_classified)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("1.1.1.617")));
    }

    @Test
    public void interruptedPermissionRequestStartsNothingUntilAnswered() throws Exception {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash asks for permissions by itself; the request is awaited before it is answered.
        assertTrue(Driver.waitUntil(() -> shadowOf(splash).getLastRequestedPermission() != null, 10000));

        // The system hands back empty arrays when the request is interrupted.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Longer than the splash waits before it would start the main screen.
        Driver.idle(1500);
        Intent started;
        // Every start queued meanwhile must name no component, so no screen was started by class.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }

        // Once granted, the permissions let the splash start the main screen.
        Driver.answerPermissions(splash, true);
        assertEquals(MainActivity.class, Driver.launchedActivity(10000).getClass());
    }
}
