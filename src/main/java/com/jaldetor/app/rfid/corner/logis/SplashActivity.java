/*
 * Shows a full-screen splash screen and, after one second, asks PermissionManager to check the
 * runtime permissions. PermissionManager reports back through onGranted, onDenied or
 * onPermanceDenied. When permission is granted, the code sets up file logging, loads Config and
 * checks the database tables, then opens MainActivity after a further delay and closes itself. A
 * denial offers a retry or exit, and a permanent denial offers the settings screen; returning from
 * there with request code 7401 runs the check again.
 */
package com.jaldetor.app.rfid.corner.logis;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.database.DbManager;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.permission.PermissionManager;

public class SplashActivity extends AppCompatActivity implements PermissionManager.OnPermissionResultListener {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final boolean I = true;
    private static final boolean E = true;

    private static final String[] REQUEST_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_PHONE_STATE
    };

    private static final int EXIT_DELAY_TIME = 800;
    private static final int SHOW_MAIN_DELAY_TIME = 800;
    private static final int SHOW_SPLASH_DELAY_TIME = 1000;
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 3000;

    private static final String MODULE_NAME = "corner_logis_rfid_app";
    private static final String LOG_PATH = "log";
    private static final int LOG_LEVEL = Integer.MIN_VALUE;

    private PermissionManager mPermManager;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The navigation bar and status bar are hidden in addition to the window's fullscreen
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }

        // Logging starts here without a path. onGranted initialises it again with LOG_PATH once
        // permissions are in place.
        ALog.initLog(MODULE_NAME, LOG_LEVEL);

        setContentView(R.layout.activity_splash);

        // The no-argument Handler uses the main looper, so both the permission check and the
        // launch of MainActivity run on the UI thread.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The manager is created only after SHOW_SPLASH_DELAY_TIME (1000 ms), so the
                // splash stays visible for at least that long before any permission prompt.
                mPermManager = new PermissionManager(SplashActivity.this, SplashActivity.this);
                mPermManager.checkSelfPermission(REQUEST_PERMISSIONS);
            }
        }, SHOW_SPLASH_DELAY_TIME);

        ALog.i(TAG, I, "INFO. onCreate()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 7400 reach the manager. The base class is called for every
        // code.
        if (requestCode == 7400) {
            mPermManager.requestPermissionsResult(permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ALog.i(TAG, I, "INFO. onRequestPermissionsResult(%d, [%s], [%s])",
                requestCode, ALog.array(permissions), ALog.array(grantResults));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 7401:
                mPermManager.checkSelfPermission(REQUEST_PERMISSIONS);
                break;
        }

        ALog.i(TAG, I, "INFO. onActivityResult()");
    }

    @Override
    public void onGranted() {
        ALog.initLog(MODULE_NAME, LOG_PATH, LOG_LEVEL);

        // Config is loaded before MainActivity starts, which reads its values when opening the
        // reader dialog.
        Config.load(this);

        DbManager db = DbManager.getInstance(this);
        // Tables are checked before moving on, so screens opened from MainActivity can rely on
        // them.
        db.checkTables();

        moveMain();

        ALog.i(TAG, I, "INFO. onGranted()");
    }

    @Override
    public void onDenied(final String[] permissions) {
        MsgBox.showQuestion(this, R.string.title_permission, R.string.msg_denied_permission, new MsgBox.OnClickListener() {
            @Override
            public void onClick() {
                // Retries with the same array that was reported as denied. Cancel closes the
                // splash without starting MainActivity.
                mPermManager.requestPermissions(permissions);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        ALog.i(TAG, I, "INFO. onDenied()");
    }

    @Override
    public void onPermanceDenied(String[] permissions) {
        MsgBox.showQuestion(this, R.string.title_permission, R.string.msg_denied_permission, new MsgBox.OnClickListener() {
            @Override
            public void onClick() {
                // Opens the permission settings instead of prompting again. Returning from there
                // arrives in onActivityResult, which re-runs the check.
                mPermManager.showPermissionSetting();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        ALog.i(TAG, I, "INFO. onPermanceDenied()");
    }

    private void moveMain() {
        // MainActivity is launched SHOW_MAIN_DELAY_TIME (800 ms) after permissions are granted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The new activity starts with these task flags, and the splash is finished so
                // back from the main menu does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, SHOW_MAIN_DELAY_TIME);
    }
}
