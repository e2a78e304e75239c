/*
 * Toolbar drop-down that offers the horizontal rule, preformatted and code actions from the shared
 * ToolActionFactory. Each time it opens, getMenu(Control) disposes the previous menu and builds a
 * new one. The button has a fixed HTML icon and does nothing when clicked.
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

public class HtmlTagsAction extends Action implements IMenuCreator {

	private Menu menu;
	private StyledCoolBar scb;
	private IResourceManager resMgr;

	public HtmlTagsAction(StyledCoolBar scb, ToolBar bar) {
		this.scb = scb;
		resMgr = ResourceMgrFactory.getResourceManager();

		setToolTipText("Html Tags Action");
		setImageDescriptor(resMgr.getImageDescriptor(Images.HTML));
		setMenuCreator(this);
	}

	public void run() {}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public Menu getMenu(Control parent) {
		if (menu != null) menu.dispose();

		menu = new Menu(parent);
		ToolActionFactory af = (ToolActionFactory) scb.getActionFactory();
		// defaultState() clears a check mark only on check-box style actions and returns the same
		// instance for chaining. These three are registered with toggle false, so it normally
		// leaves them unchanged.
		addActionToMenu(menu, af.fetch(Key.H_RULE).defaultState());
		addActionToMenu(menu, af.fetch(Key.PREFORMAT).defaultState());
		addActionToMenu(menu, af.fetch(Key.CODE).defaultState());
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
