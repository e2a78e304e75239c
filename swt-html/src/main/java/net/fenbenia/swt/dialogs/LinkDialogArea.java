/*
 * A two-column composite holding the link type, URL, Browse button and title widgets. LinkDialog
 * loads and reads these through its getters and setters, and attaches its file chooser to the
 * exposed button.
 */
package net.fenbenia.swt.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LinkDialogArea extends Composite {

	private Button button = null;
	private Label urlLabel = null;
	private Text urlText = null;
	private Label typeLabel = null;
	private Label titleLabel = null;
	private Text titleText = null;
	private Combo typeCombo = null;

	public LinkDialogArea(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * Cells fill in creation order: Link Type label and combo, Link URL label and text, an empty
	 * cell and Browse, then Title label and text. createTypeCombo runs right after the type label
	 * so the combo lands in the second column of the first row.
	 */
	private void initialize() {
		GridData buttonData = new GridData();
		buttonData.horizontalAlignment = GridData.END;
		typeLabel = new Label(this, SWT.NONE);
		typeLabel.setText("Link Type");
		GridData titleTextData = new GridData();
		titleTextData.horizontalAlignment = GridData.FILL;
		titleTextData.grabExcessHorizontalSpace = true;
		GridData urlTextData = new GridData();
		urlTextData.grabExcessHorizontalSpace = true;
		urlTextData.horizontalAlignment = GridData.FILL;
		// The URL field keeps at least 300 pixels and takes any spare width, as the title field
		// does.
		urlTextData.minimumWidth = 300;
		createTypeCombo();
		urlLabel = new Label(this, SWT.NONE);
		urlLabel.setText("Link URL");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		urlText = new Text(this, SWT.BORDER);
		urlText.setLayoutData(urlTextData);
		this.setLayout(gridLayout);
		// The empty label takes the first column so Browse sits under the URL field, right-aligned
		// by buttonData.
		new Label(this, SWT.NONE);
		button = new Button(this, SWT.NONE);
		button.setText("Browse");
		button.setLayoutData(buttonData);
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText("Title");
		titleText = new Text(this, SWT.BORDER);
		titleText.setToolTipText("A tool tip");
		titleText.setLayoutData(titleTextData);
	}

	/**
	 * This method initializes type combo box
	 */
	private void createTypeCombo() {
		typeCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		// Both types are visible without scrolling, and index 0 makes "href" the default.
		typeCombo.setVisibleItemCount(2);
		typeCombo.add("href");
		typeCombo.add("name");
		typeCombo.select(0);
	}

	public String getUrlText() {
		return urlText.getText();
	}

	public void setUrlText(String text) {
		urlText.setText(text);
	}

	public String getTitleText() {
		return titleText.getText();
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public String getTypeCombo() {
		return typeCombo.getText();
	}

	/**
	 * On this read-only combo only "href" or "name" take effect; other text leaves the type as it
	 * was.
	 */
	public void setTypeCombo(String text) {
		typeCombo.setText(text);
	}

	public Button getButton() {
		return button;
	}
}
