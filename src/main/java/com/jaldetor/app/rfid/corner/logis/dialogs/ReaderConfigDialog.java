/*
 * Builds and shows an alert dialog for editing the reader's transmit on/off times, dwell time,
 * power gain and trigger mode. The three time fields start empty, with the current Config values
 * as hints. The two spinners are preselected from Config. When OK is pressed, the values are read
 * back out of the widgets and passed to the OnClickSaveListener. Cancel just closes the dialog.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.TriggerMode;
import com.jaldetor.lib.rfid.type.RFID;
import com.jaldetor.lib.util.AConvert;
import com.jaldetor.lib.util.StrUtil;

import java.util.Locale;

public class ReaderConfigDialog {

    private static final String TAG = ReaderConfigDialog.class.getSimpleName();
    private static final boolean E = true;
    private static final boolean I = true;

    /**
     * Receives the values chosen when OK is pressed; powerGain is in whole dBm and triggerMode is
     * already mapped from its spinner position.
     */
    public interface OnClickSaveListener {
        void onSave(int txOnTime, int txOffTime, int dwellTime, int powerGain, TriggerMode triggerMode);
    }

    public static void show(Context context, int txOnTime, int txOffTime, int dwellTime, int powerGain, OnClickSaveListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated without a parent because AlertDialog.Builder attaches it through
        // setView below.
        View view = inflater.inflate(R.layout.dialog_reader_config, null);

        final EditText edtTxOnTime = (EditText) view.findViewById(R.id.tx_on_time);
        final EditText edtTxOffTime = (EditText) view.findViewById(R.id.tx_off_time);
        final EditText edtDwellTime = (EditText) view.findViewById(R.id.dwell_time);
        final Spinner spnPowerGain = (Spinner) view.findViewById(R.id.power_gain);
        final Spinner spnTriggerMode = (Spinner) view.findViewById(R.id.trigger_mode);

        ArrayAdapter<String> adpPowerGain = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adpTriggerMode = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);

        // Entries run from MAX_POWER down to 5, so position 0 is the highest gain and each later
        // position is one dBm lower; for example, 20 is shown as "20.0 dBm".
        for (int i = RFID.Power.MAX_POWER; i >= 5; i--) {
            adpPowerGain.add(String.format(Locale.US, "%.1f dBm", i / 1.0f));
        }
        // The spinner position of each mode equals its index in this array, which the selection
        // below and codeOf on OK treat as the mode's code.
        String[] triggerModes = TriggerMode.getStringArray();
        for (int i = 0; i < triggerModes.length; i++) {
            adpTriggerMode.add(triggerModes[i]);
        }

        spnPowerGain.setAdapter(adpPowerGain);
        spnTriggerMode.setAdapter(adpTriggerMode);

        // Config values go into the hints, not the text, so a field left blank still yields the
        // current setting when OK is pressed (see getNumberFromEditText).
        edtTxOnTime.setHint(String.format(Locale.US, "%d", Config.getTxOnTime()));
        edtTxOffTime.setHint(String.format(Locale.US, "%d", Config.getTxOffTime()));
        edtDwellTime.setHint(String.format(Locale.US, "%d", Config.getDwellTime()));

        // Converts a gain into a position by counting down from the maximum; a gain two below
        // MAX_POWER selects position 2.
        spnPowerGain.setSelection(RFID.Power.MAX_POWER - Config.getPowerGain());
        spnTriggerMode.setSelection(Config.getTriggerMode().getCode());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.reader_config_title);
        builder.setView(view);

        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int txOnTime = getNumberFromEditText(edtTxOnTime);
                int txOffTime = getNumberFromEditText(edtTxOffTime);
                int dwellTime = getNumberFromEditText(edtDwellTime);

                // Reverses the mapping above: position 2 gives MAX_POWER minus 2.
                int powerGain = RFID.Power.MAX_POWER - spnPowerGain.getSelectedItemPosition();
                TriggerMode triggerMode = TriggerMode.codeOf(spnTriggerMode.getSelectedItemPosition());

                if (listener != null) {
                    listener.onSave(txOnTime, txOffTime, dwellTime, powerGain, triggerMode);
                }
            }
        });

        builder.setNegativeButton(R.string.action_cancel, null);

        builder.show();
    }

    private static int getNumberFromEditText(EditText editText) {
        return getNumberFromEditText(editText, 0);
    }

    /**
     * Prefers the typed text and falls back to the hint when the text is null or empty. If reading
     * or parsing either one throws, defaultValue is returned instead. The one-argument overload
     * passes 0, so typing something that fails to parse saves 0 rather than keeping the hint
     * value.
     */
    private static int getNumberFromEditText(EditText editText, int defaultValue) {
        int value;
        try {
            String string = editText.getText().toString();
            if (!StrUtil.isNullOfEmpty(string)) {
                value = AConvert.toInteger(string);
            } else {
                String hint = editText.getHint().toString();
                value = AConvert.toInteger(hint);
            }
        } catch (Exception e) {
            value = defaultValue;
        }

        return value;
    }
}
