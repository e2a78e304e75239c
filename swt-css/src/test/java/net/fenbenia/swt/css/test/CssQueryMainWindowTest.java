/*
 * Drives the CSS query window through its widgets: a temporary sheet is written, the window is
 * opened, and button and combo selections are fired by hand to check the selector, property and
 * value lists and the message shown for a missing file.
 */
package net.fenbenia.swt.css.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class CssQueryMainWindowTest {

	private Shell shell;

	@After
	public void tearDown() {
		shell.dispose();
	}

	private static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		// Combo.select sends no Selection event, so the listeners are notified here as a user's
		// choice would notify them.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void queryListsSelectorsPropertiesAndValue() throws Exception {
		File css = File.createTempFile("query", ".css");
		Files.writeString(css.toPath(), "h1, h2 { color: red; font-size: 14px }\np.note { margin-left: 2em }");
		new CssQueryMainTest();
		// Constructing CssQueryMainTest opens its window; the test takes the display's first shell
		// as that window.
		shell = Display.getDefault().getShells()[0];
		CssQueryMainTestArea area = (CssQueryMainTestArea) shell.getChildren()[0];

		area.getTextFileName().setText(css.getPath());
		area.getButtonQuery().notifyListeners(SWT.Selection, new Event());
		// The rule "h1, h2" gives one entry per selector; body is not in the file.
		assertArrayEquals(new String[] {"body", "h1", "h2", "p.note"}, area.getComboSelector().getItems());

		select(area.getComboSelector(), "h2");
		assertArrayEquals(new String[] {"color", "font-size"}, area.getComboProperty().getItems());
		select(area.getComboProperty(), "font-size");
		assertTrue(area.getTextArea().getText().contains("Value: font-size=14px"));

		area.getTextFileName().setText(css.getPath() + ".missing");
		area.getButtonQuery().notifyListeners(SWT.Selection, new Event());
		assertTrue(area.getTextArea().getText().contains("File not found [file=" + css.getPath() + ".missing]"));
	}
}
