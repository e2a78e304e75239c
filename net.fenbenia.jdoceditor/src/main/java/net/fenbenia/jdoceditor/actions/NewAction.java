/*
 * A popup menu action that asks the view to create a new JavaDoc block, passing it the menu event
 * that setEvent stored when the menu was filled.
 */
package net.fenbenia.jdoceditor.actions;

import net.fenbenia.jdoceditor.views.JDocView;
import net.fenbenia.swt.util.IResourceManager;
import net.fenbenia.swt.util.ResourceMgrFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.MenuEvent;

public class NewAction extends Action {

	private JDocView docView;

	private MenuEvent event;

	public NewAction(JDocView docView) {
		this.docView = docView;
		IResourceManager resMgr = ResourceMgrFactory.getResourceManager();
		setText("Create JavaDoc");
		setToolTipText("Create new JavaDoc block");
		setImageDescriptor(resMgr.getImageDescriptor("icons/new.gif"));
	}

	/**
	 * Returns this action, so the caller can store the event and add the action to a menu in one
	 * expression.
	 */
	public IAction setEvent(MenuEvent event) {
		this.event = event;
		return this;
	}

	@Override
	public void run() {
		docView.createNewJavaDoc(event);
	}
}
