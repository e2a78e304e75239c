package net.fenbenia.swt.event;

import java.util.EventObject;

/**
 * A command (tool bar or menu key) sent to a StyledHtml.
 */
public class StyledCommandEvent extends EventObject {

	private String key;

	public StyledCommandEvent(Object source, String key) {
		super(source);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
