package net.fenbenia.swt.utils;

/**
 * Text helpers for tag attribute values and display names.
 */
public class TextUtils {

	private TextUtils() {}

	/**
	 * @return the text without one pair of enclosing double or single quotes; null for null
	 */
	public static String trimQuotes(String text) {
		if (text == null || text.length() < 2) return text;
		char first = text.charAt(0);
		if ((first == '"' || first == '\'') && text.charAt(text.length() - 1) == first) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * @return the text with the first letter of each word in upper case: "bottom" gives "Bottom"
	 */
	public static String toInitialCap(String text) {
		StringBuilder sb = new StringBuilder(text);
		for (int idx = 0; idx < sb.length(); idx++) {
			if (idx == 0 || sb.charAt(idx - 1) == ' ') sb.setCharAt(idx, Character.toUpperCase(sb.charAt(idx)));
		}
		return sb.toString();
	}
}
