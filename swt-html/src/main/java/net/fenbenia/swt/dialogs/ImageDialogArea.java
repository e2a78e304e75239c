/*
 * A composite that lays out the image attribute widgets on a four-column grid. ImageDialog loads
 * and reads the path, size with unit, alignment and alt text through its getters and setters. The
 * widgets are created in row order, so each row's cells must add up to four columns. The Browse
 * button is exposed so the dialog can attach its own file chooser.
 */
package net.fenbenia.swt.dialogs;

import net.fenbenia.swt.action.Key;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class ImageDialogArea extends Composite {

	private Button button = null;
	private Label pathLabel = null;
	private Text srcText = null;
	private Label alignLabel = null;
	private Combo alignValue = null;
	private Label heightLabel = null;
	private Label widthLabel = null;
	private Spinner heightValue = null;
	private Spinner widthValue = null;
	private Label altLabel = null;
	private Text altText = null;
	private Combo heightQualifier = null;
	private Combo widthQualifier = null;

	public ImageDialogArea(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * Rows of four cells each: Path label, path text spanning 2, Browse. Height label, spinner,
	 * unit combo, empty label, and the same for Width. Alignment label, combo spanning 2, empty
	 * label. Alt Text label, text spanning 3. Adding or removing a widget shifts every later one
	 * into the wrong cell.
	 */
	private void initialize() {
		GridData altTextData = new GridData();
		altTextData.horizontalAlignment = GridData.FILL;
		altTextData.horizontalSpan = 3;
		altTextData.grabExcessHorizontalSpace = true;
		GridData srcTextData = new GridData();
		srcTextData.grabExcessHorizontalSpace = true;
		srcTextData.horizontalSpan = 2;
		srcTextData.horizontalAlignment = GridData.FILL;
		srcTextData.minimumWidth = 250;
		pathLabel = new Label(this, SWT.NONE);
		pathLabel.setText("Path");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		srcText = new Text(this, SWT.BORDER);
		srcText.setLayoutData(srcTextData);
		button = new Button(this, SWT.NONE);
		button.setText("Browse");
		this.setLayout(gridLayout);
		this.setSize(new Point(360, 136));
		heightLabel = new Label(this, SWT.NONE);
		heightLabel.setText("Height");
		heightValue = new Spinner(this, SWT.BORDER);
		// Both spinners run from 0 to 2000 in steps of 10, or 100 per page. They start at 100,
		// which with the default unit reads as 100%.
		heightValue.setIncrement(10);
		heightValue.setPageIncrement(100);
		heightValue.setMaximum(2000);
		heightValue.setSelection(100);
		createHeightQualifier();
		new Label(this, SWT.NONE);
		widthLabel = new Label(this, SWT.NONE);
		widthLabel.setText("Width");
		widthValue = new Spinner(this, SWT.BORDER);
		widthValue.setPageIncrement(100);
		widthValue.setMaximum(2000);
		widthValue.setIncrement(10);
		widthValue.setSelection(100);
		createWidthQualifier();
		new Label(this, SWT.NONE);
		alignLabel = new Label(this, SWT.NONE);
		alignLabel.setText("Alignment");
		createAlignValue();
		new Label(this, SWT.NONE);
		altLabel = new Label(this, SWT.NONE);
		altLabel.setText("Alt Text");
		altText = new Text(this, SWT.BORDER);
		altText.setLayoutData(altTextData);
	}

	/**
	 * This method initializes align combo box
	 * */
	private void createAlignValue() {
		GridData alignValueData = new GridData();
		alignValueData.horizontalSpan = 2;
		alignValue = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		alignValue.setLayoutData(alignValueData);
		alignValue.add(Key.TOP);
		alignValue.add(Key.MIDDLE);
		alignValue.add(Key.BOTTOM);
		// Index 2 is Key.BOTTOM, the third item added.
		alignValue.select(2);
	}

	/**
	 * This method initializes unit height combo box
	 * */
	private void createHeightQualifier() {
		heightQualifier = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		// Two visible items fit both units without scrolling, and index 0 makes "%" the starting
		// unit.
		heightQualifier.setVisibleItemCount(2);
		heightQualifier.add("%");
		heightQualifier.add("px");
		heightQualifier.select(0);
	}

	/**
	 * This method initializes unit width combo box
	 * */
	private void createWidthQualifier() {
		widthQualifier = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		widthQualifier.setVisibleItemCount(2);
		widthQualifier.add("%");
		widthQualifier.add("px");
		widthQualifier.select(0);
	}

	public String getSrc() {
		return srcText.getText();
	}

	public void setSrc(String text) {
		srcText.setText(text);
	}

	public String getAlign() {
		return alignValue.getText();
	}

	/**
	 * This read-only combo changes only when the text matches one of its items exactly, so the
	 * case must agree with the Key constants.
	 */
	public void setAlign(String text) {
		alignValue.setText(text);
	}

	public int getHeightValue() {
		return heightValue.getSelection();
	}

	/**
	 * The spinner clamps to its 0 to 2000 range, so 2500 shows as 2000. The read-only combo takes
	 * qual only if it equals "%" or "px"; otherwise the previous unit stays.
	 */
	public void setHeight(int value, String qual) {
		heightValue.setSelection(value);
		heightQualifier.setText(qual);
	}

	public int getWidthValue() {
		return widthValue.getSelection();
	}

	public void setWidth(int value, String qual) {
		widthValue.setSelection(value);
		widthQualifier.setText(qual);
	}

	public String getAlt() {
		return altText.getText();
	}

	public void setAlt(String text) {
		altText.setText(text);
	}

	public String getHeightQualifier() {
		return heightQualifier.getText();
	}

	public String getWidthQualifier() {
		return widthQualifier.getText();
	}

	public Button getButton() {
		return button;
	}
}
