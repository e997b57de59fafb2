package com.w3i.offerwall.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops the references a view tree holds (listeners, drawables, children), so a closed screen
 * can be collected.
 */
public class Unbinder {

	public static void unbindReferences(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// An AdapterView takes no click listener and no removeAllViews.
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindReferences(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
