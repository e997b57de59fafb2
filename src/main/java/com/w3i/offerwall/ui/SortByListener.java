package com.w3i.offerwall.ui;

/**
 * Hears the choices made in the SortingBar's spinners.
 */
public interface SortByListener {
	void onSortSelectionChange(int idx);

	void onCurrencyChange(int idx);
}
