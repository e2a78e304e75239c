/*
 * Holds relative icon file paths as interface constants, grouped as text styles, lists, breaks,
 * alignment, headings and other editor actions.
 */
package net.fenbenia.swt.utils;

/**
 * Image definitions.
 */
public interface Images {

	/**
	 * Each value includes its file extension, and the set mixes .gif and .png, so loading code
	 * must use the string unchanged rather than append an extension.
	 */
	String BOLD = "icons/bold16.gif";
	String ITALIC = "icons/italic16.gif";
	String UNDERLINE = "icons/underline16.gif";
	String STRIKE = "icons/strikethrough16.gif";
	String SUPER = "icons/superscript16.gif";
	String SUB = "icons/subscript16.gif";

	String ORDERED = "icons/numberedlist16.gif";
	String UNORDERED = "icons/bulletlist16.gif";
	String LIST_ITEM = "icons/addlistitem16.gif";

	String BREAK = "icons/break16.gif";
	String PARA = "icons/paragraph16.gif";

	String LEFT = "icons/justifyleft16.gif";
	String RIGHT = "icons/justifyright16.gif";
	String CENTER = "icons/justifycenter16.gif";
	String JUSTIFY = "icons/justifyfull16.gif";

	String HEADINGS = "icons/ed_format_hi.gif";
	String H1 = "icons/ed_format_h1.gif";
	String H2 = "icons/ed_format_h2.gif";
	String H3 = "icons/ed_format_h3.gif";
	String H4 = "icons/ed_format_h4.gif";
	String H5 = "icons/ed_format_h5.gif";
	String H6 = "icons/ed_format_h6.gif";

	String SPCHAR = "icons/specialchar16.gif";
	String SPELL = "icons/spellcheck16.gif";
	String IMAGE = "icons/image16.png";
	String URL = "icons/doclink16.gif";
	String HTML = "icons/html.png";
	String H_RULE = "icons/ed_hr.gif";
	String PREFORMAT = "icons/preformatted16.gif";
	String CODE = "icons/ttcode16.gif";
	String CLEANER = "icons/html_cleaner.gif";
	String CLEAR_STYLES = "icons/removeformat16.gif";
	String REFRESH = "icons/refresh16.gif";
	String LINK = "icons/link4.gif";

	/**
	 * Fallback icon path; it shares a name with Tag.UNKNOWN, but nothing in code links the two.
	 */
	String UNKNOWN = "icons/unknown_obj.gif";
}
