package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.enums.SortOrder;
import com.w3i.offerwall.manager.SelectedCurrencyManager;

import java.util.List;

/**
 * The two spinners above the offer list: the sort order of the offers and the currency they are
 * shown in. A changed choice is passed on to the SortByListener.
 */
public class SortingBar extends LinearLayout {
	private Spinner sortSpinner = null;
	private Spinner currencySpinner = null;
	private ArrayAdapter<String> currencyAdapter = null;
	private SortByListener listener = null;

	/**
	 * The choices last passed on. A spinner also reports its selection when it is first laid
	 * out or set from code; only a choice that differs from these reaches the listener.
	 */
	private int sortIndex = 0;
	private int currencyIndex = 0;

	public SortingBar(Context context, SortByListener sortByListener) {
		super(context);
		listener = sortByListener;

		createViews(context);
		setupViews();
	}

	private void createViews(Context context) {
		sortSpinner = new Spinner(context);
		currencySpinner = new Spinner(context);

		ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		for (SortOrder sortOrder : SortOrder.values()) {
			sortAdapter.add(sortOrder.getDisplayName());
		}
		sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(sortAdapter);

		currencyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(currencyAdapter);

		// The two spinners share the width equally.
		addView(sortSpinner, new LayoutParams(0, LayoutParams.FILL_PARENT, 1f));
		addView(currencySpinner, new LayoutParams(0, LayoutParams.FILL_PARENT, 1f));
	}

	private void setupViews() {
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.LTGRAY);

		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != sortIndex) {
					sortIndex = position;
					listener.onSortSelectionChange(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != currencyIndex) {
					currencyIndex = position;
					listener.onCurrencyChange(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public SortOrder getSelectedSortOrder() {
		return SortOrder.values()[sortIndex];
	}

	/** Fills the currency spinner again from the currencies held by SelectedCurrencyManager. */
	public void notifyCurrenciesChanged() {
		SelectedCurrencyManager manager = SelectedCurrencyManager.getInstance();
		List<PublisherCurrency> currencies = manager.getCurrencies();

		currencyAdapter.clear();
		if (currencies != null) {
			for (PublisherCurrency currency : currencies) {
				currencyAdapter.add(currency.getDisplayName());
			}
		}
		setSelectedCurrencyIndex(manager.getSelectedCurrencyIndex());
	}

	/**
	 * Clears the listeners and children; no method may be called afterwards.
	 */
	public void release() {
		sortSpinner.setOnItemSelectedListener(null);
		currencySpinner.setOnItemSelectedListener(null);
		listener = null;
		removeAllViews();
	}

	/** Shows the currency at idx without telling the listener, once the spinner holds it. */
	public void setSelectedCurrencyIndex(int idx) {
		if (idx >= 0 && idx < currencyAdapter.getCount()) {
			currencyIndex = idx;
			currencySpinner.setSelection(idx);
		}
	}
}
