package com.quavano.muneris.json;

/**
 * Reads JSON values from a string.
 * 
 * Objects become JSONObject, arrays JSONArray, strings String. Whole numbers become
 * Integer when they fit an int and Long otherwise; other numbers become Double.
 */
public class JSONTokener {

	private final String text;
	private int pos = 0;

	public JSONTokener(String text) {
		// A null text fails here, as the callers expect.
		this.text = text.trim();
	}

	/**
	 * Skip whitespace and return the next character, or 0 at the end of the text.
	 */
	char nextClean() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		return pos < text.length() ? text.charAt(pos++) : 0;
	}

	void back() {
		pos--;
	}

	JSONException syntaxError(String message) {
		return new JSONException(message + " at " + pos + " in " + text);
	}

	/**
	 * Read the next value of any type.
	 */
	public Object nextValue() {
		char c = nextClean();
		switch (c) {
		case '{':
			back();
			return new JSONObject(this);
		case '[':
			back();
			return new JSONArray(this);
		case '"':
			return nextString();
		case 0:
			throw syntaxError("Missing value");
		}
		int start = pos - 1;
		while (pos < text.length() && ",:]}\" \t\r\n".indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		String word = text.substring(start, pos);
		if (word.equals("true")) return Boolean.TRUE;
		if (word.equals("false")) return Boolean.FALSE;
		if (word.equals("null")) return null;
		try {
			if (word.matches("-?\\d+")) {
				long l = Long.parseLong(word);
				if (l == (int) l) {
					return Integer.valueOf((int) l);
				}
				return Long.valueOf(l);
			}
			return Double.valueOf(word);
		} catch (NumberFormatException e) {
			throw syntaxError("Bad value '" + word + "'");
		}
	}

	/**
	 * Read a string after its opening quote.
	 */
	String nextString() {
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= text.length()) {
				throw syntaxError("Unterminated string");
			}
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				c = text.charAt(pos++);
				switch (c) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
	}
}
