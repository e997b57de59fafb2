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
import com.w3i.offerwall.manager.OfferManager;

/**
 * The offer wall screen: the offers from the server with the sorting bar, the top bar's close and
 * history buttons and the bottom bar.
 */
public class OfferwallActivity extends Activity {
	private RelativeLayout mainLayout = null;
	private OfferwallLayout offerwall = null;

	private void createLayout() {
		DeviceScreenSize dss = DensityManager.getDeviceScreenSize(this);

		mainLayout = new RelativeLayout(this);
		offerwall = new OfferwallLayout(this, dss);
		mainLayout.addView(offerwall);

		// Params depend on screen size, so onConfigurationChanged reapplies them the same way.
		setOfferwallLayout(dss);

		offerwall.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfferwallActivity.this.finish();
			}
		});

		offerwall.setHistoryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActivityManager().startHistoryActivity(OfferwallActivity.this);
			}
		});

		offerwall.setRewardsSelected();
	}

	private void setOfferwallLayout(DeviceScreenSize dss) {
		offerwall.setLayoutParams(new MainLayoutParams(this, dss));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setOfferwallLayout(DensityManager.getDeviceScreenSize(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createLayout();

		setContentView(mainLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		offerwall.release();
		mainLayout.removeAllViews();

		// Empties the shared offer store so its offers do not outlive this activity.
		OfferManager.getInstance().clear();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume: the session and dialog context exist only while visible.
		AsyncTaskManager.getInstance().endSession(true);
		DialogManager.getInstance().setContext(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AsyncTaskManager.getInstance().createSession();
		DialogManager.getInstance().setContext(this);

		// Runs on every resume, so coming back from an offer shows a fresh list.
		offerwall.downloadOffers();
	}
}
