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

/**
 * Three-column grid of label, input and button rows, with a results area spanning the last two
 * columns.
 */
public class CssQueryMainTestArea extends Composite {

	private Composite composite = null;
	private Text text = null;
	private Button buttonBrowse = null;
	private Label label = null;
	private Label label1 = null;
	private Label label2 = null;
	private Button buttonRun = null;
	private Label label3 = null;
	private Combo comboSelector = null;
	private Combo comboProperty = null;
	private Text textArea = null;
	private Button buttonClear = null;

	public CssQueryMainTestArea(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * GridLayout fills cells in child creation order, three per row, so reordering any widget
	 * creation below shifts every later cell.
	 */
	private void createComposite() {
		GridData gridData6 = new GridData();
		// Keeps the Results label at the top, beside the first line of the growing text area.
		gridData6.verticalAlignment = GridData.BEGINNING;
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.FILL;
		GridData gridData4 = new GridData();
		// Spans the two columns after the Results label and takes all spare width and height.
		gridData4.horizontalSpan = 2;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.grabExcessVerticalSpace = true;
		gridData4.verticalAlignment = GridData.FILL;
		gridData4.horizontalAlignment = GridData.FILL;
		GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.FILL;
		GridData gridData2 = new GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalAlignment = GridData.FILL;
		GridData gridData1 = new GridData();
		gridData1.widthHint = 60;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		GridData gridData = new GridData();
		// Makes the inner composite fill the single-column outer grid.
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;

		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(gridData);
		composite.setLayout(gridLayout);

		label = new Label(composite, SWT.NONE);
		label.setText("Load Css");

		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(gridData2);

		buttonBrowse = new Button(composite, SWT.NONE);
		buttonBrowse.setText("Browse");
		buttonBrowse.setLayoutData(gridData1);

		label1 = new Label(composite, SWT.NONE);
		label1.setText("Selector");

		// Called here so the selector combo lands in the middle cell of the second row.
		createCombo1();
		buttonRun = new Button(composite, SWT.NONE);
		buttonRun.setText("Load Css");
		buttonRun.setLayoutData(gridData3);

		label3 = new Label(composite, SWT.NONE);
		label3.setText("Property");

		// Called here so the property combo lands in the middle cell of the third row.
		createCombo();
		buttonClear = new Button(composite, SWT.NONE);
		buttonClear.setText("Clear");
		buttonClear.setLayoutData(gridData5);
		buttonClear.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Clears only the results text; the combos and the loaded sheet stay as they are.
				textArea.setText("");
			}
		});
		label2 = new Label(composite, SWT.NONE);
		label2.setText("Results");
		label2.setLayoutData(gridData6);

		textArea = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		textArea.setLayoutData(gridData4);
	}

	private void createCombo() {
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.FILL;
		comboProperty = new Combo(composite, SWT.NONE);
		comboProperty.setLayoutData(gridData7);
		// Shows up to 20 entries before the drop-down list scrolls.
		comboProperty.setVisibleItemCount(20);
	}

	private void createCombo1() {
		GridData gridData8 = new GridData();
		gridData8.horizontalAlignment = GridData.FILL;
		comboSelector = new Combo(composite, SWT.NONE);
		comboSelector.setLayoutData(gridData8);
		comboSelector.setVisibleItemCount(20);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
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
		return text;
	}

	/**
	 * @return the results text area
	 */
	public Text getTextArea() {
		return textArea;
	}
}
