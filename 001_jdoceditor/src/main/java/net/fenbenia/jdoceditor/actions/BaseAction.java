package net.fenbenia.jdoceditor.actions;

import org.eclipse.jface.action.Action;

public class BaseAction extends Action {

	private TagAction tag;

	public BaseAction(TagAction tag, String tagName, String tagTip) {
		this.tag = tag;
		setText(tagName);
		setToolTipText(tagTip);
	}

	@Override
	public void run() {
		// The label is also the tag text, such as "@param", handed back on run.
		tag.installTag(getText());
	}
}
