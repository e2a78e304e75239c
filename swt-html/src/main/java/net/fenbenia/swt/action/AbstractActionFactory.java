package net.fenbenia.swt.action;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Factory that registers and creates ToolAction instances.
 */
public abstract class AbstractActionFactory {

	/**
	 * Created by the first fetch and null until then, so getMap and idx only work during or after
	 * initActionMap.
	 */
	private LinkedHashMap<String, ToolAction> actionMap;

	public AbstractActionFactory() {}

	/**
	 * Retrieves an action by index. An Unknown action is returned if the index is undefined.
	 */
	public ToolAction fetch(int wordIdx) {
		return fetch(String.valueOf(wordIdx));
	}

	/**
	 * Retrieves an action by key/id. An Unknown action is returned if the key/id is undefined.
	 */
	public ToolAction fetch(String key) {
		// The map must exist before initActionMap runs, because subclasses fill it through getMap
		// and idx.
		if (actionMap == null) {
			actionMap = new LinkedHashMap<String, ToolAction>();
			initActionMap();
		}
		
		// Keys that are not registered fall back to the Unknown entry, so every subclass must
		// register Key.UNKNOWN.
		ToolAction action = actionMap.get(Key.UNKNOWN);
		if (actionMap.containsKey(key)) action = actionMap.get(key);
		// Each key always returns the same shared instance, and its source is reassigned on every
		// fetch.
		action.setActionSource(getActionSource());

		return action;
	} 

	/** Returns the collection of the keys for the registered actions. **/
	public Set<String> getActionKeys() {
		if (actionMap == null) fetch(Key.UNKNOWN); // the first fetch fills the map
		return actionMap.keySet();
	}

	public abstract IActionSource getActionSource();

	public abstract void setActionSource(IActionSource src);

	public abstract void initActionMap();

	public LinkedHashMap<String, ToolAction> getMap() {
		return actionMap;
	}

	protected ToolAction gen(int idx, String text) {
		return new ToolAction(idx, text);
	}

	protected ToolAction gen(int id, String key, String text, String iconFileName, boolean toggle, boolean defaultState,
		String tip) {
		return new ToolAction(id, key, text, iconFileName, toggle, defaultState, tip);
	}

	protected ToolAction gen(int id, String key, String text, String iconFileName, boolean toggle, boolean defaultState,
		String tip, int keycode) {
		return new ToolAction(id, key, text, iconFileName, toggle, defaultState, tip, keycode);
	}

	/**
	 * This is the next insertion position: with three entries registered it returns 3.
	 */
	protected int idx() {
		return actionMap.size();
	}

	protected String wordIdx() {
		return String.valueOf(idx());
	}
}
