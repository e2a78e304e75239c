/*
 * Builds the form for the CSS query tester as a three-column grid: file path with Browse, selector
 * combo with the load button, property combo with Clear, and a results text area. Widgets are
 * placed in the order they are created, so each row's label, field and button must be made in that
 * sequence. The getters hand the interactive widgets to the owning window, which attaches its own
 * listeners; only Clear is handled here.
 */
package net.fenbenia.swt.css.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CssQueryMainTestArea extends Composite {

	private Composite composite = null;
	private Text text = null;
	private Button buttonBrowse = null;
	private Label labelLoad = null;
	private Label labelSelector = null;
	private Label labelResults = null;
	private Button buttonRun = null;
	private Label labelProperty = null;
	private Combo comboSelector = null;
	private Combo comboProperty = null;
	private Text textArea = null;
	private Button buttonClear = null;

	public CssQueryMainTestArea(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void createComposite() {
		GridData resultsLabelData = new GridData();
		// Keeps the Results label at the top of its cell instead of centred beside the tall text
		// area.
		resultsLabelData.verticalAlignment = GridData.BEGINNING;
		GridData buttonClearData = new GridData();
		buttonClearData.horizontalAlignment = GridData.FILL;
		GridData textAreaData = new GridData();
		// Spans the two columns after the Results label, so with the grab flags the text area
		// fills the rest of that row and takes the leftover height.
		textAreaData.horizontalSpan = 2;
		textAreaData.grabExcessHorizontalSpace = true;
		textAreaData.grabExcessVerticalSpace = true;
		textAreaData.verticalAlignment = GridData.FILL;
		textAreaData.horizontalAlignment = GridData.FILL;
		GridData buttonRunData = new GridData();
		buttonRunData.horizontalAlignment = GridData.FILL;
		GridData textData = new GridData();
		textData.grabExcessHorizontalSpace = true;
		textData.horizontalAlignment = GridData.FILL;
		GridData buttonBrowseData = new GridData();
		// Fixed width hint of 60 pixels for the Browse button.
		buttonBrowseData.widthHint = 60;
		GridLayout gridLayout = new GridLayout();
		// Three columns of label, input and button; GridLayout starts a new row after every third
		// child.
		gridLayout.numColumns = 3;
		GridData compositeData = new GridData();
		compositeData.grabExcessHorizontalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;
		compositeData.verticalAlignment = GridData.FILL;
		compositeData.grabExcessVerticalSpace = true;

		// Inner composite holding every widget; grabbing space in both directions lets it fill the
		// single-column layout set in initialize.
		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(compositeData);
		composite.setLayout(gridLayout);

		labelLoad = new Label(composite, SWT.NONE);
		labelLoad.setText("Load Css");

		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(textData);

		buttonBrowse = new Button(composite, SWT.NONE);
		buttonBrowse.setText("Browse");
		buttonBrowse.setLayoutData(buttonBrowseData);

		labelSelector = new Label(composite, SWT.NONE);
		labelSelector.setText("Selector");

		// Must run here, after the composite exists and between the label and the button, so the
		// combo lands in the middle column of the second row.
		createComboSelector();
		buttonRun = new Button(composite, SWT.NONE);
		// Labelled Load Css; returned by getButtonQuery and used by the owning window to load the
		// stylesheet.
		buttonRun.setText("Load Css");
		buttonRun.setLayoutData(buttonRunData);

		labelProperty = new Label(composite, SWT.NONE);
		labelProperty.setText("Property");

		createComboProperty();
		buttonClear = new Button(composite, SWT.NONE);
		buttonClear.setText("Clear");
		buttonClear.setLayoutData(buttonClearData);
		// Clear is wired here because it only touches the text area owned by this composite.
		buttonClear.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				textArea.setText("");
			}
		});
		labelResults = new Label(composite, SWT.NONE);
		labelResults.setText("Results");
		labelResults.setLayoutData(resultsLabelData);

		// Multi-line with wrapping and both scrollbars, so appended results stay readable as they
		// pile up.
		textArea = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		textArea.setLayoutData(textAreaData);
	}

	private void createComboProperty() {
		GridData comboPropertyData = new GridData();
		comboPropertyData.horizontalAlignment = GridData.FILL;
		comboProperty = new Combo(composite, SWT.NONE);
		comboProperty.setLayoutData(comboPropertyData);
		// Shows up to 20 entries in the drop-down before it scrolls, since a stylesheet can yield
		// many properties.
		comboProperty.setVisibleItemCount(20);
	}

	private void createComboSelector() {
		GridData comboSelectorData = new GridData();
		comboSelectorData.horizontalAlignment = GridData.FILL;
		comboSelector = new Combo(composite, SWT.NONE);
		comboSelector.setLayoutData(comboSelectorData);
		// Same 20-entry drop-down height as the property combo.
		comboSelector.setVisibleItemCount(20);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Children are created first; the outer single-column GridLayout then holds the one inner
		// composite.
		createComposite();
		setLayout(new GridLayout());
	}

	/**
	 * @return the browse button
	 */
	public Button getButtonBrowse() {
		return buttonBrowse;
	}

	/**
	 * @return the load css button
	 */
	public Button getButtonQuery() {
		// Returns the button labelled Load Css in the selector row.
		return buttonRun;
	}

	/**
	 * @return the property combo
	 */
	public Combo getComboProperty() {
		return comboProperty;
	}

	/**
	 * @return the selector combo
	 */
	public Combo getComboSelector() {
		return comboSelector;
	}

	/**
	 * @return the file name text field
	 */
	public Text getTextFileName() {
		// The path field, which the owning window reads when loading, so a typed path works as
		// well as a browsed one.
		return text;
	}

	/**
	 * @return the results text area
	 */
	public Text getTextArea() {
		return textArea;
	}
}
