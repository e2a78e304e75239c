package net.fenbenia.swt.event;

import org.eclipse.swt.internal.SWTEventListener;

/**
 * Receives the commands of a StyledCoolBar.
 */
public interface StyledCommandListener extends SWTEventListener {

	public void htmlCommand(StyledCommandEvent event);
}
