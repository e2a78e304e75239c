package net.fenbenia.swt.action;

/**
 * Registers the formatting toolbar actions, with keys equal to the display text.
 */
public class ToolActionFactory extends AbstractActionFactory {

	private IActionSource src;

	public ToolActionFactory(IActionSource src) {
		setActionSource(src);
	}

	public IActionSource getActionSource() {
		return src;
	}

	public void setActionSource(IActionSource src) {
		this.src = src;
	}

	/**
	 * Each id is the entry's insertion position, from BOLD at 0 to UNKNOWN at 31. Reordering the
	 * puts renumbers every later id and changes the order returned by getActionKeys.
	 */
	public void initActionMap() {
		// Toggle entries start unchecked, and these are the ones defaultState can clear.
		getMap().put(Key.BOLD, gen(idx(), Key.BOLD, Key.BOLD, "icons/bold16.gif", true, false, "Toggle bold"));
		getMap().put(Key.ITALIC, gen(idx(), Key.ITALIC, Key.ITALIC, "icons/italic16.gif", true, false, "Toggle italic"));
		getMap().put(Key.UNDERLINE,
			gen(idx(), Key.UNDERLINE, Key.UNDERLINE, "icons/underline16.gif", true, false, "Toggle underline"));
		getMap().put(Key.STRIKE, gen(idx(), Key.STRIKE, Key.STRIKE, "icons/strikethrough16.gif", true, false,
			"Toggle strike-out"));
		getMap().put(Key.SUP,
			gen(idx(), Key.SUP, Key.SUP, "icons/superscript16.gif", true, false, "Toggle superscript"));
		getMap().put(Key.SUB,
			gen(idx(), Key.SUB, Key.SUB, "icons/subscript16.gif", true, false, "Toggle subscript"));
		getMap().put(Key.ORDERED, gen(idx(), Key.ORDERED, Key.ORDERED, "icons/numberedlist16.gif", true, false,
			"Toggle ordered list"));
		getMap().put(Key.UNORDERED, gen(idx(), Key.UNORDERED, Key.UNORDERED, "icons/bulletlist16.gif", true, false,
			"Toggle unordered list"));

		// Plain insert commands: they are not toggles, so they never show checked.
		getMap().put(Key.LIST_ITEM,
			gen(idx(), Key.LIST_ITEM, Key.LIST_ITEM, "icons/addlistitem16.gif", false, false, "Insert list item"));
		getMap().put(Key.BREAK,
			gen(idx(), Key.BREAK, Key.BREAK, "icons/break16.gif", false, false, "Insert line break"));
		getMap().put(Key.PARA,
			gen(idx(), Key.PARA, Key.PARA, "icons/paragraph16.gif", false, false, "Insert paragraph"));

		// Toggles that AlignAction.select keeps exclusive by clearing all four before checking
		// one.
		getMap().put(Key.LEFT, gen(idx(), Key.LEFT, Key.LEFT, "icons/justifyleft16.gif", true, false,
			"Set left justification"));
		getMap().put(Key.RIGHT, gen(idx(), Key.RIGHT, Key.RIGHT, "icons/justifyright16.gif", true, false,
			"Set right justification"));
		getMap().put(Key.CENTER, gen(idx(), Key.CENTER, Key.CENTER, "icons/justifycenter16.gif", true, false,
			"Set center justification"));
		getMap().put(Key.JUSTIFY, gen(idx(), Key.JUSTIFY, Key.JUSTIFY, "icons/justifyfull16.gif", true, false,
			"Set full justification"));

		// H_RULE, PREFORMAT and CODE are the entries listed by HtmlTagsAction.
		getMap().put(Key.H_RULE, gen(idx(), Key.H_RULE, Key.H_RULE, "icons/ed_hr.gif", false, false,
			"Insert Horizontal Rule"));

		getMap().put(Key.PREFORMAT, gen(idx(), Key.PREFORMAT, Key.PREFORMAT, "icons/preformatted16.gif", false, false,
			"Toggle preformatted"));
		getMap().put(Key.CODE,
			gen(idx(), Key.CODE, Key.CODE, "icons/ttcode16.gif", false, false, "Toggle code"));

		// These take ids 18 to 23, and HeadingsAction lists them in this order.
		getMap()
			.put(Key.H1, gen(idx(), Key.H1, Key.H1, "icons/ed_format_h1.gif", false, false, "Insert Header 1"));
		getMap()
			.put(Key.H2, gen(idx(), Key.H2, Key.H2, "icons/ed_format_h2.gif", false, false, "Insert Header 2"));
		getMap()
			.put(Key.H3, gen(idx(), Key.H3, Key.H3, "icons/ed_format_h3.gif", false, false, "Insert Header 3"));
		getMap()
			.put(Key.H4, gen(idx(), Key.H4, Key.H4, "icons/ed_format_h4.gif", false, false, "Insert Header 4"));
		getMap()
			.put(Key.H5, gen(idx(), Key.H5, Key.H5, "icons/ed_format_h5.gif", false, false, "Insert Header 5"));
		getMap()
			.put(Key.H6, gen(idx(), Key.H6, Key.H6, "icons/ed_format_h6.gif", false, false, "Insert Header 6"));

		getMap().put(Key.SPCHAR,
			gen(idx(), Key.SPCHAR, Key.SPCHAR, "icons/specialchar16.gif", false, false, "Insert Code/Symbol"));

		// SPELL and CLEANER are toggles; the other entries from here on are plain commands.
		getMap().put(Key.SPELL,
			gen(idx(), Key.SPELL, Key.SPELL, "icons/spellcheck16.gif", true, false, "Toggle spell checking"));

		getMap().put(Key.IMAGE,
			gen(idx(), Key.IMAGE, Key.IMAGE, "icons/image16.png", false, false, "Insert/Edit image"));
		getMap().put(Key.URL,
			gen(idx(), Key.URL, Key.URL, "icons/doclink16.gif", false, false, "Insert/Edit link"));

		getMap().put(Key.CLEANER,
			gen(idx(), Key.CLEANER, Key.CLEANER, "icons/html_cleaner.gif", true, false, "Toggle Html Cleaner"));

		getMap().put(Key.CLEAR_STYLES,
			gen(idx(), Key.CLEAR_STYLES, Key.CLEAR_STYLES, "icons/removeformat16.gif", false, false, "Remove stylings"));

		getMap().put(Key.REFRESH,
			gen(idx(), Key.REFRESH, Key.REFRESH, "icons/refresh16.gif", false, false, "Refresh view"));

		// Must stay registered, because fetch falls back to this entry for any key not in the map.
		getMap().put(Key.UNKNOWN, gen(idx(), Key.UNKNOWN, Key.UNKNOWN, "icons/unknown_obj.gif", false, false, "Unknown action"));
	}
}
