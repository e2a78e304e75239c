package net.fenbenia.swt.event;

import net.fenbenia.swt.StyledHtml;

import org.eclipse.swt.widgets.Event;

/**
 * Notification sent by a StyledHtml to its listeners (listener type 8000). The id tells what
 * happened: 8001 text set, 8002 text modified, 8003 command applied, 8004 link double-clicked.
 */
public class StyledHtmlEvent extends Event {

	public int id;
	/** The link target of an 8004 event */
	public String href;

	public StyledHtmlEvent(StyledHtml widget, int id, int start, int length) {
		this.widget = widget;
		this.display = widget.getDisplay();
		this.id = id;
		this.start = start;
		this.end = start + length;
	}

	public StyledHtmlEvent(StyledHtml widget, int id, int start, int length, String replacedText) {
		this(widget, id, start, length);
		this.text = replacedText;
	}

	public StyledHtmlEvent(StyledHtml widget, int id, int offset, String href) {
		this(widget, id, offset, 0);
		this.href = href;
	}
}
