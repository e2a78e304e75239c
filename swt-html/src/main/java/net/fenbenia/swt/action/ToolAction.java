/*
 * JFace action that carries a fixed key besides its id and text, and when run forwards that key
 * and its current text to its IActionSource. The shorter constructors chain down to the full one
 * with no icon, no tooltip and keycode -1.
 */
package net.fenbenia.swt.action;

import net.fenbenia.swt.util.IResourceManager;
import net.fenbenia.swt.util.ResourceMgrFactory;

import org.eclipse.jface.action.Action;

public class ToolAction extends Action {

	private IActionSource src;
	private IResourceManager resMgr;
	private String key;

	public ToolAction(int id, String text) {
		this(id, text, text, null, false, false);
	}

	public ToolAction(int id, String key, String text, String iconFileName, boolean toggle, boolean defaultState) {
		this(id, key, text, iconFileName, toggle, defaultState, null);
	}

	public ToolAction(int id, String key, String text, String iconFileName, boolean toggle, boolean defaultState,
		String tip) {
		this(id, key, text, iconFileName, toggle, defaultState, tip, -1);
	}

	/**
	 * The id is stored as its decimal string. The defaultState argument only takes effect when
	 * toggle is true, and a keycode of -1 means no accelerator is set.
	 */
	public ToolAction(int id, String key, String text, String iconFileName, boolean toggle, boolean defaultState,
		String tip, int keycode) {
		resMgr = ResourceMgrFactory.getResourceManager();
		setId(String.valueOf(id));
		this.key = key;
		setText(text);
		if (iconFileName != null) {
			setImageDescriptor(resMgr.getImageDescriptor(iconFileName));
		}
		if (toggle) {
			setChecked(defaultState);
		}
		if (tip != null) {
			setToolTipText(tip);
		}
		if (keycode != -1) {
			setAccelerator(keycode);
		}
	}

	@Override
	public void run() {
		if (src != null) {
			src.runCommand(getKey(), getText());
		}
	}

	public void setActionSource(IActionSource src) {
		this.src = src;
	}

	public String getKey() {
		return key;
	}

	public ToolAction defaultState() {
		if (getStyle() == AS_CHECK_BOX) {
			setChecked(false);
		}
		return this;
	}

	/**
	 * Only the text changes; the key still routes the command, so a renamed slot keeps reporting
	 * its original key to runCommand.
	 */
	public ToolAction setWord(String word) {
		setText(word);
		return this;
	}
}
