/*
 * Runs a standalone SWT window for trying CSS queries: the user picks a stylesheet file, loads it
 * into a CssQuery, chooses a selector, then a property, and the looked-up value is appended to the
 * results area. The constructor builds the shell and form first, then wires listeners that share
 * one CssQuery instance and the last chosen file name. Each combo is refilled from the step before
 * it, so a selector has to be chosen before a property can be.
 */
package net.fenbenia.swt.css.test;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import net.fenbenia.swt.css.CssQuery;
import net.fenbenia.swt.css.CssRecord;
import net.fenbenia.swt.util.ResourceManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

public class CssQueryMainTest {

	private static final Logger logger = Logger.getLogger(CssQueryMainTest.class);

	private static final String[] filterNames = new String[] { "Css Files", "All Files"};
	private static final String[] filterExts = new String[] { "*.css", "*.*"};
	private static final String eol = "\r\n";

	private Shell shell;
	private CssQueryMainTestArea area;
	/**
	 * Last path picked in the file dialog; null until the first pick, and reused as the dialog's
	 * starting filter path.
	 */
	private String fileName;
	/**
	 * Query engine created in init; parse results stored by loadFile are read back later by the
	 * combo handlers.
	 */
	private CssQuery cq;

	public static void main(String[] args) {

		Display display = Display.getDefault();
		CssQueryMainTest window = new CssQueryMainTest();
		window.shell.open();
		// Standard SWT event loop: dispatch pending events, sleep when idle, and leave once the
		// shell is closed.
		while (!window.shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	public CssQueryMainTest() {
		// The form widgets must exist before init attaches listeners to them.
		createShell();
		init();
	}

	private void createShell() {
		shell = new Shell();
		shell.setText("CssQuery Test");
		shell.setSize(new Point(400, 300));
		area = new CssQueryMainTestArea(shell, SWT.NONE);
		shell.setLayout(new FillLayout());
	}

	private void init() {
		cq = new CssQuery();
		cq.setResourceManager(new ResourceManager());
		cq.loadDefaultCss();

		area.getButtonBrowse().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				dialog.setFilterNames(filterNames);
				dialog.setFilterExtensions(filterExts);
				dialog.setFilterPath(fileName);
				String dialogFileName = dialog.open();
				// A null result means the dialog was cancelled, so the previous path and the text
				// field stay as they were.
				if (dialogFileName != null) {
					fileName = dialogFileName;
					area.getTextFileName().setText(fileName);
				}
			}
		});
		area.getButtonQuery().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				loadCssStyleSheet();
			}
		});
		area.getComboSelector().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				logger.debug("Selected: " + area.getComboSelector().getText());
				loadRuleSelectors();
			}
		});
		area.getComboProperty().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				determineDeclarationValue();
			}
		});
	}

	protected void loadCssStyleSheet() {
		// Both combos are emptied first so entries from an earlier load don't mix with this file's
		// selectors; properties come back only after a selector is picked.
		area.getComboSelector().removeAll();
		area.getComboProperty().removeAll();
		// Reads the text field rather than fileName, so a path typed by hand works as well as one
		// chosen with Browse.
		loadFile(area.getTextFileName().getText());
		if (cq.styleSheets.size() > 0) {
			for (CssRecord cssRecord : cq.cssRecords) {
				// type 1: style rule
				if (cssRecord.rule.getType() == 1) {
					SelectorList list = cssRecord.selectorList;
					// One style rule can hold several comma-separated selectors, and each becomes
					// its own entry; a rule for "h1, h2" gives two entries.
					for (int idx = 0; idx < list.getLength(); idx++) {
						Selector sel = list.item(idx);
						area.getComboSelector().add(sel.toString());
					}
				}
			}
		}
	}

	protected void loadFile(String fileName) {
		try {
			// The reader is closed by try-with-resources before either catch runs, and an
			// IOException thrown while parsing or closing is reported as a parse failure.
			try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
				cq.parse(in);
			}
		} catch (FileNotFoundException e) {
			area.getTextArea().append(eol + "File not found [file=" + fileName + "]");
			logger.error("CSS StyleSheet file not found", e);
		} catch (IOException e) {
			area.getTextArea().append(eol + "Parse failed [file=" + fileName + "]");
			logger.error("CSS StyleSheet parse failed", e);
		}
	}

	protected void loadRuleSelectors() {
		String selectorName = area.getComboSelector().getText();
		// The property list depends only on the current selector text, so it is rebuilt on every
		// selector choice.
		ArrayList<String> properties = cq.findProperties(selectorName);
		area.getComboProperty().setItems(properties.toArray(new String[properties.size()]));
	}

	protected void determineDeclarationValue() {
		String selectorName = area.getComboSelector().getText();
		String property = area.getComboProperty().getText();
		Object val = cq.findPropertyValue(selectorName, property);
		// Results are appended, so they build up until the Clear button empties the area.
		area.getTextArea().append("Value: " + property + "=" + val.toString() + eol);
		logger.debug("Value: " + property + "=" + val.toString());
	}
}
