package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as Android would: starts it from the manifest's launcher intent,
 * answers the permission request as a user does, and keeps Robolectric's clock (SystemClock, the
 * main looper's delayed work) moving in step with real time while the stand-ins answer on real
 * threads. Used by the start (AppStart) and by the tests.
 */
public final class Driver {
    private static final long STEP_MS = 10;
    private static final long MAX_STEP_MS = 100;

    private static long lastStep;

    private Driver() {
    }

    /** Lets about ms of time pass, idling the main looper forward in small steps. */
    public static void idle(long ms) {
        long end = System.nanoTime() + ms * 1_000_000L;
        do {
            step();
        } while (System.nanoTime() < end);
    }

    /** Lets time pass until the condition holds; false if it still fails after timeoutMs. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /**
     * Moves the clock by the real time passed since the last step (at most MAX_STEP_MS), so that
     * it keeps in step with real time even on a busy machine, where a step takes longer than
     * STEP_MS.
     */
    private static void step() {
        long now = System.nanoTime();
        long passed = lastStep == 0 ? STEP_MS : (now - lastStep) / 1_000_000L;
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, Math.min(passed, MAX_STEP_MS))));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the launcher activity named by the manifest, answers its permission request (granted
     * or denied, as a user taps it) and returns the activity that is in front once the start has
     * settled: MainActivity when granted.
     */
    public static Activity launch(boolean grant, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = start(launcher);
        Activity activity = splash.get();
        if (!waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null, timeoutMs)) {
            throw new IllegalStateException("the launcher asked for no permission");
        }
        answerPermissions(activity, grant);
        if (!grant) {
            idle(200);
            return activity;
        }
        return launchedActivity(timeoutMs);
    }

    /** Starts the activity that the one in front asks for, once it does. */
    public static Activity launchedActivity(long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission request itself shows as a started activity without a component.
        Intent[] next = new Intent[1];
        if (!waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null, timeoutMs)) {
            throw new IllegalStateException("no activity was started");
        }
        return start(next[0]).get();
    }

    /** The user's answer to the system's permission dialog. */
    public static void answerPermissions(Activity activity, boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (grant) {
                shadowOf((Application) activity.getApplicationContext()).grantPermissions(permission);
            } else {
                // Once denied, Android asks the app to explain before asking again.
                shadowOf(activity.getPackageManager())
                        .setShouldShowRequestPermissionRationale(permission, true);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A press of the key as the terminal's keypad sends it: down, then up, to the focused window. */
    public static void press(Activity activity, int keyCode) {
        tap(activity, keyCode);
        idle(STEP_MS);
    }

    /** A press with no time passing: what the app started on the down is still running after it. */
    public static void tap(Activity activity, int keyCode) {
        focused(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        focused(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The key held down for ms, then let go. */
    public static void hold(Activity activity, int keyCode, long ms) {
        focused(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(ms);
        focused(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(STEP_MS);
    }

    /** The focused window, which takes the keys: the dialog in front, else the activity's. */
    private static Window.Callback focused(Activity activity) {
        Dialog dialog = dialog();
        return dialog != null ? dialog : activity;
    }

    /** The dialog in front, or null when none shows. */
    public static Dialog dialog() {
        Dialog front = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                front = dialog;
            }
        }
        return front;
    }

    /** Answers the question in front: its OK (positive) or Cancel (negative) button. */
    public static void answer(boolean ok) {
        ((AlertDialog) dialog()).getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                .performClick();
    }

    /** Taps the row at that position of a list: a RecyclerView's, or an AdapterView's scrolled to it first. */
    public static void tapRow(View list, int position) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> rows = (AdapterView<?>) list;
            rows.setSelection(position);
            idle(100);
            rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position,
                    rows.getItemIdAtPosition(position));
        }
    }

    /**
     * The view of that id in the window in front: a dialog's, else the activity's; null if none. Of
     * several (a list's rows), the first that shows.
     */
    public static <T extends View> T view(Activity activity, int id) {
        Dialog dialog = dialog();
        T view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : shown(activity.getWindow().getDecorView(), id, activity.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(View view, int id, T first) {
        if (view.getId() == id && view.isShown()) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), id, null);
            if (found != null) {
                return found;
            }
        }
        return first;
    }

    /** The texts shown in a view tree, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
