/*
 * Creates dialogs bound to an activity and dismisses them; each method only forwards to the
 * platform call and keeps no state.
 */
package com.lanviza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogUtils {

	public static AlertDialog.Builder createBuilder(Activity activity) {
		return new AlertDialog.Builder(activity);
	}

	public static ProgressDialog createProgress(Activity activity) {
		return new ProgressDialog(activity);
	}

	public static void dismiss(DialogInterface dialog) {
		dialog.dismiss();
	}
}
