package net.fenbenia.jdoceditor.preferences;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box field editor whose check box also reports its selection to a listener.
 */
public class BooleanFieldEditor extends org.eclipse.jface.preference.BooleanFieldEditor {

	public BooleanFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	public void addSelectionListener(Composite parent, SelectionListener listener) {
		getChangeControl(parent).addSelectionListener(listener);
	}
}
