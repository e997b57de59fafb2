package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferHistory;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.ItemManager;

/**
 * The list of the offers the device has clicked, one row each, with a load-more button below them
 * while the server holds more.
 */
public class HistoryTable extends ScrollView {
	private LinearLayout layout = null;
	private ImageView loadMore = null;
	private OnClickListener onLoadMore = null;

	private ScreenDependendSize rowPadding = new ScreenDependendSize(5, 5, 10, 10);
	private ScreenDependendSize loadMoreHeight = new ScreenDependendSize(30, 35, 40, 45);
	private ScreenDependendSize loadMoreWidth = new ScreenDependendSize(100, 110, 125, 140);

	public HistoryTable(Context context, DeviceScreenSize screenSize) {
		super(context);

		ScreenDependendSize.setScreensizes(screenSize, rowPadding, loadMoreHeight, loadMoreWidth);

		// A ScrollView holds a single direct child, so the rows and the load-more button go into
		// this vertical LinearLayout.
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		addView(layout);
	}

	private void addLoadMore() {
		loadMore = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(loadMoreWidth.size, loadMoreHeight.size);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.setMargins(0, rowPadding.size, 0, rowPadding.size);
		loadMore.setLayoutParams(params);
		loadMore.setImageDrawable(new ImageService().getDrawableImage(getContext(), "load_more_btn.png"));
		loadMore.setOnClickListener(onLoadMore);
		layout.addView(loadMore);
	}

	private void addRow(OfferHistory history) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(rowPadding.size, rowPadding.size, rowPadding.size, rowPadding.size);

		TextView title = new TextView(getContext());
		title.setTextColor(Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setText(history.getDisplayName());
		row.addView(title);

		TextView details = new TextView(getContext());
		details.setTextColor(Color.GRAY);
		details.setText(history.getClickDateTime());
		row.addView(details);

		layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Shows every entry the manager holds, replacing the rows shown before. */
	public void loadHistory(ItemManager<OfferHistory> historyManager) {
		clear();
		for (int i = 0; i < historyManager.size(); i++) {
			addRow(historyManager.get(i));
		}
		if (historyManager.hasMore()) {
			addLoadMore();
		}
	}

	private void clear() {
		if (loadMore != null) {
			loadMore.setOnClickListener(null);
			loadMore.setImageDrawable(null);
			loadMore = null;
		}
		layout.removeAllViews();
	}

	/**
	 * Removes the rows and listeners; the table cannot take rows afterwards.
	 */
	public void release() {
		clear();
		onLoadMore = null;
		removeView(layout);
	}

	public void setOnLoadMore(OnClickListener listener) {
		onLoadMore = listener;
		if (loadMore != null) {
			loadMore.setOnClickListener(listener);
		}
	}
}
