/*
 * A popup menu action that asks the view to repair JavaDoc tags, using the menu event and cursor
 * position that setEvent stored before the action was added to the menu.
 */
package net.fenbenia.jdoceditor.actions;

import net.fenbenia.jdoceditor.views.JDocView;
import net.fenbenia.swt.util.IResourceManager;
import net.fenbenia.swt.util.ResourceMgrFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;

public class RepairAction extends Action {

	private JDocView docView;

	private MenuEvent event;
	private Point pos;

	public RepairAction(JDocView docView) {
		this.docView = docView;
		IResourceManager resMgr = ResourceMgrFactory.getResourceManager();
		setText("Repair Tags");
		setToolTipText("Repair JavaDoc tags");
		setImageDescriptor(resMgr.getImageDescriptor("icons/repair.gif"));
	}

	/**
	 * Returns this action so it can be stored and added to the menu in one call.
	 */
	public IAction setEvent(MenuEvent event, Point pos) {
		this.event = event;
		this.pos = pos;
		return this;
	}

	public void run() {
		docView.repairJavaDoc(event, pos);
	}
}
