/*
 * A JFace dialog for editing an image's attributes. setAttributes turns a map into the shared
 * attrsList. createDialogArea builds an ImageDialogArea and copies each matching attribute into
 * its widgets. okPressed reads the widgets back into a new list, which getAttributes returns.
 * setAttributes has to run before open, because the widgets are filled while the dialog area is
 * created.
 */
package net.fenbenia.swt.dialogs;

import java.util.Iterator;
import java.util.LinkedHashMap;

import net.fenbenia.swt.action.Key;
import net.fenbenia.swt.html.AttributeList;
import net.fenbenia.swt.html.AttributeList.Attribute;
import net.fenbenia.swt.utils.TextUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ImageDialog extends Dialog {

	private ImageDialogArea area;
	private AttributeList attrsList;

	/**
	 * Names and extensions pair up by index, so "Gif Files" shows the "*.gif" filter and the last
	 * pair shows every file.
	 */
	private static final String[] filterNames = { "Gif Files", "Jpg Files", "Png Files", "All Files (*.*)" };
	private static final String[] filterExts = { "*.gif", "*.jpg", "*.png", "*.*" };

	public ImageDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Image Dialog");

		Composite content = (Composite) super.createDialogArea(parent);
		area = new ImageDialogArea(content, SWT.NONE);

		// Attributes are matched by name and any other name is skipped. If a name occurs twice the
		// later value wins, because each setter overwrites the widget.
		if (attrsList != null) {
			Iterator<Attribute> itr = attrsList.iterator();
			while (itr.hasNext()) {
				Attribute attribute = itr.next();
				if (attribute.attr.equals(Key.SRC)) {
					area.setSrc(attribute.value);
				} else if (attribute.attr.equals("width")) {
					// The value must be plain digits because the unit arrives in the qualifier;
					// text such as "50%" throws NumberFormatException.
					// A size with no unit is in pixels, as in HTML.
					area.setWidth(Integer.valueOf(attribute.value),
							attribute.qualifier.isEmpty() ? "px" : attribute.qualifier);
				} else if (attribute.attr.equals("height")) {
					area.setHeight(Integer.valueOf(attribute.value),
							attribute.qualifier.isEmpty() ? "px" : attribute.qualifier);
				} else if (attribute.attr.equals(Key.ALIGN)) {
					area.setAlign(TextUtils.toInitialCap(attribute.value));
				} else if (attribute.attr.equals("alt")) {
					area.setAlt(attribute.value);
				}
			}
		}

		area.getButton().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(filterNames);
				dialog.setFilterExtensions(filterExts);
				// The current path text is the chooser's starting location. A cancelled chooser
				// returns null and leaves the text unchanged.
				dialog.setFilterPath(area.getSrc());
				String fileName = dialog.open();
				if (fileName != null) {
					area.setSrc(fileName);
				}
			}
		});
		return content;
	}

	@Override
	protected void okPressed() {
		attrsList = new AttributeList();
		// Backslashes become forward slashes, so a chosen path C:\img\a.png is stored as
		// C:/img/a.png.
		attrsList.add(Key.SRC, area.getSrc().replaceAll("\\\\", "/"), "");
		// The 100 and "%" passed here equal the spinner's starting value and the unit combo's
		// first item in ImageDialogArea.
		attrsList.add("width", area.getWidthValue(), area.getWidthQualifier(), 100, "%");
		attrsList.add("height", area.getHeightValue(), area.getHeightQualifier(), 100, "%");
		// Alignment is lowercased for output, the reverse of the toInitialCap applied when the
		// value is loaded.
		attrsList.add(Key.ALIGN, area.getAlign().toLowerCase(), "bottom");
		attrsList.add("alt", area.getAlt(), "");
		super.okPressed();
	}

	/**
	 * After Cancel this still holds what was there before the dialog opened, which may be null.
	 */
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
