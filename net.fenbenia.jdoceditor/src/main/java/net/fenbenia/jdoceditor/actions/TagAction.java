/*
 * A popup menu entry that opens a cascading submenu of twelve JavaDoc tag actions instead of
 * running itself. The menu adapter first stores the menu event and cursor position with setEvent.
 * When a tag entry is chosen it calls installTag, which forwards those stored values and the tag
 * text to the view. The submenu is rebuilt on each getMenu call, in four groups split by
 * separators.
 */
package net.fenbenia.jdoceditor.actions;

import net.fenbenia.jdoceditor.views.JDocView;
import net.fenbenia.swt.util.IResourceManager;
import net.fenbenia.swt.util.ResourceMgrFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TagAction extends Action implements IMenuCreator {

	private JDocView docView;
	private Menu menu;

	private MenuEvent event;
	private Point pos;

	private BaseAction paramAction;
	private BaseAction returnAction;
	private BaseAction throwsAction;
	private BaseAction exceptAction;
	private BaseAction authorAction;
	private BaseAction versionAction;
	private BaseAction seeAction;
	private BaseAction sinceAction;
	private BaseAction serialAction;
	private BaseAction serialFieldAction;
	private BaseAction serialDataAction;
	private BaseAction deprecatedAction;

	public TagAction(JDocView docView) {
		this.docView = docView;
		setText("Add Tag...");
		setToolTipText("Add JavaDoc tag");
		IResourceManager resMgr = ResourceMgrFactory.getResourceManager();
		setImageDescriptor(resMgr.getImageDescriptor("icons/add.gif"));
		// Being its own menu creator makes JFace show this action as a cascading item whose
		// submenu comes from getMenu(Menu).
		setMenuCreator(this);

		// Each tag action keeps a reference back to this object, so choosing it reaches installTag
		// with its tag name.
		paramAction = new BaseAction(this, "@param", "Parameter tag");
		returnAction = new BaseAction(this, "@return", "Return tag");
		throwsAction = new BaseAction(this, "@throws", "Throws tag");
		exceptAction = new BaseAction(this, "@exception", "Exception tag");
		authorAction = new BaseAction(this, "@author", "Author tag");
		versionAction = new BaseAction(this, "@version", "Version tag");
		seeAction = new BaseAction(this, "@see", "See tag");
		sinceAction = new BaseAction(this, "@since", "Since tag");
		serialAction = new BaseAction(this, "@serial", "Serial tag");
		serialFieldAction = new BaseAction(this, "@serialField", "Serial field tag");
		serialDataAction = new BaseAction(this, "@serialData", "Serial data tag");
		deprecatedAction = new BaseAction(this, "@deprecated", "Depreciated tag");
	}

	public IAction setEvent(MenuEvent event, Point pos) {
		this.event = event;
		this.pos = pos;
		return this;
	}

	public void installTag(String tagType) {
		docView.addJavaDocTag(event, pos, tagType);
	}

	@Override
	public void run() {
		// tag actions are supplied through getMenu(...)
	}

	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
	}

	public Menu getMenu(Control parent) {
		return null;
	}

	public Menu getMenu(Menu parent) {
		// The previous submenu is disposed before a new one is built, so repeated openings do not
		// keep old menus alive; dispose releases the last one.
		if (menu != null) menu.dispose();
		menu = new Menu(parent);

		addActionToMenu(menu, paramAction);
		addActionToMenu(menu, returnAction);
		addActionToMenu(menu, throwsAction);
		addActionToMenu(menu, exceptAction);

		addMenuSeparator();

		addActionToMenu(menu, authorAction);
		addActionToMenu(menu, versionAction);
		addActionToMenu(menu, seeAction);
		addActionToMenu(menu, sinceAction);

		addMenuSeparator();

		addActionToMenu(menu, serialAction);
		addActionToMenu(menu, serialFieldAction);
		addActionToMenu(menu, serialDataAction);

		addMenuSeparator();

		addActionToMenu(menu, deprecatedAction);

		return menu;
	}

	private void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item = new ActionContributionItem(action);
		// An index of -1 appends the item, so entries appear in the order of the calls in getMenu.
		item.fill(parent, -1);
	}

	/**
	 * Separators always go into the current submenu field rather than a passed parent.
	 */
	private void addMenuSeparator() {
		new MenuItem(menu, SWT.SEPARATOR);
	}
}
