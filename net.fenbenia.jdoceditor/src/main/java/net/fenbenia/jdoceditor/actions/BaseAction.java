package net.fenbenia.jdoceditor.actions;

import org.eclipse.jface.action.Action;

public class BaseAction extends Action {

	private TagAction tag;
	private String tagName;

	public BaseAction(TagAction tag, String tagName, String tagTip) {
		this.tag = tag;
		this.tagName = tagName;
		// JFace reads the text after a last '@' as accelerator text; a trailing '@' keeps the
		// label "@param" whole.
		setText(tagName + "@");
		setToolTipText(tagTip);
	}

	@Override
	public void run() {
		// The tag text, such as "@param", is handed back on run.
		tag.installTag(tagName);
	}
}
