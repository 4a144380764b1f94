/*
 * Builds confirmation dialogs; callers must call show() themselves.
 */
package com.renvono.tang.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class DialogManager {

	private final Context context;

	public DialogManager(Context context) {
		this.context = context;
	}

	/** A dialog with the message and one button that closes it. */
	public Dialog createDialogForConfirm(String message) {
		// A null listener still closes the dialog when the button is clicked.
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).create();
	}
}
