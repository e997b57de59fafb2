/*
 * A singleton that queues server requests until a session exists and then runs them with that
 * session's id. A request method checks its task class's static status: STOPPED queues a new task,
 * PENDING retries session setup, and anything else is skipped. createSession either runs the queue
 * at once, waits for a running CreateSessionTask, or starts one whose callback runs the queue or
 * fails it. Ending a session goes through a Handler message, optionally delayed, and every
 * createSession call cancels a queued end.
 */
package com.w3i.offerwall.manager;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.offerwal.interfaces.IAsyncTaskManager;
import com.w3i.offerwal.interfaces.OnTaskCompletedListener;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.task.ProcessCompleteListener;
import com.w3i.offerwall.task_.BaseAsyncTask;
import com.w3i.offerwall.task_.BaseAsyncTask.STATUS;
import com.w3i.offerwall.task_.CreateSessionTask;
import com.w3i.offerwall.task_.EndSessionTask;
import com.w3i.offerwall.task_.GetDeviceBalanceTask;
import com.w3i.offerwall.task_.GetFeaturedOfferTask;
import com.w3i.offerwall.task_.GetHistoryTask;
import com.w3i.offerwall.task_.GetQualifiedOffersTask;
import com.w3i.offerwall.task_.RedeemCurrencyTask;
import com.w3i.offerwall.task_.SaveOfferClickTask;
import com.w3i.offerwall.util.Log;

import java.util.List;
import java.util.Stack;

public class AsyncTaskManager implements IAsyncTaskManager {
	/**
	 * Handler message code for ending the session.
	 */
	private final int MSG_EXECUTE_END_SESSION = 1;
	/**
	 * In milliseconds, so a delayed end fires 2 s after endSession(true).
	 */
	private final long DELAY_END_SESSION = 2000; // 2 seconds delay

	/**
	 * Created lazily by getInstance and discarded by release, after which the next getInstance
	 * builds a fresh manager with an empty queue.
	 */
	private static AsyncTaskManager instance = null;
	/**
	 * A Stack, so queued tasks run newest first. For example, tasks A then B added while offline
	 * run as B, then A.
	 */
	private Stack<BaseAsyncTask> pendingTasks = new Stack<BaseAsyncTask>();
	/**
	 * One-shot callback set by createSession(listener). It runs after the next executeTasks and is
	 * then cleared. A second call before that replaces the first listener.
	 */
	private OnTaskCompletedListener onCreateSessionCompleted = null;
	private OnTaskCompletedListener onSessionCreated = new OnTaskCompletedListener() {
		@Override
		public void onTaskCompleted(String response) {
			// The response text is ignored. Success is judged only by whether SessionManager now
			// holds a session.
			if (SessionManager.hasSession()) {
				executeTasks();
			} else {
				failTasks();
			}
		}
	};

	/**
	 * Processes end-session requests posted by endSession.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_EXECUTE_END_SESSION:
					// Drops any other queued end request, so an immediate end followed by a
					// delayed one closes the session only once.
					removeMessages(MSG_EXECUTE_END_SESSION);
					// Nothing is sent when there is no session to end.
					if (SessionManager.hasSession()) {
						EndSessionTask endSessionTask = new EndSessionTask();
						endSessionTask.setSessionId(SessionManager.getSessionId());
						endSessionTask.execute();
					}
					break;
			}
		};
	};

	private AsyncTaskManager() {
	}

	/*
	 * executeTask method accepts base async task of request and decide whether
	 * to execute task now or establish a session, store request and then
	 * finally execute it.
	 */
	private void executeTask(BaseAsyncTask task) {
		// Queue the request; it is executed once a session is available.
		pendingTasks.add(task);
		// In the background the task just stays queued. It runs on a later createSession call, for
		// example from another request's PENDING branch.
		if (isApplicationInForeground()) {
			Log.d("AsyncTaskManager.executeTask(): Trying to execute pending tasks.");
			createSession();
		} else {
			// Application is in background. Request will be held until a
			// session is created again.
			Log.d("AsyncTaskManager.executeTask(): Waiting for the application to come to the foreground...");
		}
	}

	private void executeTasks() {
		// The id is read once, and every task drained in this pass gets the same session.
		long sessionId = SessionManager.getSessionId();
		while (!pendingTasks.isEmpty()) {

			// Task popped from Stack
			BaseAsyncTask task = pendingTasks.pop();

			// Supply recently generated sessionID of offer manager to the
			// Request
			task.setSessionId(sessionId);
			task.execute();
		}
		// The one-shot listener fires only after a successful drain, never from failTasks.
		pendingTasks.clear();
		if (onCreateSessionCompleted != null) {
			onCreateSessionCompleted.onTaskCompleted(null);
			onCreateSessionCompleted = null;
		}
	}

