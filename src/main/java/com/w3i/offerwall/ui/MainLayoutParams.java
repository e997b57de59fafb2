package com.w3i.offerwall.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Layout params of a screen's main layout inside the activity's RelativeLayout root: the layout
 * fills the screen.
 */
public class MainLayoutParams extends RelativeLayout.LayoutParams {

	public MainLayoutParams(Context context, DeviceScreenSize screenSize) {
		super(FILL_PARENT, FILL_PARENT);
		addRule(RelativeLayout.CENTER_IN_PARENT);
	}
}
