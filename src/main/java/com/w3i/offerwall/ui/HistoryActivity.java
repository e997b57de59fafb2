/*
 * Activity hosting a HistoryLayout inside a RelativeLayout. onCreate builds the views once.
 * onResume opens an AsyncTaskManager session, hands DialogManager this activity and refetches
 * history, while onPause ends the session and clears that context, so the list is reloaded each
 * time the screen returns to the foreground. onDestroy releases the layout's children and clears
 * the shared HistoryManager.
 */
package com.w3i.offerwall.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.util.Log;

public class HistoryActivity extends Activity {
	private RelativeLayout mainLayout = null;
	private HistoryLayout history = null;

	private void createLayout() {
		DeviceScreenSize dss = DensityManager.getDeviceScreenSize(this);
	
		mainLayout = new RelativeLayout(this);

		history = new HistoryLayout(this, dss);
		
		mainLayout.addView(history);
		
		// Layout params depend on the current screen size, so they are set here and recomputed in
		// onConfigurationChanged.
		setHistoryLayout(dss);
		
		history.setOnCloseClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});
	
		history.setOnRewardClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reward button moves to the offerwall and finishes this activity, so history
				// is not left underneath it.
				ActivityManager activityManager = new ActivityManager();
				activityManager.startOfferwallActivity(HistoryActivity.this);
				HistoryActivity.this.finish();
			}
		});
}
		
		
	private void setHistoryLayout(DeviceScreenSize dss) {
		MainLayoutParams mlp = new MainLayoutParams(this, dss);
		history.setLayoutParams(mlp);		
	}
		
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		DeviceScreenSize dss = DensityManager.getDeviceScreenSize(this);		
		setHistoryLayout(dss);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createLayout();
		
		setContentView(mainLayout);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		history.release();
		mainLayout.removeAllViews();
		
		HistoryManager.getInstance().clear();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		AsyncTaskManager.getInstance().endSession(true);
		// DialogManager is given null while paused and gets this activity back in onResume.
		DialogManager.getInstance().setContext(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		AsyncTaskManager.getInstance().createSession();
		DialogManager.getInstance().setContext(this);

		Log.d("HistoryActivity: History is being refreshed");
		history.downloadHistory();
	}
}
