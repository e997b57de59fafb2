package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The bar at the top of every offer wall screen: the Rewards and History tabs on the left and the
 * close button on the right.
 */
public class OfferwallTopBar extends RelativeLayout {
	/** IDs referenced by the RelativeLayout rules in setupLayouts; 4000 range, apart from the other screens' IDs. */
	public static final int ID_REWARDS = 4001;
	public static final int ID_HISTORY = 4002;
	public static final int ID_CLOSE = 4003;

	private TextView rewards = null;
	private TextView history = null;
	private Button close = null;

	private final int barColor = Color.DKGRAY;
	private final int selectedColor = Color.WHITE;
	private final int unselectedColor = Color.GRAY;

	private ScreenDependendSize tabWidth = new ScreenDependendSize(80, 90, 110, 130);
	private ScreenDependendSize horizontalPadding = new ScreenDependendSize(5, 5, 10, 10);

	public OfferwallTopBar(Context context, DeviceScreenSize screenSize) {
		super(context);

		// Must run before setupLayouts, which reads the .size values.
		ScreenDependendSize.setScreensizes(screenSize, tabWidth, horizontalPadding);
		createViews(context);
		setupLayouts();
		setupViews();
	}

	private void createViews(Context context) {
		rewards = new TextView(context);
		history = new TextView(context);
		close = new Button(context);

		rewards.setId(ID_REWARDS);
		history.setId(ID_HISTORY);
		close.setId(ID_CLOSE);

		addView(rewards);
		addView(history);
		addView(close);
	}

	private void setupLayouts() {
		LayoutParams params = new LayoutParams(tabWidth.size, LayoutParams.FILL_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.setMargins(horizontalPadding.size, 0, 0, 0);
		rewards.setLayoutParams(params);

		params = new LayoutParams(tabWidth.size, LayoutParams.FILL_PARENT);
		params.addRule(RIGHT_OF, ID_REWARDS);
		history.setLayoutParams(params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(0, 0, horizontalPadding.size, 0);
		close.setLayoutParams(params);
	}

	private void setupViews() {
		setBackgroundColor(barColor);

		rewards.setText("Rewards");
		history.setText("History");
		close.setText("Close");
		rewards.setGravity(Gravity.CENTER);
		history.setGravity(Gravity.CENTER);
		rewards.setTypeface(Typeface.DEFAULT_BOLD);
		history.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/** Marks one tab as the screen shown: light background and dark text; the other tab the reverse. */
	private void select(TextView selected, TextView unselected) {
		selected.setBackgroundColor(selectedColor);
		selected.setTextColor(barColor);
		unselected.setBackgroundColor(unselectedColor);
		unselected.setTextColor(selectedColor);
	}

	/** Hides the Rewards and History tabs; the close button stays. */
	public void hideButton() {
		rewards.setVisibility(GONE);
		history.setVisibility(GONE);
	}

	/**
	 * Clears the listeners and children; the setters must not be called afterwards.
	 */
	public void release() {
		if (rewards != null) {
			rewards.setOnClickListener(null);
			rewards = null;
		}
		if (history != null) {
			history.setOnClickListener(null);
			history = null;
		}
		if (close != null) {
			close.setOnClickListener(null);
			close = null;
		}
		removeAllViews();
	}

	public void setCloseListener(OnClickListener listener) {
		close.setOnClickListener(listener);
	}

	public void setHistoryListener(OnClickListener listener) {
		history.setOnClickListener(listener);
	}

	public void setHistorySelected() {
		select(history, rewards);
	}

	public void setRewardsListener(OnClickListener listener) {
		rewards.setOnClickListener(listener);
	}

	public void setRewardsSelected() {
		select(rewards, history);
	}
}
