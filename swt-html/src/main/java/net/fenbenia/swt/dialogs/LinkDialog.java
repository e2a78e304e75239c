/*
 * A JFace dialog for editing a link or anchor. setAttributes stores a map as an AttributeList.
 * createDialogArea copies href or name, plus title, into a LinkDialogArea, and okPressed writes
 * them back to a new list for getAttributes. The area's Browse button opens a file chooser that
 * fills the URL field.
 */
package net.fenbenia.swt.dialogs;

import java.util.Iterator;
import java.util.LinkedHashMap;

import net.fenbenia.swt.html.AttributeList;
import net.fenbenia.swt.html.AttributeList.Attribute;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class LinkDialog extends Dialog {

	private LinkDialogArea area;
	private AttributeList attrsList;

	private static final String[] filterNames = { "All Files (*.*)" };
	private static final String[] filterExts = { "*.*" };

	public LinkDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Link/Anchor Dialog");

		Composite content = (Composite) super.createDialogArea(parent);
		area = new LinkDialogArea(content, SWT.NONE);

		if (attrsList != null) {
			Iterator<Attribute> itr = attrsList.iterator();
			while (itr.hasNext()) {
				Attribute attribute = itr.next();
				// href and name share one URL field and each sets the type combo to its own name,
				// so if both are present the later one wins.
				if (attribute.attr.equals("href")) {
					area.setTypeCombo(attribute.attr);
					area.setUrlText(attribute.value);
				} else if (attribute.attr.equals("name")) {
					area.setTypeCombo(attribute.attr);
					area.setUrlText(attribute.value);
				} else if (attribute.attr.equals("title")) {
					area.setTitleText(attribute.value);
				}
			}
		}

		area.getButton().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(filterNames);
				dialog.setFilterExtensions(filterExts);
				// The URL text is the chooser's starting location. On cancel the chooser returns
				// null and the field is kept.
				dialog.setFilterPath(area.getUrlText());
				String fileName = dialog.open();
				if (fileName != null) {
					area.setUrlText(fileName);
				}
			}
		});
		return content;
	}

	@Override
	protected void okPressed() {
		attrsList = new AttributeList();
		// The attribute is named after the chosen type, so only one of href or name is written.
		// Backslashes in a file path become forward slashes.
		attrsList.add(area.getTypeCombo(), area.getUrlText().replaceAll("\\\\", "/"), "");
		attrsList.add("title", area.getTitleText(), "");
		super.okPressed();
	}

	public AttributeList getAttributes() {
		return attrsList;
	}

	public void setAttributes(LinkedHashMap<String, String> attrsMap) {
		if (attrsMap != null) {
			attrsList = new AttributeList(attrsMap);
		} else {
			attrsList = null;
		}
	}
}
