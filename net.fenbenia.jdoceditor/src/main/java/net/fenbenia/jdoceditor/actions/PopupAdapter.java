/*
 * Fills the view's popup menu with three actions and enables them according to whether the current
 * member already has a JavaDoc range. Each action is given the menu event, and the tag and repair
 * actions also get the cursor position within the left styled HTML control.
 */
package net.fenbenia.jdoceditor.actions;

import net.fenbenia.jdoceditor.views.JDocView;
import net.fenbenia.swt.IStyledPopupAdapter;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class PopupAdapter implements IStyledPopupAdapter {

	private JDocView docView;

	private NewAction newAction;
	private RepairAction repairAction;
	private TagAction tagAction;

	public PopupAdapter(JDocView docView) {
		this.docView = docView;
		newAction = new NewAction(docView);
		repairAction = new RepairAction(docView);
		tagAction = new TagAction(docView);
	}

	public void addActions(MenuManager menuMgr, MenuEvent event) {
		// determine the cursor location relative to the styled html control
		Point loc = Display.getCurrent().getCursorLocation();
		Point pos = docView.area.getStyledHtmlLeft().toControl(loc);

		// No JavaDoc range, an offset of -1 or a non-positive length means there is nothing to
		// edit: only creating is offered, otherwise only adding tags and repairing.
		if (docView.cuSrcRanges[1] == null
				|| docView.cuSrcRanges[1].getOffset() == -1
				|| docView.cuSrcRanges[1].getLength() <= 0) {
			newAction.setEnabled(true);
			tagAction.setEnabled(false);
			repairAction.setEnabled(false);

		} else {
			newAction.setEnabled(false);
			tagAction.setEnabled(true);
			repairAction.setEnabled(true);
		}

		menuMgr.add(newAction.setEvent(event));
		menuMgr.add(tagAction.setEvent(event, pos));
		menuMgr.add(repairAction.setEvent(event, pos));
	}
}
