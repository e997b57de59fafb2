/*
 * Vertical panel that stacks a top bar, a history table and a bottom bar, and fetches offer
 * history asynchronously for the table. downloadHistory clears the shared HistoryManager and
 * starts a fetch. getHistory shows a progress dialog and asks AsyncTaskManager for the history. On
 * completion it loads HistoryManager's contents into the table and dismisses the dialog. The
 * table's load-more button starts the same fetch without clearing first.
 */
package com.w3i.offerwall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.w3i.offerwal.interfaces.OnTaskCompletedListener;
import com.w3i.offerwall.business.OfferHistory;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.ItemManager;

public class HistoryLayout extends LinearLayout {
	private ProgressDialog progress = null;
	
	private OfferwallTopBar topBar = null;
	private HistoryTable table = null;
	private OfferwallBottomBar bottomBar = null;		

	/**
	 * Both bar heights are resolved for the current screen in init, and setupLayouts reads their
	 * size fields, so init must run before setupLayouts, as the constructor does.
	 */
	private ScreenDependendSize topbarHeight = new ScreenDependendSize(40, 40, 40, 40);
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(25, 35, 40, 40);

	public HistoryLayout(Context context, DeviceScreenSize dss) {
		super(context);
		
		init(dss);
		
		createViews(context, dss);
		setupLayouts();
		setupViews();
	}
	
	private void getHistory() {		
		progress = DialogManager.getInstance().showProgressDialog(getContext());
		progress.show();				
		AsyncTaskManager.getInstance().getHistory(
				getContext(),
				new OnTaskCompletedListener() {	
			@Override
			public void onTaskCompleted(String result) {
				// A null result skips loading, but the dialog is still dismissed. loadHistory
				// already dismisses progress and sets it to null, so this check avoids dismissing
				// it a second time.
				if (result != null)
					loadHistory(HistoryManager.getInstance());

				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
		
	public void createViews(Context context, DeviceScreenSize dss) {
		topBar = new OfferwallTopBar(context, dss);
		
		table = new HistoryTable(context, dss);
		
		bottomBar = new OfferwallBottomBar(context, dss);
		
		addView(topBar);
		addView(table);
		addView(bottomBar);
	}
	
	public void downloadHistory() {
		// The shared manager is cleared before fetching. The load-more path instead calls
		// getHistory directly and keeps what is already held.
		HistoryManager.getInstance().clear();	
		
		getHistory();
	}

	public void init(DeviceScreenSize dss) {	
		ScreenDependendSize.setScreensizes(dss, topbarHeight, bottomBarHeight);
	}

	public void loadHistory(ItemManager<OfferHistory> historyManager) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		
		if (table != null)
			table.loadHistory(historyManager);
	}
	
	/**
	 * Called from the activity's onDestroy. It releases and nulls each bar and the table, and
	 * dismisses any pending progress dialog so it does not outlive the layout.
	 */
	public void release() {
		if (topBar != null) {
			topBar.release();
			topBar = null;
		}

		if (table != null) {
			table.release();
			table = null;
		}

		if (bottomBar != null) {
			bottomBar.release();
			bottomBar = null;
		}
		
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		
		removeAllViews();
	}
	
	public void setOnCloseClick(OnClickListener listener) {
		topBar.setCloseListener(listener);
	}

	public void setOnLoadMore(OnClickListener listener) {
		table.setOnLoadMore(listener);
	}
	
	public void setOnRewardClick(OnClickListener listener) {
		topBar.setRewardsListener(listener);
	}

	public void setupLayouts() {
		// The weights add up to the sum of 100 (0.1 + 99.8 + 0.1), so the table takes nearly all
		// spare height while the bars keep their fixed heights.
		setWeightSum(100f);
		setOrientation(VERTICAL);
		
		LinearLayout.LayoutParams llpTopBar = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, topbarHeight.size, .1f);
		topBar.setLayoutParams(llpTopBar);
		
		LinearLayout.LayoutParams llpList = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 99.8f);
		table.setLayoutParams(llpList);
		
		LinearLayout.LayoutParams llpBottomBar = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, bottomBarHeight.size, .1f);
		bottomBar.setLayoutParams(llpBottomBar);	
	}

	public void setupViews() {
		topBar.setHistorySelected();
		setBackgroundColor(Color.WHITE);
		
		table.setOnLoadMore(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				getHistory();
			}
		});
	}
}
