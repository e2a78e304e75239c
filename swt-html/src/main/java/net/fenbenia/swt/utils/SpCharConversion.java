package net.fenbenia.swt.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.translate.EntityArrays;

/**
 * Converts between characters and html character references, and lists the characters that
 * have a named reference (the table of the special character dialog).
 */
public class SpCharConversion {

	/** Pairs of character and named reference, in character order */
	private static final ArrayList<String[]> table = new ArrayList<String[]>();

	static {
		for (Map<CharSequence, CharSequence> map : java.util.List.of(EntityArrays.ISO8859_1_ESCAPE,
				EntityArrays.HTML40_EXTENDED_ESCAPE)) {
			for (Map.Entry<CharSequence, CharSequence> entry : map.entrySet()) {
				table.add(new String[] { entry.getKey().toString(), entry.getValue().toString() });
			}
		}
		table.sort((a, b) -> a[0].compareTo(b[0]));
	}

	private SpCharConversion() {}

	/**
	 * @param reference a character reference such as "&amp;copy;" or "&amp;#8204;"
	 * @return the character it stands for; an unknown reference is returned as it is
	 */
	public static String getUnicode(String reference) {
		return StringEscapeUtils.unescapeHtml4(reference);
	}

	/**
	 * @return the named reference of the character, or its numeric reference
	 */
	public static String getCharReference(char c) {
		for (String[] entry : table) {
			if (entry[0].charAt(0) == c) return entry[1];
		}
		return "&#" + (int) c + ";";
	}

	/**
	 * @return the entries of the table: the character, then its named reference
	 */
	public static Iterator<String[]> getIterator() {
		return table.iterator();
	}

	/**
	 * @return the references of the character, e.g. "&amp;copy; &amp;#169;", or null for none
	 */
	public static String getToolTip(String character) {
		if (character == null || character.length() != 1) return null;
		char c = character.charAt(0);
		return getCharReference(c) + " &#" + (int) c + ";";
	}
}
