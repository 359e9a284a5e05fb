package com.jaldetor.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One modal busy indicator for the whole app: a spinner with an optional message that the user
 * cannot dismiss. A new show replaces the one on screen; hide closes it.
 */
public class WaitDialog {

	private static Dialog dialog = null;

	public static void show(Context context) {
		show(context, null);
	}

	public static void show(Context context, int msgId) {
		show(context, context.getString(msgId));
	}

	private static void show(Context context, String msg) {
		hide();

		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		if (msg != null) {
			TextView text = new TextView(context);
			text.setText(msg);
			text.setPadding(padding, 0, 0, 0);
			layout.addView(text);
		}

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void hide() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
