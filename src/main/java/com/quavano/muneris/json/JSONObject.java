/*
 * Holds JSON name/value pairs in a HashMap and converts between them and JSON text. The
 * JSONTokener constructor parses text, wrap turns maps, collections and plain objects into JSON
 * values, and toString writes text back out through valueToString and quote. Because the map is a
 * HashMap, the key order of the output is not fixed. The typed opt getters fall back to defaults,
 * while get throws for a missing key.
 */
package com.quavano.muneris.json;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An unordered set of name/value pairs, backed by a map.
 */
public class JSONObject {

	private final Map<String, Object> map = new HashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * Parse an object from its text.
	 */
	public JSONObject(JSONTokener x) {
		if (x.nextClean() != '{') {
			throw x.syntaxError("Expected '{'");
		}
		// An empty "{}" ends here; otherwise back() steps back so the loop can read the first
		// key's quote.
		if (x.nextClean() == '}') {
			return;
		}
		x.back();
		while (true) {
			// Keys must be double quoted, and nextString starts just after the quote consumed
			// here.
			if (x.nextClean() != '"') {
				throw x.syntaxError("Expected a key");
			}
			String key = x.nextString();
			if (x.nextClean() != ':') {
				throw x.syntaxError("Expected ':'");
			}
			// A repeated key overwrites the earlier value.
			map.put(key, x.nextValue());
			char c = x.nextClean();
			if (c == '}') {
				return;
			}
			if (c != ',') {
				throw x.syntaxError("Expected ',' or '}'");
			}
		}
	}

	/**
	 * Copy a map, wrapping its values: maps, collections and other objects (through their
	 * public getters) become JSON values.
	 */
	public JSONObject(Map<String, ?> values) {
		for (Map.Entry<String, ?> e : values.entrySet()) {
			map.put(e.getKey(), wrap(e.getValue()));
		}
	}

	@SuppressWarnings("unchecked")
	static Object wrap(Object o) {
		if (o == null || o instanceof JSONObject || o instanceof JSONArray || o instanceof String
				|| o instanceof Number || o instanceof Boolean) {
			return o;
		}
		if (o instanceof Map) {
			return new JSONObject((Map<String, ?>) o);
		}
		if (o instanceof Collection) {
			return new JSONArray((Collection<?>) o);
		}
		// Other JDK types, such as a Date, become their toString text instead of being read as
		// beans.
		if (o instanceof Character || o.getClass().getName().startsWith("java.")) {
			return o.toString();
		}
		JSONObject bean = new JSONObject();
		for (Method m : o.getClass().getMethods()) {
			String name = m.getName();
			// For getUserName the prefix is 3 and the key is userName; isActive gives active. The
			// check skips methods named just get or is, methods with parameters, static methods
			// and those declared by Object, such as getClass.
			int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length > 0
					|| Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
				continue;
			}
			try {
				m.setAccessible(true);
				String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
				bean.map.put(key, wrap(m.invoke(o)));
			} catch (Exception e) {
				// A getter that fails is left out.
			}
		}
		return bean;
	}

	public Object opt(String key) {
		return map.get(key);
	}

	public Object get(String key) throws JSONException {
		if (!map.containsKey(key)) {
			throw new JSONException("JSONObject[" + valueToString(key) + "] not found.");
		}
		return map.get(key);
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public JSONObject put(String key, Object value) throws JSONException {
		map.put(key, value);
		return this;
	}

	/**
	 * Put the value only when both key and value are not null.
	 */
	public JSONObject putOpt(String key, Object value) throws JSONException {
		if (key != null && value != null) {
			map.put(key, value);
		}
		return this;
	}

	public String optString(String key) {
		Object o = map.get(key);
		// A missing key and a null value both give "".
		return o == null ? "" : o.toString();
	}

	public long optLong(String key) {
		Object o = map.get(key);
		try {
			// Text is parsed, so "42" gives 42; a missing key or unparseable text ends in the
			// catch and gives 0.
			return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean optBoolean(String key) {
		Object o = map.get(key);
		// True for Boolean.TRUE or for text "true" in any case, such as "TRUE"; a missing key
		// gives false.
		return Boolean.TRUE.equals(o) || "true".equalsIgnoreCase(String.valueOf(o));
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	/**
	 * @return the live map behind this object
	 */
	public Map<String, Object> getMap() {
		return map;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Before the first entry the builder holds only "{", so a comma goes before each later
			// entry only.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
		}
		return sb.append('}').toString();
	}

	/**
	 * The JSON text of any value: maps, collections and beans are wrapped first.
	 */
	public static String valueToString(Object value) throws JSONException {
		Object o = wrap(value);
		if (o == null) {
			return "null";
		}
		if (o instanceof String) {
			return quote((String) o);
		}
		return o.toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < ' ') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
