/*
 * A dialog that shows special characters from SpCharConversion in a sixteen-column table and
 * builds a code string from the ones picked. A mouse-down colours one cell as the selection. A
 * double click or the insert buttons append that cell to the code combo, whose text getCode
 * returns afterward. Hovering shows a tooltip from SpCharConversion. The font combo and font
 * button pass a new Font to setCodeFont, which disposes the one before. createDialogArea must
 * build the columns and listeners before the first setCodeFont, which resizes those columns and
 * re-registers the font listener.
 */
package net.fenbenia.swt.dialogs;

import java.util.Arrays;
import java.util.Iterator;

import net.fenbenia.swt.utils.SpCharConversion;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SpCharDialog extends Dialog {

	private static final Logger logger = Logger.getLogger(SpCharDialog.class);

	private static final boolean debug = false;

	private Color infoground;
	private Color background;
	private Color foreground;
	private Color selection;
	/**
	 * The selected cell is kept as a row plus a column index, since a table selects whole rows.
	 */
	private TableItem selectedItem;
	private int selectedCol;
	private Font selectedFont;
	private String selectedCode;

	private SpCharDialogArea area;

	private ModifyListener fontComboListener;

	public SpCharDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Special Character Dialog");

		Composite content = (Composite) super.createDialogArea(parent);
		area = new SpCharDialogArea(content, SWT.NONE);

		// resources
		selectedItem = null;
		infoground = parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		background = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		foreground = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		selection = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);

		// Order matters here. loadCharacters creates the columns that setCodeFont resizes, and
		// createListeners assigns fontComboListener, which setCodeFont removes and adds again.
		loadCharacters();
		createListeners();
		setCodeFont(new Font(Display.getDefault(), "Bitstream Cyberbit", 8, SWT.NORMAL));
		// the font last shown is freed with the dialog
		area.addDisposeListener(e -> selectedFont.dispose());
		return content;
	}

	protected void insertSelection() {
		if (selectedItem == null) return;
		// The chosen character is appended to what the combo already holds, and the whole result
		// is also pushed to the top of the combo's list. Nothing happens until a cell is selected.
		area.getCodeCombo().setText(area.getCodeCombo().getText() + selectedItem.getText(selectedCol));
		selectedCode = area.getCodeCombo().getText();
		area.getCodeCombo().add(selectedCode, 0);
	}

	protected void openFontDialog() {
		FontDialog dialog = new FontDialog(getShell(), SWT.ON_TOP | SWT.TOOL);
		Font font = area.getTable().getFont();
		dialog.setFontList(font.getFontData());
		dialog.open();
		FontData[] fontData = dialog.getFontList();
		// A new Font is made only when the chooser returns a font list that differs from the
		// current one, so keeping the same font creates nothing to dispose.
		if (fontData != null && !Arrays.equals(font.getFontData(), fontData)) {
			font = new Font(Display.getDefault(), fontData);
			setCodeFont(font);
		}
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	public Font getCodeFont() {
		return selectedFont;
	}

	public void setCodeFont(Font font) {
		FontData fd = font.getFontData()[0];
		String fontSpec = fd.getName() + ", " + fd.getHeight();

		area.getTable().setFont(font);
		area.getCodeCombo().setFont(font);

		// Columns are four times the point height wide, so an 8-point font gives 32-pixel columns.
		// Redraw is switched off while they are resized.
		int tcWidth = font.getFontData()[0].getHeight() * 4;
		TableColumn[] tcols = area.getTable().getColumns();
		area.getTable().setRedraw(false);
		for (TableColumn tcol : tcols) {
			tcol.setWidth(tcWidth);
		}
		area.getTable().setRedraw(true);

		try {
			// Removing first keeps each spec listed once, with the newest at the top. Combo.remove
			// throws IllegalArgumentException when the spec is absent, as on its first use.
			area.getFontCombo().remove(fontSpec);
		} catch (IllegalArgumentException e) {
		}
		// The listener is detached while the new entry is selected, so the change does not call
		// setCodeFont again.
		area.getFontCombo().removeModifyListener(fontComboListener);
		area.getFontCombo().add(fontSpec, 0);
		area.getFontCombo().select(0);
		area.getFontCombo().addModifyListener(fontComboListener);
		// the font shown before is no longer used
		if (selectedFont != null) selectedFont.dispose();
		selectedFont = font;
	}

	public String getCode() {
		return selectedCode;
	}

	private void loadCharacters() {
		// add columns and headers
		for (int idx = 0; idx < 16; idx++) {
			TableColumn tcol = new TableColumn(area.getTable(), SWT.CENTER, idx);
			tcol.setWidth(30);
			tcol.setText(String.valueOf(idx + 1));
		}

		// add rows
		Iterator<String[]> cItr = SpCharConversion.getIterator();
		int col = 0;
		TableItem ti = null;
		while (cItr.hasNext()) {
			if (col == 0) {
				ti = new TableItem(area.getTable(), SWT.NONE);
			}
			String val[] = cItr.next();
			ti.setText(col, val[0]);
			col = (col == 15) ? 0 : col + 1;
		}
		area.getTable().setToolTipText("");
	}

	private void createListeners() {

		Listener tableListener = new Listener() {
			Shell tooltip = null;
			Label label = null;

			@Override
			public void handleEvent(Event event) {
				// A key press, a mouse move or disposal closes any open tooltip.
				switch (event.type) {
					case SWT.Dispose:
					case SWT.KeyDown:
					case SWT.MouseMove: {
						if (tooltip == null)
							break;
						tooltip.dispose();
						tooltip = null;
						label = null;
						break;
					}
					case SWT.MouseHover: {
						int col = calcColumnPos(area.getTable().getColumns(), event.x);
						if (col == -1) return;

						// The row is probed at x=5, inside the first column, so it is found from
						// the y position alone.
						TableItem item = area.getTable().getItem(new Point(5, event.y));

						if (item != null) {
							String tip = SpCharConversion.getToolTip(item.getText(col));
							if (tip == null) return;

							if (tooltip != null && !tooltip.isDisposed()) {
								tooltip.dispose();
							}
							tooltip = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
							FillLayout layout = new FillLayout();
							layout.marginWidth = 2;
							tooltip.setLayout(layout);

							label = new Label(tooltip, SWT.NONE);
							label.setForeground(foreground);
							label.setBackground(infoground);
							label.setText(tip);
							Point size = tooltip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
							Point pt = area.getTable().toDisplay(event.x + 16, event.y + 16);
							tooltip.setBounds(pt.x, pt.y, size.x, size.y);
							tooltip.setVisible(true);
						}
					}
				}
			}
		};

		MouseAdapter doubleClickListener = new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				handleMouseSelection(e);
				insertSelection();
				super.mouseDoubleClick(e);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				handleMouseSelection(e);
				super.mouseDown(e);
			}

			private void handleMouseSelection(MouseEvent e) {
				int col = calcColumnPos(area.getTable().getColumns(), e.x);
				if (col == -1) return;
				TableItem item = area.getTable().getItem(new Point(5, e.y));
				// Empty cells, such as the unfilled end of the last row, cannot be selected.
				if (item != null && item.getText(col).length() > 0) {
					selectCell(item, col);
				}
				area.getTable().setFocus();
			}
		};

		// held in a field so it can be removed and re-added while the font combo is updated
		fontComboListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String fontSpec = area.getFontCombo().getText();
				// For example "Arial, 10" matches and splits into "Arial" and " 10", giving a
				// 10-point Arial font.
				if (fontSpec != null && fontSpec.matches("[^,]*,\\s*\\d+\\s*")) {
					String s[] = area.getFontCombo().getText().split(",");
					if (debug) logger.debug(fontSpec + "=" + s[0] + "," + s[1]);
					// Text that is not a name, a comma and a number is ignored, such as a name and
					// a comma typed before the size.
					int height = Integer.valueOf(s[1].trim());
					setCodeFont(new Font(Display.getDefault(), s[0].trim(), height, SWT.NORMAL));
				}
			}
		};

		area.getTable().addListener(SWT.Dispose, tableListener);
		area.getTable().addListener(SWT.KeyDown, tableListener);
		area.getTable().addListener(SWT.MouseMove, tableListener);
		area.getTable().addListener(SWT.MouseHover, tableListener);
		area.getTable().addMouseListener(doubleClickListener);

		area.getFontCombo().addModifyListener(fontComboListener);

		area.getFontButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openFontDialog();
			}
		});

		area.getInsertButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				insertSelection();
			}
		});

		area.getInsertOkButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				insertSelection();
				okPressed();
			}
		});
	}

	protected void selectCell(TableItem item, int col) {
		// Clearing the row selection leaves the coloured cell as the only mark. The previous cell
		// gets its list colours back and the new one is drawn inverted.
		area.getTable().deselectAll();
		if (selectedItem != null) {
			selectedItem.setBackground(selectedCol, background);
			selectedItem.setForeground(selectedCol, foreground);
		}
		selectedItem = item;
		selectedCol = col;

		selectedItem.setBackground(selectedCol, selection);
		selectedItem.setForeground(selectedCol, background);
	}

	/**
	 * Column widths are summed until x falls inside one. With 32-pixel columns, x=70 passes 32 and
	 * 64 and stops at 96, giving column 2; an x past the last column gives -1.
	 */
	protected int calcColumnPos(TableColumn[] columns, int x) {
		int offset = 0;
		for (int idx = 0; idx < columns.length; idx++) {
			offset += columns[idx].getWidth();
			if (x < offset) {
				return idx;
			}
		}
		return -1;
	}
}
