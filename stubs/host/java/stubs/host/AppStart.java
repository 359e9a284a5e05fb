package stubs.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.server.WarehouseServer;

/**
 * The start: runs the app the way Android starts it, under Robolectric (its host), on the
 * stand-in terminal and warehouse server. It starts the server and points the app at it, presents
 * the terminal with the tags and barcodes given, starts the launcher activity from the manifest,
 * answers the permission request as a user does and lets time pass until MainActivity shows the
 * main menu; then it does the user's steps, if any. After the start and after each step it prints
 * the texts on screen; it writes a screenshot (PNG) of the screen at the end and where a step asks.
 * Not part of the test run; run it with the README's start command. System properties:
 * <ul>
 * <li>tags: EPCs in the RFID module's field (hex, separated by commas or spaces) or a file of them</li>
 * <li>barcodes: barcodes before the imager, "symbology:text" separated by ';' (SSI code types)</li>
 * <li>deny: "true" denies the permissions once, as a new user might, before granting them</li>
 * <li>steps: the user's steps, separated by ';':
 *   click:ID (a view by its id name; ok/cancel for a question's buttons), text:ID=TEXT,
 *   select:ID=POSITION (a spinner), row:ID=POSITION (a list's row), focus:ID, trigger (the trigger
 *   key pressed and let go), hold:MS (the trigger held), key:NAME (e.g. BACK, ENTER),
 *   wait:MS, shot:NAME (a screenshot)</li>
 * <li>shots: the folder for the screenshots (default target/start)</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AppStart {
    private static final long STEP_TIME_MS = 1500;

    private Activity activity;
    private File shots;

    @Test
    public void start() throws Exception {
        shots = new File(System.getProperty("shots", "target/start"));
        shots.mkdirs();
        WarehouseServer server = WarehouseServer.start();
        server.pointApp(RuntimeEnvironment.getApplication());
        System.out.println("[start] warehouse server on " + WarehouseServer.ADDRESS + ":" + server.port());
        Terminal.present(RfidModule.given(System.getProperty("tags", "")),
                System.getProperty("barcodes", "").isEmpty() ? new String[0]
                        : System.getProperty("barcodes").split(";"));
        try {
            if (Boolean.getBoolean("deny")) {
                Activity splash = Driver.launch(false, 10000);
                print("permissions denied", splash);
                shot("permission-question", splash);
                // The user agrees to be asked again, and grants them.
                Driver.answer(true);
                Driver.idle(100);
                Driver.answerPermissions(splash, true);
                activity = Driver.launchedActivity(10000);
            } else {
                activity = Driver.launch(true, 10000);
            }
            Driver.idle(STEP_TIME_MS);
            print("started", activity);
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.isBlank()) {
                    step(step.trim());
                    print(step.trim(), activity);
                }
            }
            shot("screen", activity);
        } finally {
            Terminal.remove();
            server.stop();
        }
    }

    private void step(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.substring(id.length()).replaceFirst("^=", "");
        switch (verb) {
            case "click":
                Dialog dialog = Driver.dialog();
                if (dialog instanceof AlertDialog && (id.equals("ok") || id.equals("cancel"))) {
                    Driver.answer(id.equals("ok"));
                } else {
                    view(id).performClick();
                }
                break;
            case "text":
                ((EditText) view(id)).setText(value);
                break;
            case "focus":
                view(id).requestFocus();
                break;
            case "select":
                ((Spinner) view(id)).setSelection(Integer.parseInt(value));
                break;
            case "row":
                Driver.tapRow(view(id), Integer.parseInt(value));
                break;
            case "trigger":
                Driver.press(activity, KeyEvent.KEYCODE_F7);
                break;
            case "hold":
                Driver.hold(activity, KeyEvent.KEYCODE_F7, Long.parseLong(arg));
                break;
            case "key":
                Driver.press(activity, KeyEvent.keyCodeFromString("KEYCODE_" + arg));
                break;
            case "wait":
                Driver.idle(Long.parseLong(arg));
                return;
            case "shot":
                shot(arg, activity);
                return;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        Driver.idle(STEP_TIME_MS);
    }

    /** The view of that id name in the window in front: a dialog's, else the activity's. */
    private View view(String name) {
        View view = Driver.view(activity, activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on screen");
        }
        return view;
    }

    private static void print(String step, Activity activity) {
        System.out.println("[start] " + step + ": " + Driver.texts(activity.getWindow().getDecorView()));
        Dialog dialog = Driver.dialog();
        if (dialog != null) {
            System.out.println("[start]   dialog: " + Driver.texts(dialog.getWindow().getDecorView()));
        }
    }

    /** The activity's window, with a dialog in front of it where one shows. */
    private void shot(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = Driver.dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File(shots, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot " + file);
    }
}
