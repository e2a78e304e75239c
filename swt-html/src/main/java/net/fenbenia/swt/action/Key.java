/*
 * String constants that serve three roles: map keys in the action factories, the key each
 * ToolAction reports to IActionSource.runCommand, and, in ToolActionFactory, the action's visible
 * text. Because the same string is shown to the user and sent as a command, changing one alters
 * both the menu label and the command a source receives.
 */
package net.fenbenia.swt.action;

/**
 * Globally defined action key constants (@see ToolActionFactory).
 */
public interface Key {

	public static final String NONE = "None";
	/**
	 * Every factory must register this key, because fetch starts from the Unknown entry and
	 * returns it for any key it cannot find.
	 */
	public static final String UNKNOWN = "Unknown";
	public static final String BOLD = "Bold";
	public static final String ITALIC = "Italic";
	public static final String UNDERLINE = "Underline";
	public static final String STRIKE = "StrikeOut";
	public static final String SUP = "SuperScript";
	public static final String SUB = "SubScript";
	public static final String ORDERED = "Number List";
	public static final String UNORDERED = "Bullet List";
	public static final String LIST_ITEM = "List Item";
	public static final String BREAK = "Break";
	public static final String PARA = "Paragraph";
	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";
	public static final String CENTER = "Center";
	public static final String JUSTIFY = "Justify";
	public static final String TOP = "Top";
	public static final String MIDDLE = "Middle";
	public static final String BOTTOM = "Bottom";
	public static final String H_RULE = "Horizontal Rule";
	public static final String PREFORMAT = "Preformatted";
	public static final String CODE = "Code";
	public static final String SPELL = "Spell";
	public static final String IMAGE = "Image";
	public static final String CLEAR_STYLES = "Clear Styles";
	public static final String REFRESH = "Refresh";
	public static final String URL = "URL";
	public static final String CLEANER = "Html Cleaner";
	public static final String LINK = "Link Views";
	public static final String HEADINGS = "Headings";
	public static final String H1 = "Heading 1";
	public static final String H2 = "Heading 2";
	public static final String H3 = "Heading 3";
	public static final String H4 = "Heading 4";
	public static final String H5 = "Heading 5";
	public static final String H6 = "Heading 6";
	public static final String SPCHAR = "Codes";
	public static final String ADD_ALT = "Add word";
	public static final String IGN_ALT = "Ignore word";

	/**
	 * Neither ToolActionFactory nor SpellActionFactory registers these two as actions.
	 */
	public static final String ALIGN = "align";
	public static final String SRC = "src";
}
