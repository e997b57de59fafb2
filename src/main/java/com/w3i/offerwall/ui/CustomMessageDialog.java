/*
 * Shows a one-button message dialog with an empty title, where OK dismisses it.
 */
package com.w3i.offerwall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.w3i.offerwall.util.Log;

class CustomMessageDialog {
	static public void showMessage(Context context, String message) {
		try {
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle("");
			// Being non-cancelable means the back key does not close it, so OK is the only way
			// out.
			alertDialog.setCancelable(false);

			alertDialog.setMessage(message);

			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					alertDialog.dismiss();
				}
			});

			if (context != null)
				alertDialog.show();
		} catch (Exception e) {
			Log.e("Exception caught in CustomMessageDialog:" + e);
		}
	}
}