	/**
	 * Called when session creation finishes without a session. Each queued task is told to fail
	 * and the queue is emptied.
	 */
	private void failTasks() {
		while (!pendingTasks.isEmpty()) {
			BaseAsyncTask task = pendingTasks.pop();
			task.fail();
		}
		pendingTasks.clear();
	}

	/**
	 * 
	 * @return instance of AsyncTaskManager class.
	 */
	public static AsyncTaskManager getInstance() {
		if (instance == null) {
			instance = new AsyncTaskManager();
		}

		return instance;
	}

	/**
	 * Reports true only when a running process whose name exactly equals the package name has
	 * IMPORTANCE_FOREGROUND. A null process list gives false. A process named with a suffix, such
	 * as package:service, does not match.
	 */
	private boolean isApplicationInForeground() {
		boolean isInForeground = false;

		// Get current application context
		Context context = PublisherSharedDataManager.getContext();

		// Get processes information
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		if (runningProcesses != null) {

			// Get current application package name
			String currentPkgName = context.getPackageName();

			for (RunningAppProcessInfo runningProcess : runningProcesses) {
				if (runningProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningProcess.processName.equals(currentPkgName)) {
					isInForeground = true;
					break;
				}
			}
		}

		return isInForeground;
	}

	/**
	 * release() sets current instance of Asynctask manager to null.
	 */
	public static void release() {
		instance = null;
	}

	@Override
	public void createSession() {
		// Cancels any pending end-session message, so a session about to be used is not closed
		// under the new work.
		handler.removeMessages(MSG_EXECUTE_END_SESSION);

		// No Internet. Skips session requests.
		if (!NetworkConnectionManager.getInstance().isConnected()) {
			Log.d("AsyncTaskManager.createSession(): No Internet.");
		}
		// There is an existing session. Execute pending requests immediately.
		else if (SessionManager.hasSession()) {
			Log.d("AsyncTaskManager.createSession(): There is an existing session.");
			executeTasks();
		}
		// Session being established... Wait until session is established.
		else if (CreateSessionTask.getTaskStatus() == STATUS.RUNNING) {
			Log.d("AsyncTaskManager.createSession(): Session is being established.");
		}
		// Create session first.
		else {
			Log.d("AsyncTaskManager.createSession(): Creating new session.");
			CreateSessionTask task = new CreateSessionTask();
			task.setOnCompletionListener(onSessionCreated);
			task.execute();
		}
	}

	public void createSession(OnTaskCompletedListener listener) {
		// Called once the pending tasks have been executed.
		onCreateSessionCompleted = listener;
		createSession();
	}

	/**
	 * delay=true leaves a 2 s window in which a createSession call can cancel the end and keep the
	 * session.
	 */
	@Override
	public void endSession(boolean delay) {

		// End session immediately if applicable.
		if (!delay) {
			handler.sendEmptyMessage(MSG_EXECUTE_END_SESSION);
		}
		// Delay end session for other operation that uses the session.
		else {
			handler.sendEmptyMessageDelayed(MSG_EXECUTE_END_SESSION, DELAY_END_SESSION);
		}
	}

	@Override
	public void getDeviceBalance(Context context, W3iListener listener) {
		// PENDING means a task already exists but has not run, so only session setup is retried.
		// Any other status than PENDING or STOPPED skips the call.
		if (GetDeviceBalanceTask.getTaskStatus() == STATUS.PENDING) {
			Log.d("AsyncTaskManager.getDeviceBalance(): getDeviceBalance is pending.");
			createSession();
		} else if (GetDeviceBalanceTask.getTaskStatus() == STATUS.STOPPED) {
			Log.d("AsyncTaskManager.getDeviceBalance(): Starting new getDeviceBalance task.");
			executeTask(new GetDeviceBalanceTask(context, listener));
		} else {
			Log.d("AsyncTaskManager.getDeviceBalance(): Skipping getDeviceBalance task.");
		}
	}

	@Override
	public void getFeaturedOffer(Activity activity) {
		if (GetFeaturedOfferTask.getTaskStatus() == STATUS.PENDING) {
			Log.d("AsyncTaskManager.getFeaturedOffer(): getFeaturedOffer is pending.");
			createSession();
		} else if (GetFeaturedOfferTask.getTaskStatus() == STATUS.STOPPED) {
			Log.d("AsyncTaskManager.getFeaturedOffer(): Starting new getFeaturedOffer task.");
			executeTask(new GetFeaturedOfferTask(activity));
		} else {
			Log.d("AsyncTaskManager.getFeaturedOffer(): Skipping getFeaturedOffer task.");
		}
	}

