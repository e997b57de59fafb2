package com.w3i.offerwall.manager;

import android.app.ProgressDialog;
import android.content.Context;

import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.business.Message;
import com.w3i.offerwall.business.Violation;

import java.util.List;

/**
 * Shows the offer wall's dialogs. The screen in front sets itself as the context, for dialogs
 * asked for without one.
 */
public class DialogManager {
	private Context context = null;

	private DialogManager() {
	}

	public static synchronized DialogManager getInstance() {
		DialogManager dialogManager = ManagementService.getInstance().getDialogManager();
		if (dialogManager == null) {
			dialogManager = new DialogManager();
			ManagementService.getInstance().setDialogManager(dialogManager);
		}
		return dialogManager;
	}

	/**
	 * @param context the screen in front, or null when none is
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Builds the "loading" dialog; the caller shows and dismisses it.
	 */
	public ProgressDialog showProgressDialog(Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("Loading...");
		return progress;
	}

	public void showNoNetworkConnectivityDialog(Context context) {
		W3iPublisher.dialogNoInternetConnectivity(context != null ? context : this.context);
	}

	/**
	 * Queues the server's messages and violations and shows the messages on the given context, or
	 * else on the screen in front. With neither, they wait for the next call.
	 */
	public void showMessagesDialog(Context context, List<Message> messages, List<Violation> violations) {
		MessageManager.addMessages(messages);
		ViolationManager.getInstance().addViolations(violations);

		Context dialogContext = (context != null) ? context : this.context;
		if (dialogContext != null && !MessageManager.getInstance().isEmpty()) {
			MessageManager.showMessages(dialogContext, new ImageService().getDrawableImage(dialogContext, "w3i_logo.png"));
		}
	}
}
