package net.fenbenia.jdoceditor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.fenbenia.jdoceditor.JDocEditorPlugin;
import net.fenbenia.swt.StyledHtml;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J11: spell checking in the view's left pane, with a small dictionary of the tests.
 */
public class SpellCheckTest {

	static final String SOURCE = "package demo;\n\npublic class Words {\n\n"
			+ "\t/** The quick fox jumpz. */\n\tprivate int fox;\n\n\t/** Hello wrld. */\n\tprivate int hello;\n}\n";

	IPreferenceStore store = JDocEditorPlugin.getDefault().getPreferenceStore();
	Workbench wb;
	StyledHtml left;

	@Before
	public void setUp() throws Exception {
		File dict = File.createTempFile("dict", ".zip");
		Files.copy(getClass().getResourceAsStream("/dict.zip"), dict.toPath(), StandardCopyOption.REPLACE_EXISTING);
		wb = new Workbench("Words.java", SOURCE);
		left = wb.view.area.getStyledHtmlLeft();
		store.setValue("jdoceditor.dictionary", dict.getPath());
	}

	@After
	public void tearDown() {
		if (left.isSpellActive()) wb.view.area.getCoolBar().runCommand("Spell", null);
		store.setToDefault("jdoceditor.dictionary");
	}

	/** turns spell checking on with the tool bar, and waits for the check of the pane */
	void spell() {
		wb.view.area.getCoolBar().runCommand("Spell", null);
		left.notifyListeners(SWT.FocusIn, new Event());
		Workbench.pump();
	}

	@Test
	public void suggestionReplacesTheWord() {
		wb.caretTo("hello;");
		spell();
		assertTrue(left.isSpellActive());
		assertEquals("world", wb.popup("wrld", "world").getText());
		wb.choose("wrld", "world");
		assertTrue(wb.document().get(), wb.document().get().contains("Hello world."));
		assertTrue(wb.left(), wb.left().contains("Hello world."));
	}

	@Test
	public void addAndIgnoreWords() {
		wb.caretTo("fox;");
		spell();
		assertTrue(wb.popupLabels("jumpz").contains("Add word"));
		// a correct word offers no suggestions and no Add word
		assertFalse(wb.popupLabels("quick").contains("Add word"));
		wb.choose("jumpz", "Ignore word");
		wb.caretTo("hello;");
		left.notifyListeners(SWT.FocusIn, new Event());
		Workbench.pump();
		wb.choose("wrld", "Add word");
		// both are correct at the next check
		wb.caretTo("fox;");
		left.notifyListeners(SWT.FocusIn, new Event());
		Workbench.pump();
		assertFalse(wb.popupLabels("jumpz").contains("Add word"));
		wb.caretTo("hello;");
		left.notifyListeners(SWT.FocusIn, new Event());
		Workbench.pump();
		assertFalse(wb.popupLabels("wrld").contains("Add word"));
	}

	@Test
	public void noDictionaryLeavesSpellCheckingOff() {
		wb.caretTo("hello;");
		spell();
		// a dictionary that fails to open takes the place of the one loaded: no suggestions
		store.setValue("jdoceditor.dictionary", "/nonexistent/dict.zip");
		Workbench.logged.clear();
		assertFalse(wb.popupLabels("wrld").contains("Add word"));
		assertTrue(Workbench.logged.toString(), Workbench.logged.isEmpty());
		spell();
		assertFalse(left.isSpellActive());
	}
}
