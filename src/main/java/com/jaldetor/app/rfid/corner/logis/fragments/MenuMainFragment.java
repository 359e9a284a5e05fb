/*
 * Main menu screen. It shows the app's version name and sends each menu button to a screen through
 * setView. The configuration button opens ConfigDialog instead of switching screens. Buttons are
 * looked up and bound once in onCreateView, and this fragment is their click listener.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.dialogs.ConfigDialog;
import com.jaldetor.lib.diagnostics.ALog;

public class MenuMainFragment extends BaseFragment  implements View.OnClickListener {
    private static final boolean INFO_LOG_ENABLED = true;
    private static final boolean ERROR_LOG_ENABLED = true;

    private Button btnPicking;
    private Button btnCheck;
    private Button btnCheckTag;
    private Button btnLoad2;
    private Button btnLoad;
    private Button btnClassified;
    private Button btnConfig;

    /**
     * Shows the versionName that getVersion reads from the package manager.
     */
    private TextView txtVersion;

    public MenuMainFragment() {
        super(MenuMainFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_main, container, false);

        txtVersion = view.findViewById(R.id.version);

        btnPicking = view.findViewById(R.id.menu_picking);
        btnPicking.setOnClickListener(this);

        btnCheck = view.findViewById(R.id.menu_check);
        btnCheck.setOnClickListener(this);

        btnCheckTag = view.findViewById(R.id.menu_check_tag);
        btnCheckTag.setOnClickListener(this);

        btnLoad2 = view.findViewById(R.id.menu_load2);
        btnLoad2.setOnClickListener(this);

        btnLoad = view.findViewById(R.id.menu_load);
        btnLoad.setOnClickListener(this);

        btnClassified = view.findViewById(R.id.menu_classified);
        btnClassified.setOnClickListener(this);

        btnConfig = view.findViewById(R.id.menu_config);
        btnConfig.setOnClickListener(this);

        // getVersion uses getContext, which is available here because the fragment is attached
        // while its view is created.
        txtVersion.setText(getVersion());

        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onCreateView()");

        return view;
    }

    @Override
    public void onClick(View view) {
        // The numbers passed to setView are screen ids interpreted by setView. This menu sends
        // 1 and 4 to 8.
        switch (view.getId()) {
            case R.id.menu_picking:
                setView(1);
                break;
            case R.id.menu_check:
                setView(4);
                break;
            case R.id.menu_check_tag:
                setView(8);
                break;
            case R.id.menu_load2:
                setView(5);
                break;
            case R.id.menu_load:
                setView(6);
                break;
            case R.id.menu_classified:
                setView(7);
                break;
            case R.id.menu_config:
                // Configuration opens a dialog over the current screen rather than calling
                // setView.
                ConfigDialog.show(getContext());
                break;
        }
    }

    @Override
    public void enableWidgets(boolean enable) {
        // The null checks let this run before onCreateView has found the buttons, in which case
        // nothing changes.
        if (btnPicking != null)
            btnPicking.setEnabled(enable);

        if (btnCheck != null)
            btnCheck.setEnabled(enable);

        if (btnLoad2 != null)
            btnLoad2.setEnabled(enable);

        if (btnLoad != null)
            btnLoad.setEnabled(enable);

        if (btnClassified != null)
            btnClassified.setEnabled(enable);

        if (btnConfig != null)
            btnConfig.setEnabled(enable);
    }

    /**
     * Looks up this app's own package and returns its versionName. A NameNotFoundException gives
     * an empty string, so the version label is left blank instead of failing.
     */
    private String getVersion() {
        String version = "";
        try {
            Context context = getContext();

            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        return version;
    }
}
