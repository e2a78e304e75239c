/*
 * Builds a drop-down menu from its list of actions each time one is asked for, so actions added or
 * cleared between openings show the next time the menu opens.
 */
package net.fenbenia.swt.action;

import java.util.ArrayList;

import net.fenbenia.swt.StyledHtml;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Popup drop-down holding the spelling suggestions past the first seven.
 */
public class SpellAction extends Action implements IMenuCreator {

	private Menu menu;
	private ArrayList<Action> actions = new ArrayList<Action>();

	public SpellAction(IActionSource src, StyledHtml pane) {
		setText("More suggestions");
		setMenuCreator(this);
	}

	public void add(Action action) {
		actions.add(action);
	}

	public void removeAll() {
		actions.clear();
	}

	/**
	 * The entry itself does nothing; its items act.
	 */
	public void run() {}

	public Menu getMenu(Menu parent) {
		// The previous menu is disposed before a new one replaces it, so only one menu is alive at
		// a time.
		if (menu != null) menu.dispose();
		menu = new Menu(parent);
		for (Action action : actions) {
			// An index of -1 appends each item after those already filled.
			new ActionContributionItem(action).fill(menu, -1);
		}
		return menu;
	}

	public Menu getMenu(Control parent) {
		// Only a menu parent is supported; a control parent gets no menu.
		return null;
	}

	public void dispose() {
		if (menu != null) menu.dispose();
	}
}
