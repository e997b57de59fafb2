package com.quavano.muneris.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered list of JSON values.
 */
public class JSONArray {

	private final List<Object> list = new ArrayList<Object>();

	/**
	 * Parse an array from its text.
	 */
	public JSONArray(JSONTokener x) {
		if (x.nextClean() != '[') {
			throw x.syntaxError("Expected '['");
		}
		if (x.nextClean() == ']') {
			return;
		}
		x.back();
		while (true) {
			list.add(x.nextValue());
			char c = x.nextClean();
			if (c == ']') {
				return;
			}
			if (c != ',') {
				throw x.syntaxError("Expected ',' or ']'");
			}
		}
	}

	/**
	 * Wrap the elements of a collection (maps, collections and beans become JSON values).
	 */
	public JSONArray(Collection<?> collection) {
		for (Object o : collection) {
			list.add(JSONObject.wrap(o));
		}
	}

	public int length() {
		return list.size();
	}

	/**
	 * @return the value at index, or null when out of range
	 */
	public Object opt(int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(JSONObject.valueToString(list.get(i)));
		}
		return sb.append(']').toString();
	}
}
