/*
 * Shows a two-button confirm dialog that finishes the given activity when the positive button is
 * pressed.
 */
package com.oblemex.mark.providers.downloads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Helpers {

	/** Asks the exit question; yes finishes the activity. */
	public static void ExitDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
