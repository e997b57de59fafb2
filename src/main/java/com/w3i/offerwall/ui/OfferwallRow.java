/*
 * Builds one row of the offer list as a RelativeLayout. The constructor scales the icon size and
 * padding to the screen, creates the four child views with fixed ids, positions them with relative
 * rules, then styles the text. setOffer fills the texts, starts an asynchronous icon download, and
 * shows the currency at the index chosen in SelectedCurrencyManager.
 */
package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.manager.SelectedCurrencyManager;

import java.util.List;

/**
 * One offer in the offer list: its icon, its name and short conversion message, and the currency
 * it pays in the currency chosen in the sorting bar.
 */
public class OfferwallRow extends RelativeLayout {
	/** IDs referenced by the RelativeLayout rules in setupLayouts. */
	public static final int ID_ICON = 5001;
	public static final int ID_TITLE = 5002;
	public static final int ID_SHORT_MESSAGE = 5003;
	public static final int ID_CURRENCY = 5004;

	private ImageView icon = null;
	private TextView title = null;
	private TextView shortMessage = null;
	private TextView currency = null;

	/**
	 * Each holds four candidate values, one per screen size class; its .size field is meaningful
	 * only after setScreensizes has run.
	 */
	private ScreenDependendSize iconSize = new ScreenDependendSize(50, 70, 70, 70);
	private ScreenDependendSize padding = new ScreenDependendSize(5, 5, 10, 10);

	public OfferwallRow(Context context, DeviceScreenSize screenSize) {
		super(context);

		// Must run before setupLayouts, which reads the .size values.
		ScreenDependendSize.setScreensizes(screenSize, iconSize, padding);
		createViews(context);
		setupLayouts();
		setupViews();
	}

	private void createViews(Context context) {
		icon = new ImageView(context);
		title = new TextView(context);
		shortMessage = new TextView(context);
		currency = new TextView(context);

		// Ids must be set before setupLayouts, because its RIGHT_OF, LEFT_OF, BELOW and ALIGN_TOP
		// rules find siblings by these ids.
		icon.setId(ID_ICON);
		title.setId(ID_TITLE);
		shortMessage.setId(ID_SHORT_MESSAGE);
		currency.setId(ID_CURRENCY);

		addView(icon);
		addView(title);
		addView(shortMessage);
		addView(currency);
	}

	private void setupLayouts() {
		// The icon is a square of iconSize pixels, pinned to the left and centred vertically.
		LayoutParams params = new LayoutParams(iconSize.size, iconSize.size);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(padding.size, padding.size, padding.size, padding.size);
		icon.setLayoutParams(params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The currency sits at the right edge, so the title and message, placed between icon and
		// currency by LEFT_OF, get whatever width remains.
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(0, 0, padding.size, 0);
		currency.setLayoutParams(params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, ID_ICON);
		params.addRule(LEFT_OF, ID_CURRENCY);
		// The title's top lines up with the icon's top and the message goes below the title, so
		// the two text lines stack beside the icon.
		params.addRule(ALIGN_TOP, ID_ICON);
		title.setLayoutParams(params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, ID_ICON);
		params.addRule(LEFT_OF, ID_CURRENCY);
		params.addRule(BELOW, ID_TITLE);
		shortMessage.setLayoutParams(params);
	}

	private void setupViews() {
		title.setTextColor(Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		// setTextSize(float) takes scaled pixels, so these sizes follow the user's font scale,
		// unlike the pixel sizes used in the layout params.
		title.setTextSize(16);
		shortMessage.setTextColor(Color.GRAY);
		shortMessage.setTextSize(13);
		currency.setTextColor(Color.BLACK);
		currency.setTextSize(13);
	}

	/**
	 * Removes the children; setOffer must not be called afterwards.
	 */
	public void release() {
		if (icon != null) {
			// An icon download still running holds this view only weakly, so once cleared and
			// removed it can be collected.
			icon.setImageDrawable(null);
			icon = null;
		}
		removeAllViews();
	}

	/** Shows the offer; the currency is the offer's one at the index chosen in the sorting bar. */
	public void setOffer(OfferBasic offer) {
		title.setText(offer.getDisplayName());
		shortMessage.setText(offer.getShortConversionActionMessage());
		// Runs on AsyncTask's thread pool and sets the icon when done; a failed download leaves
		// the icon as it was.
		new ImageDownloader().download(offer.getSmallIconUrl(), icon);

		List<PublisherCurrency> currencies = offer.getPublisherCurrencies();
		// The index is a position in this offer's own currency list: index 1 with currencies [A,
		// B] shows B, while an out-of-range index or a null list leaves the currency text
		// unchanged.
		int index = SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex();
		if (currencies != null && index >= 0 && index < currencies.size()) {
			currency.setText(currencies.get(index).getDisplayName());
		}
	}
}
