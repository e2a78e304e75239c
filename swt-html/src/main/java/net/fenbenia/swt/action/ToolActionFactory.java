/*
 * Registers the HTML editor's toolbar actions, each keyed and labelled by its Key constant, with
 * ids assigned in insertion order. The map is filled lazily on the first fetch. After that the
 * same ToolAction instances are returned, with the current action source attached on every fetch.
 * A check state set on one fetch is therefore seen by the alignment and headings drop-downs and by
 * any other holder of the factory.
 */
package net.fenbenia.swt.action;

import net.fenbenia.swt.utils.Images;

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
	 * Order matters: idx() is the map size when each entry is built, so BOLD gets id 0, LEFT 11,
	 * H1 18 and UNKNOWN 31, and getActionKeys lists keys in this order. Because the keys are names
	 * rather than numbers, fetch(int) on this factory (for example fetch(0)) looks up "0", finds
	 * nothing and returns the Unknown action.
	 */
	public void initActionMap() {
		// The fifth argument marks a toggle. BOLD through UNORDERED start unchecked, which in
		// JFace also gives them check-box style.
		getMap().put(Key.BOLD, gen(idx(), Key.BOLD, Key.BOLD, Images.BOLD, true, false, "Toggle bold"));
		getMap().put(Key.ITALIC, gen(idx(), Key.ITALIC, Key.ITALIC, Images.ITALIC, true, false, "Toggle italic"));
		getMap().put(Key.UNDERLINE,
			gen(idx(), Key.UNDERLINE, Key.UNDERLINE, Images.UNDERLINE, true, false, "Toggle underline"));
		getMap().put(Key.STRIKE, gen(idx(), Key.STRIKE, Key.STRIKE, Images.STRIKE, true, false,
			"Toggle strike-out"));
		getMap().put(Key.SUP,
			gen(idx(), Key.SUP, Key.SUP, Images.SUPER, true, false, "Toggle superscript"));
		getMap().put(Key.SUB,
			gen(idx(), Key.SUB, Key.SUB, Images.SUB, true, false, "Toggle subscript"));
		getMap().put(Key.ORDERED, gen(idx(), Key.ORDERED, Key.ORDERED, Images.ORDERED, true, false,
			"Toggle ordered list"));
		getMap().put(Key.UNORDERED, gen(idx(), Key.UNORDERED, Key.UNORDERED, Images.UNORDERED, true, false,
			"Toggle unordered list"));

		getMap().put(Key.LIST_ITEM,
			gen(idx(), Key.LIST_ITEM, Key.LIST_ITEM, Images.LIST_ITEM, false, false, "Insert list item"));
		getMap().put(Key.BREAK,
			gen(idx(), Key.BREAK, Key.BREAK, Images.BREAK, false, false, "Insert line break"));
		getMap().put(Key.PARA,
			gen(idx(), Key.PARA, Key.PARA, Images.PARA, false, false, "Insert paragraph"));

		// The four alignments are separate toggles here; AlignAction.select is what keeps only one
		// of them checked.
		getMap().put(Key.LEFT, gen(idx(), Key.LEFT, Key.LEFT, Images.LEFT, true, false,
			"Set left justification"));
		getMap().put(Key.RIGHT, gen(idx(), Key.RIGHT, Key.RIGHT, Images.RIGHT, true, false,
			"Set right justification"));
		getMap().put(Key.CENTER, gen(idx(), Key.CENTER, Key.CENTER, Images.CENTER, true, false,
			"Set center justification"));
		getMap().put(Key.JUSTIFY, gen(idx(), Key.JUSTIFY, Key.JUSTIFY, Images.JUSTIFY, true, false,
			"Set full justification"));

		getMap().put(Key.H_RULE, gen(idx(), Key.H_RULE, Key.H_RULE, Images.H_RULE, false, false,
			"Insert Horizontal Rule"));

		getMap().put(Key.PREFORMAT, gen(idx(), Key.PREFORMAT, Key.PREFORMAT, Images.PREFORMAT, false, false,
			"Toggle preformatted"));
		getMap().put(Key.CODE,
			gen(idx(), Key.CODE, Key.CODE, Images.CODE, false, false, "Toggle code"));

		getMap()
			.put(Key.H1, gen(idx(), Key.H1, Key.H1, Images.H1, false, false, "Insert Header 1"));
		getMap()
			.put(Key.H2, gen(idx(), Key.H2, Key.H2, Images.H2, false, false, "Insert Header 2"));
		getMap()
			.put(Key.H3, gen(idx(), Key.H3, Key.H3, Images.H3, false, false, "Insert Header 3"));
		getMap()
			.put(Key.H4, gen(idx(), Key.H4, Key.H4, Images.H4, false, false, "Insert Header 4"));
		getMap()
			.put(Key.H5, gen(idx(), Key.H5, Key.H5, Images.H5, false, false, "Insert Header 5"));
		getMap()
			.put(Key.H6, gen(idx(), Key.H6, Key.H6, Images.H6, false, false, "Insert Header 6"));

		getMap().put(Key.SPCHAR,
			gen(idx(), Key.SPCHAR, Key.SPCHAR, Images.SPCHAR, false, false, "Insert Code/Symbol"));

		// SPELL and CLEANER are the only toggles outside the text-style and alignment groups.
		getMap().put(Key.SPELL,
			gen(idx(), Key.SPELL, Key.SPELL, Images.SPELL, true, false, "Toggle spell checking"));

		getMap().put(Key.IMAGE,
			gen(idx(), Key.IMAGE, Key.IMAGE, Images.IMAGE, false, false, "Insert/Edit image"));
		getMap().put(Key.URL,
			gen(idx(), Key.URL, Key.URL, Images.URL, false, false, "Insert/Edit link"));

		getMap().put(Key.CLEANER,
			gen(idx(), Key.CLEANER, Key.CLEANER, Images.CLEANER, true, false, "Toggle Html Cleaner"));

		getMap().put(Key.CLEAR_STYLES,
			gen(idx(), Key.CLEAR_STYLES, Key.CLEAR_STYLES, Images.CLEAR_STYLES, false, false, "Remove stylings"));

		getMap().put(Key.REFRESH,
			gen(idx(), Key.REFRESH, Key.REFRESH, Images.REFRESH, false, false, "Refresh view"));

		// Registered last, so it takes the highest id; fetch relies on it for every unmatched key.
		getMap().put(Key.UNKNOWN, gen(idx(), Key.UNKNOWN, Key.UNKNOWN, Images.UNKNOWN, false, false, "Unknown action"));
	}
}
