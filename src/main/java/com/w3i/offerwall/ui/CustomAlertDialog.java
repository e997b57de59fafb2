/*
 * Builds and immediately shows an alert dialog from a title, message, two button labels and an
 * optional icon, sending button clicks to a caller-supplied ReadyListener. The constructor does
 * all the work, so creating an instance is enough to display it. Each button gets its own inner
 * listener that calls one ReadyListener method.
 */
package com.w3i.offerwall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.w3i.offerwall.util.Log;

public class CustomAlertDialog extends AlertDialog {
	private ReadyListener readyListener = null;
	
	private Context mContext = null;

	public CustomAlertDialog(Context context, String title, String message, String negativeButtonText,
			String positiveButtonText, Drawable image, ReadyListener readyListener) {
		super(context);

		this.readyListener = readyListener;
		mContext = context;

		// Setup and show run only when a context was given, and any exception is logged rather
		// than thrown, so the dialog may simply not appear.
		try {
			if (mContext != null) {
				setTitle(title);
				setMessage(message);
				setButton(AlertDialog.BUTTON_NEGATIVE, positiveButtonText, new PositiveDialogListener());
				setButton(AlertDialog.BUTTON_POSITIVE, negativeButtonText, new NegativeDialogListener());
				if (image != null)
					setIcon(image);

				show();
			}
		} catch (Exception e) {
			Log.e("Exception caught in CustomAlertDialog :" + e);
		}
	}

	private class NegativeDialogListener implements OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			readyListener.onNegativeButtonClick();
		}
	}

	private class PositiveDialogListener implements OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			readyListener.onPositiveButtonClick();
		}
	}
	
	public interface ReadyListener {
		public abstract void onNegativeButtonClick();
		public abstract void onPositiveButtonClick();
	}

}
