/*
 * Toolbar drop-down that groups the four alignment actions from the shared ToolActionFactory and
 * shows the chosen one's icon. getMenu(Control) builds a fresh menu from the factory's LEFT,
 * RIGHT, CENTER and JUSTIFY actions each time it opens, and select keeps their check marks
 * exclusive and swaps the button image. A click on the button itself does nothing; the menu items
 * run against the factory's action source.
 */
package net.fenbenia.swt.action;

import net.fenbenia.swt.StyledCoolBar;
import net.fenbenia.swt.util.IResourceManager;
import net.fenbenia.swt.util.ResourceMgrFactory;
import net.fenbenia.swt.utils.Images;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

public class AlignAction extends Action implements IMenuCreator {

	private Menu menu;
	private StyledCoolBar scb;
	private IResourceManager resMgr;

	public AlignAction(StyledCoolBar scb, ToolBar bar) {
		this.scb = scb;
		resMgr = ResourceMgrFactory.getResourceManager();

		setToolTipText("Alignment Action");
		setImageDescriptor(resMgr.getImageDescriptor(Images.LEFT));
		setMenuCreator(this);
	}

	/**
	 * Clears all four alignment checks and then checks the one for key, so at most one stays
	 * checked. A key outside the four falls back to the factory's Unknown action, which gets
	 * checked while the icon stays as it was.
	 */
	public void select(String key) {
		ToolActionFactory af = (ToolActionFactory) scb.getActionFactory();
		af.fetch(Key.LEFT).defaultState();
		af.fetch(Key.RIGHT).defaultState();
		af.fetch(Key.CENTER).defaultState();
		af.fetch(Key.JUSTIFY).defaultState();
		af.fetch(key).setChecked(true);

		if (key.equals(Key.LEFT)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.LEFT));
		} else if (key.equals(Key.CENTER)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.CENTER));
		} else if (key.equals(Key.RIGHT)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.RIGHT));
		} else if (key.equals(Key.JUSTIFY)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.JUSTIFY));
		}
	}
	
	public void run() {}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public Menu getMenu(Control parent) {
		// The previous menu is disposed first so that only one menu is alive per action. The
		// factory returns the same action instances each time, so their check states carry into
		// the new menu.
		if (menu != null) menu.dispose();

		menu = new Menu(parent);
		ToolActionFactory af = (ToolActionFactory) scb.getActionFactory();
		addActionToMenu(menu, af.fetch(Key.LEFT));
		addActionToMenu(menu, af.fetch(Key.RIGHT));
		addActionToMenu(menu, af.fetch(Key.CENTER));
		addActionToMenu(menu, af.fetch(Key.JUSTIFY));
		return menu;
	}

	private void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(parent, -1);
	}

	protected void addMenuSeparator() {
		new MenuItem(menu, SWT.SEPARATOR);
	}

	public void dispose() {
		if (menu != null) menu.dispose();
	}
}
