/*
 * Redeems a device's currency balance with the server in the background and reports the outcome to
 * a currency listener. setDeviceBalance must be called before execution, because doInBackground
 * halts without a request when the balance is missing or the session id is not positive.
 * onPostExecute parses the reply, shows its messages and violations, then calls onRedeem on
 * whichever of the two listener interfaces the listener implements. It then drops its context and
 * balance and sets the shared static status to STOPPED.
 */
package com.w3i.offerwall.task_;

import android.content.Context;

import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalance;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponse;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.MessageManager;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.util.Log;

public class RedeemCurrencyTask extends BaseAsyncTask {
	private static STATUS	taskStatus				= STATUS.STOPPED;

	private Context			context					= null;
	/**
	 * Filled by the package-private setter; it is sent in the request and also passed back to the
	 * listener, so it must still be set when onPostExecute runs.
	 */
	private GetDeviceBalance getDeviceBalance	    = null;
	private W3iListener  currencyListener = null;

	public RedeemCurrencyTask(Context context, W3iListener currencyListener) {
		this.context = context;
		taskStatus = STATUS.PENDING;
		this.currencyListener = currencyListener;
	}

	public static STATUS getTaskStatus() {
		return taskStatus;
	}

	@Override
	protected String doInBackground(String... params) {
		taskStatus = STATUS.RUNNING;

		long sessionId = 0;
		if (SessionManager.hasSession()) {
			sessionId = SessionManager.getSessionId();
		} else {
			sessionId = super.getSessionId();
		}

		String ret = null;
		// With no positive session or no balance, no request is sent and the null result skips
		// every dialog and listener call.
		if (sessionId <= 0){
			Log.d("RedeemCurrencyTask: No existing session! Halting...");
		} else if (getDeviceBalance == null) {
			Log.d("RedeemCurrencyTask: GetDeviceBalance is null. Halting...");
		} else {
			PublisherJsonRequestManager manager = new PublisherJsonRequestManager();
			String requestJsonString = manager.getRedeemCurrencyRequest(
													getDeviceBalance,
													sessionId);
			Log.d("Request: " + requestJsonString);

			ret = super.doInBackground(getBaseUrl() + "/PublicServices/AfppApiRestV1.svc/Device/Balance/Redeem/Put", requestJsonString);
		}
		return ret;
	}

   
    
	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			Log.d("RedeemBalance request completed.");
			Log.d("Response: " + result);
			RedeemDeviceBalanceResponse response = JsonParserFactory.getRedeemDeviceBalance(result);

			// Display messages and violations to the user.
			DialogManager.getInstance().showMessagesDialog(context, response.getMessages(),
					response.getViolations());

			Log.d("RedeemCurrency:ProcessCompleteListener: in onComplete().");

			// Queued messages are shown, then the queue is emptied.
			MessageManager.showMessages(context, null);
			MessageManager.getInstance().clear();
		
			Log.d("RedeemCurrencyTask listener is "+currencyListener.getClass());
			
			// A V2 listener also gets the receipt id from the reply; a listener of neither type
			// gets no callback.
			if (currencyListener instanceof W3iCurrencyListener) {
				((W3iCurrencyListener) currencyListener).onRedeem(getDeviceBalance.getBalances());
			} else if (currencyListener instanceof W3iCurrencyListenerV2) {
				((W3iCurrencyListenerV2) currencyListener).onRedeem(response.getReceiptId(), getDeviceBalance.getBalances());
			}
			
		}

		// Cleared for every result, including null, so the finished task holds no Context or
		// balance.
		context = null;
		getDeviceBalance = null;
		
		taskStatus = STATUS.STOPPED;
		super.onPostExecute(result);
	}

	void setDeviceBalance(GetDeviceBalance getDeviceBalance) {
		this.getDeviceBalance = getDeviceBalance;
	}
}
