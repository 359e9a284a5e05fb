/*
 * Callbacks for a save dialog: trigger key forwarding, inventory state and filter clearing, plus
 * next and save actions that each receive the ptm code with its LoadItem list.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs.interfaces;

import android.view.KeyEvent;

import com.jaldetor.app.rfid.corner.logis.data.LoadItem;

import java.util.List;

public interface DialogSaveListener {
	boolean dialogKeyDown(int keyCode, KeyEvent event);
	boolean dialogKeyUp(int keyCode, KeyEvent event);
	boolean isInventory();
	void clearFilter();

    void onNextClick(String ptmCode, List<LoadItem> loadItemList);
    void onSaveClick(String ptmCode, List<LoadItem> loadItemList);
}
