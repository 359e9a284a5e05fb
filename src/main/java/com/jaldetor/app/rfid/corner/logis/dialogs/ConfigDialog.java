/*
 * Shows an editable form of the API server address, port and endpoint settings held in Config,
 * filled with their current values. On OK, every field is read back into Config through its
 * setter, and the whole set is written with Config.save. Cancel closes the dialog without touching
 * Config. Everything is built and shown inside one static call, so nothing is kept between uses.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.lib.util.AConvert;

import java.util.Locale;

public class ConfigDialog {

    private static final boolean E = true;
    private static final boolean I = true;

    private static final String TAG = ConfigDialog.class.getSimpleName();

    public static void show(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because AlertDialog.Builder.setView attaches the view to the
        // dialog itself.
        View contentView = inflater.inflate(R.layout.dialog_config, null);

        final EditText edtServerAddr = (EditText) contentView.findViewById(R.id.server_addr);
        final EditText edtServerPort = (EditText) contentView.findViewById(R.id.server_port);

        final EditText edtApiGetPickingList	=(EditText)contentView.findViewById(R.id.api_get_picking_list);
        final EditText edtApiGetLocation	=(EditText)contentView.findViewById(R.id.api_get_location);
        final EditText edtApiSetLocation	=(EditText)contentView.findViewById(R.id.api_set_location);
        final EditText edtApiCheckOrder		=(EditText)contentView.findViewById(R.id.api_check_order);
        final EditText edtApiGetClassifiedList		=(EditText)contentView.findViewById(R.id.api_get_classified_list);
        final EditText edtApiSetClassifiedDone		=(EditText)contentView.findViewById(R.id.api_set_classified_done);
        final EditText edtApiGetGoodsCode		=(EditText)contentView.findViewById(R.id.api_get_goodscd);

        edtServerAddr.setText(Config.getApiServerAddress());
        // Locale.US keeps the port in ASCII digits whatever the device locale is, so the text can
        // be converted back to a number on OK.
        edtServerPort.setText(String.format(Locale.US, "%d", Config.getApiServerPort()));

        edtApiGetPickingList.setText(Config.getGetPickingList());
        edtApiGetLocation.setText(Config.getGetLocation());
        edtApiSetLocation.setText(Config.getSetLocation());
        edtApiCheckOrder.setText(Config.getCheckOrder());
        edtApiGetClassifiedList.setText(Config.getGetClassifiedList());
        edtApiSetClassifiedDone.setText(Config.getSetClassifiedDone());
        edtApiGetGoodsCode.setText(Config.getGetGoodsCode());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.config_title);
        builder.setView(contentView);
        // The anonymous listener reads the final EditText references captured above, and it runs
        // only when OK is pressed.
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Config.setApiServerAddress(edtServerAddr.getText().toString());
                // The port text goes through AConvert.toInteger. What it yields for blank or
                // non-numeric input depends on that helper.
                Config.setApiServerPort(AConvert.toInteger(edtServerPort.getText().toString()));

                Config.setGetPickingList(edtApiGetPickingList.getText().toString());
                Config.setGetLocation(edtApiGetLocation.getText().toString());
                Config.setSetLocation(edtApiSetLocation.getText().toString());
                Config.setCheckOrder(edtApiCheckOrder.getText().toString());
                Config.setGetClassifiedList(edtApiGetClassifiedList.getText().toString());
                Config.setSetClassifiedDone(edtApiSetClassifiedDone.getText().toString());
                Config.setGetGoodsCode(edtApiGetGoodsCode.getText().toString());

                // Called after every setter, so the save sees all the edited values.
                Config.save(context);
            }
        });
        // A null listener still lets Cancel dismiss the dialog, and Config stays unchanged.
        builder.setNegativeButton(R.string.action_cancel, null);

        builder.show();
    }
}
