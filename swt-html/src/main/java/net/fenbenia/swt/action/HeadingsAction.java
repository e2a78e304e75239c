/*
 * Toolbar drop-down that lists the six heading actions from the shared ToolActionFactory, with a
 * button image that follows the last heading chosen. Opening the drop-down rebuilds the menu
 * through getMenu(Control). The factory returns the same action instances each time, so each item
 * runs its command through the factory's action source. Unlike the alignment drop-down, select
 * only changes the image and leaves every check state alone.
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

public class HeadingsAction extends Action implements IMenuCreator {

	private Menu menu;
	private StyledCoolBar scb;
	private IResourceManager resMgr;

	public HeadingsAction(StyledCoolBar scb, ToolBar bar) {
		this.scb = scb;
		resMgr = ResourceMgrFactory.getResourceManager();

		setToolTipText("Headings DropDown Action");
		setImageDescriptor(resMgr.getImageDescriptor(Images.HEADINGS));
		setMenuCreator(this);
	}

	/**
	 * Maps a heading key to its icon: for example, Key.H3 ("Heading 3") shows Images.H3, and any
	 * other key resets the button to the generic headings icon. key must not be null, since it is
	 * the receiver of equals.
	 */
	public void select(String key) {
		if (key.equals(Key.H1)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.H1));
		} else if (key.equals(Key.H2)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.H2));
		} else if (key.equals(Key.H3)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.H3));
		} else if (key.equals(Key.H4)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.H4));
		} else if (key.equals(Key.H5)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.H5));
		} else if (key.equals(Key.H6)) {
			setImageDescriptor(resMgr.getImageDescriptor(Images.H6));
		} else {
			setImageDescriptor(resMgr.getImageDescriptor(Images.HEADINGS));
		}
	}
	
	public void run() {}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public Menu getMenu(Control parent) {
		// The old menu is disposed before a new one replaces it, so at most one menu per action
		// exists.
		if (menu != null) menu.dispose();

		menu = new Menu(parent);
		ToolActionFactory af = (ToolActionFactory) scb.getActionFactory();
		addActionToMenu(menu, af.fetch(Key.H1));
		addActionToMenu(menu, af.fetch(Key.H2));
		addActionToMenu(menu, af.fetch(Key.H3));
		addActionToMenu(menu, af.fetch(Key.H4));
		addActionToMenu(menu, af.fetch(Key.H5));
		addActionToMenu(menu, af.fetch(Key.H6));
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
