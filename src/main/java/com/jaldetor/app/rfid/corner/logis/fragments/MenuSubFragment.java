/*
 * Sub-menu of picking modes. Each of its six buttons calls setView with its own screen id, and
 * this fragment is the click listener for all of them. Buttons are bound once in onCreateView, and
 * enableWidgets later switches some of them on or off.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.lib.diagnostics.ALog;

public class MenuSubFragment extends BaseFragment implements View.OnClickListener {
    private static final boolean INFO_LOG_ENABLED = true;
    private static final boolean ERROR_LOG_ENABLED = true;

    private Button btnPickingBatch;
    private Button btnPickingBatchWithDAS;
    private Button btnPickingBatchWithoutDAS;
    private Button btnPickingBatchWithB2BOutbound;
    private Button btnPickingBatchWithoutRemoval;
    private Button btnPickingIndividual;

    public MenuSubFragment() {
        super(MenuSubFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_sub, container, false);

        btnPickingBatch = view.findViewById(R.id.menu_picking_batch);
        btnPickingBatch.setOnClickListener(this);

        btnPickingIndividual = view.findViewById(R.id.menu_picking_individual);
        btnPickingIndividual.setOnClickListener(this);

        btnPickingBatchWithDAS = view.findViewById(R.id.menu_picking_batch_with_DAS);
        btnPickingBatchWithDAS.setOnClickListener(this);

        btnPickingBatchWithoutDAS = view.findViewById(R.id.menu_picking_batch_without_DAS);
        btnPickingBatchWithoutDAS.setOnClickListener(this);

        btnPickingBatchWithB2BOutbound = view.findViewById(R.id.menu_picking_batch_without_b2b_outbound);
        btnPickingBatchWithB2BOutbound.setOnClickListener(this);

        btnPickingBatchWithoutRemoval = view.findViewById(R.id.menu_picking_batch_without_removal);
        btnPickingBatchWithoutRemoval.setOnClickListener(this);

        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onCreateView()");

        return view;
    }

    @Override
    public void onClick(View view) {
        // Screen ids sent from this menu are 2 and 3, plus 9 to 12, one per button. setView
        // interprets them.
        switch (view.getId()) {
            case R.id.menu_picking_batch:
                setView(2);
                break;
            case R.id.menu_picking_individual:
                setView(3);
                break;
            case R.id.menu_picking_batch_with_DAS:
                setView(9);
                break;
            case R.id.menu_picking_batch_without_DAS:
                setView(10);
                break;
            case R.id.menu_picking_batch_without_b2b_outbound:
                setView(11);
                break;
            case R.id.menu_picking_batch_without_removal:
                setView(12);
                break;
        }
    }

    @Override
    public void enableWidgets(boolean enable) {
        // The null checks allow calls before onCreateView has assigned the buttons. Only the batch
        // and individual picking buttons are toggled here.
        if (btnPickingBatch != null)
            btnPickingBatch.setEnabled(enable);

        if (btnPickingIndividual != null)
            btnPickingIndividual.setEnabled(enable);
    }
}
