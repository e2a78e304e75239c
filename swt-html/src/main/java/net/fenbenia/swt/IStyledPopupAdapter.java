/*
 * Callback through which outside code adds its own actions to the context menu each time the menu
 * opens.
 */
package net.fenbenia.swt;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.MenuEvent;

public interface IStyledPopupAdapter {

  void addActions(MenuManager menuMgr, MenuEvent e);
}