	@Override
	public void getHistory(final Context context, final OnTaskCompletedListener listener) {
		boolean foreground = isApplicationInForeground();
		boolean connected = NetworkConnectionManager.getInstance().isConnected();

		// When offline or in the background, the listener is completed with null instead of
		// running the task. Only the offline case shows a dialog.
		if (!foreground || !connected) {

			if (!connected) {
				DialogManager.getInstance().showNoNetworkConnectivityDialog(context);
				Log.d("AsyncTaskManager.getHistory(): No Internet. Skipping getHistory task.");
			} else if (!foreground) {
				Log.d("AsyncTaskManager.getHistory(): Application is in background. Skipping getHistory task.");
			}

			listener.onTaskCompleted(null);
		} else if (GetHistoryTask.getTaskStatus() == STATUS.PENDING) {
			Log.d("AsyncTaskManager.getHistory(): getHistory is pending.");
			createSession();
		} else if (GetHistoryTask.getTaskStatus() == STATUS.STOPPED) {
			Log.d("AsyncTaskManager.getHistory(): Starting new getHistory task.");
			GetHistoryTask task = new GetHistoryTask();
			task.setOnCompletionListener(listener);
			executeTask(task);
		} else {
			Log.d("AsyncTaskManager.getHistory(): Skipping getHistory task.");
		}
	}

	@Override
	public void getQualifiedOffers(Context context, OfferDownloadParams params, ProcessCompleteListener listener) {
		boolean foreground = isApplicationInForeground();
		boolean connected = NetworkConnectionManager.getInstance().isConnected();

		// Same checks as getHistory, but failure is reported through onFailure.
		if (!foreground || !connected) {

			if (!connected) {
				DialogManager.getInstance().showNoNetworkConnectivityDialog(context);
				Log.d("AsyncTaskManager.getQualifiedOffers(): No Internet. Skipping getQualifiedOffers task.");
			} else if (!foreground) {
				Log.d("AsyncTaskManager.getQualifiedOffers(): Application is in background. Skipping getQualifiedOffers task.");
			}

			listener.onFailure();
		} else {

			switch (GetQualifiedOffersTask.getTaskStatus()) {
				case PENDING:
					Log.d("AsyncTaskManager.getQualifiedOffers(): getQualifiedOffers is pending.");
					createSession();
					break;
				case STOPPED:
					Log.d("AsyncTaskManager.getQualifiedOffers(): Starting new getQualifiedOffers task.");
					executeTask(new GetQualifiedOffersTask(params, listener));
					break;
				// A task already running counts as a failure for this caller, unlike getHistory,
				// which stays silent.
				default:
					Log.d("AsyncTaskManager.getQualifiedOffers(): Skipping getQualifiedOffers task.");
					listener.onFailure();
					break;
			}
		}
	}

	@Override
	public void redeemCurrency(Context context, W3iListener listener) {
		// Queues a new task only when neither the balance task nor the redemption task is
		// STOPPED-blocked. The task queued is a GetDeviceBalanceTask carrying the caller's
		// listener.
		if (GetDeviceBalanceTask.getTaskStatus() == STATUS.STOPPED && RedeemCurrencyTask.getTaskStatus() == STATUS.STOPPED) {
			Log.d("AsyncTaskManager.redeemCurrency(): Starting new GetDeviceBalanceTask.");
			executeTask(new GetDeviceBalanceTask(context, listener));
		} else if (GetDeviceBalanceTask.getTaskStatus() == STATUS.PENDING || RedeemCurrencyTask.getTaskStatus() == STATUS.PENDING) {
			Log.d("AsyncTaskManager.redeemCurrency(): Task is pending. Trying to exeucte...");
			createSession();
		} else {
			Log.d("AsyncTaskManager.redeemCurrency(): Skipping redeemCurrency task.");
		}
	}

	@Override
	public void saveOfferClick(OfferBasic offer) {
		// Offline, background or running states drop the click without logging or a callback.
		if (isApplicationInForeground() && NetworkConnectionManager.getInstance().isConnected()) {
			if (SaveOfferClickTask.getTaskStatus() == STATUS.STOPPED) {
				Log.d("AsyncTaskManager.saveOfferClick(): Starting new saveOfferClick task.");
				executeTask(new SaveOfferClickTask(offer));
			} else if (SaveOfferClickTask.getTaskStatus() == STATUS.PENDING) {
				Log.d("AsyncTaskManager.saveOfferClick(): saveOfferClick is pending.");
				createSession();
			}
		}
	}
}
