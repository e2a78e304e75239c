/*
 * Action set for a spell-check menu. It holds twenty-one numbered slots whose text can be replaced
 * by suggested words, followed by add-to-dictionary, ignore and the Unknown fallback. Callers
 * reach a slot with fetch(int), which turns the index into the matching string key.
 */
package net.fenbenia.swt.action;

import net.fenbenia.swt.utils.Images;

public class SpellActionFactory extends AbstractActionFactory {

	private IActionSource src;

	public SpellActionFactory(IActionSource src) {
		setActionSource(src);
	}

	public IActionSource getActionSource() {
		return src;
	}

	public void setActionSource(IActionSource src) {
		this.src = src;
	}

	public void initActionMap() {
		// wordIdx() and idx() both read the map size before put runs, so each slot's key and id
		// agree. The first line stores key "0" with id 0, the last numbered line stores key "20"
		// with id 20, and ADD_ALT then gets id 21.
		getMap().put(wordIdx(), gen(idx(), "0"));
		getMap().put(wordIdx(), gen(idx(), "1"));
		getMap().put(wordIdx(), gen(idx(), "2"));
		getMap().put(wordIdx(), gen(idx(), "3"));
		getMap().put(wordIdx(), gen(idx(), "4"));
		getMap().put(wordIdx(), gen(idx(), "5"));
		getMap().put(wordIdx(), gen(idx(), "6"));
		getMap().put(wordIdx(), gen(idx(), "7"));
		getMap().put(wordIdx(), gen(idx(), "8"));
		getMap().put(wordIdx(), gen(idx(), "9"));
		getMap().put(wordIdx(), gen(idx(), "10"));
		getMap().put(wordIdx(), gen(idx(), "11"));
		getMap().put(wordIdx(), gen(idx(), "12"));
		getMap().put(wordIdx(), gen(idx(), "13"));
		getMap().put(wordIdx(), gen(idx(), "14"));
		getMap().put(wordIdx(), gen(idx(), "15"));
		getMap().put(wordIdx(), gen(idx(), "16"));
		getMap().put(wordIdx(), gen(idx(), "17"));
		getMap().put(wordIdx(), gen(idx(), "18"));
		getMap().put(wordIdx(), gen(idx(), "19"));
		getMap().put(wordIdx(), gen(idx(), "20"));

		getMap().put(Key.ADD_ALT, gen(idx(), Key.ADD_ALT, Key.ADD_ALT, null, false, false, "Add to dictionary"));
		getMap().put(Key.IGN_ALT, gen(idx(), Key.IGN_ALT, Key.IGN_ALT, null, false, false, "Ignore word"));
		getMap().put(Key.UNKNOWN, gen(idx(), Key.UNKNOWN, Key.UNKNOWN, Images.UNKNOWN, false, false, "Unknown action"));
	}
}
