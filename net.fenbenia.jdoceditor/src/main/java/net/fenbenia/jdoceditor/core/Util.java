package net.fenbenia.jdoceditor.core;

/**
 * Text helpers.
 */
public class Util {

	private Util() {}

	/**
	 * @return the text up to its first white space: "@param x" gives "@param"
	 */
	public static String firstWord(String text) {
		String[] words = text.trim().split("\\s+", 2);
		return words[0];
	}
}
