package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.PublisherCurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * The currencies the offers pay in and the one the user chose to earn.
 */
public class SelectedCurrencyManager {
	private List<PublisherCurrency> currencies = new ArrayList<PublisherCurrency>();
	private int selectedCurrencyIndex = 0;

	private SelectedCurrencyManager() {
	}

	/**
	 * The instance lives in ManagementService; synchronized because the click request reads it on
	 * a background thread.
	 */
	public static synchronized SelectedCurrencyManager getInstance() {
		SelectedCurrencyManager manager = ManagementService.getInstance().getSelectedCurrencyManager();
		if (manager == null) {
			manager = new SelectedCurrencyManager();
			ManagementService.getInstance().setSelectedCurrencyManager(manager);
		}
		return manager;
	}

	public synchronized List<PublisherCurrency> getCurrencies() {
		return new ArrayList<PublisherCurrency>(currencies);
	}

	/**
	 * The first currency, or null when there is none.
	 */
	public synchronized PublisherCurrency getDefaultCurrency() {
		return currencies.isEmpty() ? null : currencies.get(0);
	}

	/**
	 * The chosen currency, or null when the choice is not among the currencies held.
	 */
	public synchronized PublisherCurrency getSelectedCurrency() {
		if (selectedCurrencyIndex < 0 || selectedCurrencyIndex >= currencies.size()) {
			return null;
		}
		return currencies.get(selectedCurrencyIndex);
	}

	public synchronized int getSelectedCurrencyIndex() {
		return selectedCurrencyIndex;
	}

	/**
	 * A null list counts as none. The chosen index is kept, so the choice stays while the same
	 * currencies come back.
	 */
	public synchronized void setCurrencies(List<PublisherCurrency> currencies) {
		this.currencies = (currencies == null) ? new ArrayList<PublisherCurrency>() : new ArrayList<PublisherCurrency>(currencies);
	}

	public synchronized void setSelectedCurrencyIndex(int selectedCurrencyIndex) {
		this.selectedCurrencyIndex = selectedCurrencyIndex;
	}
}
