/*
 * Lays out the special character dialog's widgets in a five-column grid and hands them out through
 * getters; all widgets are built in the constructor, so every getter returns a widget once the
 * area exists.
 */
package net.fenbenia.swt.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * The character table above a row with the code and font combos and the Font, Insert and
 * Insert & OK buttons.
 */
public class SpCharDialogArea extends Composite {

	private Table table = null;
	private Combo codeCombo = null;
	private Combo fontCombo = null;
	private Button fontButton = null;
	private Button insertButton = null;
	private Button insertOkButton = null;

	public SpCharDialogArea(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 5;
		this.setLayout(gridLayout);

		GridData tableData = new GridData(GridData.FILL_BOTH);
		// Spanning all five columns puts the table on a row of its own, and FILL_BOTH lets it take
		// the spare room.
		tableData.horizontalSpan = 5;
		tableData.heightHint = 300;
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setLayoutData(tableData);

		// The label, two combos and two buttons fill the five cells of the second row.
		new Label(this, SWT.NONE).setText("Code");
		codeCombo = new Combo(this, SWT.BORDER);
		codeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fontCombo = new Combo(this, SWT.BORDER);
		fontCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fontButton = new Button(this, SWT.NONE);
		fontButton.setText("Font");
		insertButton = new Button(this, SWT.NONE);
		insertButton.setText("Insert");

		// Four empty labels fill the first four cells of the third row, so Insert & OK falls in
		// the fifth column, under Insert.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		insertOkButton = new Button(this, SWT.NONE);
		// A doubled ampersand shows one ampersand; a single one would mark a mnemonic.
		insertOkButton.setText("Insert && OK");
	}

	public Table getTable() {
		return table;
	}

	public Combo getCodeCombo() {
		return codeCombo;
	}

	public Combo getFontCombo() {
		return fontCombo;
	}

	public Button getFontButton() {
		return fontButton;
	}

	public Button getInsertButton() {
		return insertButton;
	}

	public Button getInsertOkButton() {
		return insertOkButton;
	}
}
