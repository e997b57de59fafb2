package com.w3i.offerwall.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items downloaded so far, page by page, and how many the server has in all.
 */
public abstract class ItemManager<T> {
	/** The number of items asked for at a time. */
	public static final int PAGE_SIZE = 10;

	private List<T> items = new ArrayList<T>();
	private int maxItemsAvailable = 0;

	public synchronized void add(T item) {
		items.add(item);
	}

	/**
	 * Also forgets the total, so hasMore is false until the next download sets it.
	 */
	public synchronized void clear() {
		items.clear();
		maxItemsAvailable = 0;
	}

	public synchronized T get(int index) {
		return items.get(index);
	}

	/**
	 * True while the server has items beyond those downloaded.
	 */
	public synchronized boolean hasMore() {
		return items.size() < maxItemsAvailable;
	}

	public synchronized void setMaxItemsAvailable(int maxItemsAvailable) {
		this.maxItemsAvailable = maxItemsAvailable;
	}

	public synchronized int size() {
		return items.size();
	}
}
