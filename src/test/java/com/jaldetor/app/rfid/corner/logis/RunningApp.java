package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldetor.app.rfid.corner.logis.database.DbManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.Driver;
import stubs.host.RfidModule;
import stubs.host.Terminal;
import stubs.server.WarehouseServer;

/**
 * The app as a user runs it: the warehouse server stand-in started and set in the app's settings,
 * the terminal presented with the given tags and barcodes, the app started from its launcher; at
 * the end the user leaves it from the main menu (which releases the reader and scanner) and the
 * stand-ins stop.
 */
public class RunningApp extends ExternalResource {
    public WarehouseServer server;
    public RfidModule module;
    public Activity activity;

    @Override
    protected void before() throws Throwable {
        // A fresh install: the database singleton of an earlier test in this JVM is let go.
        DbManager.exitInstance();
        server = WarehouseServer.start();
        server.pointApp(RuntimeEnvironment.getApplication());
    }

    /** Presents the terminal with these EPCs and barcodes and starts the app, reader connected. */
    public Activity start(List<String> epcs, String... barcodes) throws Exception {
        module = Terminal.present(epcs, barcodes);
        activity = Driver.launch(true, 10000);
        // The reader thread gets the scanner once the reader has started.
        assertTrue(Driver.waitUntil(() -> ReflectionHelpers.getField(activity, "mScanner") != null, 20000));
        return activity;
    }

    @Override
    protected void after() {
        try {
            if (activity != null) {
                while (Driver.dialog() != null) {
                    Driver.dialog().dismiss();
                }
                ((MainActivity) activity).showView(0);
                Driver.idle(100);
                activity.onBackPressed();
                Driver.idle(100);
            }
            Terminal.remove();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
        }
    }

    /** Taps the view of that id in the window in front, and lets the app answer. */
    public void click(int id) {
        View view = Driver.view(activity, id);
        assertNotNull("no view " + id + " on screen", view);
        view.performClick();
        Driver.idle(300);
    }

    public void type(int id, String text) {
        ((TextView) Driver.view(activity, id)).setText(text);
    }

    /** The trigger key pressed and let go. */
    public void trigger() {
        Driver.press(activity, KeyEvent.KEYCODE_F7);
    }

    /** Answers the question in front: OK or Cancel. */
    public void answer(boolean ok) {
        Driver.answer(ok);
        Driver.idle(300);
    }

    /** The texts of the window in front (the dialog's when one shows). */
    public List<String> texts() {
        return Driver.texts(Driver.dialog() != null ? Driver.dialog().getWindow().getDecorView()
                : activity.getWindow().getDecorView());
    }

    public String string(int id) {
        return activity.getString(id);
    }

    public String text(int id) {
        return ((TextView) Driver.view(activity, id)).getText().toString();
    }

    /** The screen in front. */
    public Fragment screen() {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public void waitFor(String what, BooleanSupplier condition) {
        assertTrue("waited for " + what + "; on screen " + texts(), Driver.waitUntil(condition, 10000));
    }

    /** Waits until all these texts show in the window in front. */
    public void waitForTexts(String... texts) {
        waitFor(Arrays.toString(texts), () -> texts().containsAll(Arrays.asList(texts)));
    }
}
