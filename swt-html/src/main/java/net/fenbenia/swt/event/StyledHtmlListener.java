package net.fenbenia.swt.event;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Receives the notifications of a StyledHtml and hands each to the method for its id.
 */
public class StyledHtmlListener implements Listener {

	@Override
	public void handleEvent(Event event) {
		StyledHtmlEvent e = (StyledHtmlEvent) event;
		switch (e.id) {
			case 8001:
				textSet(e);
				break;
			case 8002:
				textModified(e);
				break;
			case 8003:
				cmdApplied(e);
				break;
			case 8004:
				cmdHRef(e);
				break;
			default:
				break;
		}
	}

	public void textSet(StyledHtmlEvent event) {}

	public void textModified(StyledHtmlEvent event) {}

	public void cmdApplied(StyledHtmlEvent event) {}

	public void cmdHRef(StyledHtmlEvent event) {}
}
