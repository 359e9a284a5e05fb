/*
 * Builds AlertDialogs from static helpers. Each show overload ends in show(Context, String,
 * OnClickListener), with the int forms first resolving the string resource; showQuestion builds
 * its dialog through question and may add a title.
 */
package com.jaldetor.lib.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message, error and yes/no boxes. A message or error box closes only through its OK button; a
 * question calls onClick for OK and onCancel for Cancel or Back.
 */
public class MsgBox {

	/**
	 * Only onClick must be implemented; onCancel does nothing unless overridden.
	 */
	public static abstract class OnClickListener {
		public abstract void onClick();

		public void onCancel() {
		}
	}

	public static void show(Context context, int msgId) {
		show(context, context.getString(msgId), null);
	}

	public static void show(Context context, String msg) {
		show(context, msg, null);
	}

	public static void show(Context context, int msgId, OnClickListener listener) {
		show(context, context.getString(msgId), listener);
	}

	/**
	 * The listener may be null, in which case OK just closes the box; since the box is not
	 * cancelable, Back and outside touches leave it open.
	 */
	public static void show(Context context, String msg, final OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClick();
						}
					}
				})
				.show();
	}

	public static void showError(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showQuestion(Context context, int msgId, OnClickListener listener) {
		question(context, context.getString(msgId), listener).show();
	}

	public static void showQuestion(Context context, int titleId, int msgId, OnClickListener listener) {
		question(context, context.getString(msgId), listener).setTitle(titleId).show();
	}

	/**
	 * Question boxes stay cancelable so that Back reaches the cancel listener; Cancel and Back
	 * both end in onCancel. The listener must not be null, as every handler calls it directly.
	 */
	private static AlertDialog.Builder question(Context context, String msg, final OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				});
	}
}
