/*
 * Opens Demo.java with JDocViewTest.SOURCE in a Workbench fixture for each test and checks rules
 * the view's jobs depend on. These are tag loading with highlighting off, the single-line JavaDoc
 * preference while typing in the left pane, Platform.getSourceRange and
 * Platform.determineIndentLevel. The tests change the shared plugin preferences and a project
 * formatter option, and tearDown restores them so later tests start from the defaults.
 */
package net.fenbenia.jdoceditor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.fenbenia.jdoceditor.JDocEditorPlugin;
import net.fenbenia.jdoceditor.core.Platform;
import net.fenbenia.swt.StyledHtml;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.formatter.DefaultCodeFormatterConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the view's jobs rest on: the JavaDoc/HTML bridge and its preferences, source ranges,
 * indent levels.
 */
public class BridgeRulesTest {

	/**
	 * This is the plugin's shared store, so values set here outlast a single test unless tearDown
	 * resets them.
	 */
	IPreferenceStore store = JDocEditorPlugin.getDefault().getPreferenceStore();
	Workbench wb;

	@Before
	public void setUp() throws Exception {
		wb = new Workbench("Demo.java", JDocViewTest.SOURCE);
	}

	@After
	public void tearDown() {
		store.setToDefault("jdoceditor.tagEnable");
		store.setToDefault("jdoceditor.singleLineDocPreference");
		// A null value removes the project-specific formatter option set by singleLinePreference.
		wb.project.setOption(DefaultCodeFormatterConstants.FORMATTER_COMMENT_FORMAT_JAVADOC_COMMENT, null);
	}

	@Test
	public void tagsLoadAsPlainTextWithHighlightingOff() {
		store.setValue("jdoceditor.tagEnable", false);
		wb.caretTo("add(int");
		// The left pane renders the description, then <p>, then each tag line ending in <br />.
		assertTrue(wb.left(), wb.left().contains("Adds a value.<p>@param value the value<br />"));
	}

	@Test
	public void singleLinePreference() {
		// with a formatter that leaves JavaDoc comments as they are
		wb.project.setOption(DefaultCodeFormatterConstants.FORMATTER_COMMENT_FORMAT_JAVADOC_COMMENT, "false");
		// Both preference values are checked in one test, and the document is restored at the end
		// of each pass.
		for (boolean single : new boolean[] { true, false }) {
			store.setValue("jdoceditor.singleLineDocPreference", single);
			wb.caretTo("count;");
			StyledHtml left = wb.view.area.getStyledHtmlLeft();
			// A FocusIn event is sent first, then the caret is placed before "count" and an 'x'
			// key-down is fired, mimicking typing.
			left.notifyListeners(SWT.FocusIn, new Event());
			left.setCaretOffset(left.getText().indexOf("count"));
			Event e = new Event();
			e.keyCode = e.character = 'x';
			left.notifyListeners(SWT.KeyDown, e);
			// Pending events are processed so the edit reaches the Java document before it is
			// read.
			Workbench.pump();
			String expected = single ? "\t/** The xcount.\n\t */\n\tprivate" : "\t/** \n\tThe xcount.\n\t */\n\tprivate";
			assertTrue(wb.document().get(), wb.document().get().contains(expected));
			wb.document().set(JDocViewTest.SOURCE);
		}
	}

	@Test
	public void sourceRanges() throws Exception {
		ICompilationUnit unit = wb.project.findType("demo.Demo").getCompilationUnit();
		IType type = unit.getType("Demo");
		String source = JDocViewTest.SOURCE;

		ISourceRange[] add = Platform.getSourceRange(type.getMethod("add", new String[] { "I" }));
		assertEquals(source.indexOf("\t/**\n\t * Adds") + 1, add[1].getOffset());
		assertTrue(source.substring(add[1].getOffset()).startsWith("/**"));
		assertEquals(source.indexOf("*/\n\tpublic int add") + 2, add[1].getOffset() + add[1].getLength());
		assertEquals(add[1].getOffset(), add[0].getOffset());

		// bare(String) has no JavaDoc, so range [1] is empty and sits at the declaration's offset.
		ISourceRange[] bare = Platform.getSourceRange(type.getMethod("bare", new String[] { "QString;" }));
		assertEquals(source.indexOf("public void bare"), bare[0].getOffset());
		assertEquals(bare[0].getOffset(), bare[1].getOffset());
		assertEquals(0, bare[1].getLength());

		// For the package declaration, range [1] covers the text from 0 up to "package", and range
		// [0] has a length one more than the index of the first ';'.
		ISourceRange[] pack = Platform.getSourceRange(unit.getPackageDeclarations()[0], wb.document());
		assertEquals(0, pack[1].getOffset());
		assertEquals(source.indexOf("package"), pack[1].getLength());
		assertEquals(source.indexOf(";"), pack[0].getLength() - 1);

		// A method of the JDK's String type yields null.
		assertNull(Platform.getSourceRange(wb.project.findType("java.lang.String").getMethods()[0]));
	}

	@Test
	public void indentLevels() {
		// An empty string is level 0 and each tab counts as one level. The space-only cases pin
		// the expected results for 8, 6 and 5 spaces.
		assertEquals(0, Platform.determineIndentLevel(""));
		assertEquals(2, Platform.determineIndentLevel("\t\t"));
		assertEquals(1, Platform.determineIndentLevel("\t  "));
		assertEquals(2, Platform.determineIndentLevel("        "));
		assertEquals(3, Platform.determineIndentLevel("      "));
		assertEquals(0, Platform.determineIndentLevel("     "));
	}
}
