/*
 * Drives the JavaDoc view through a live workbench. Each test gets a fresh Workbench holding
 * Demo.java built from SOURCE, then moves the editor caret or the Outline selection. It checks the
 * HTML and clean text of the view's left and right panes. Edits are made by sending SWT focus, key
 * and mouse events to the left StyledHtml pane and pumping the display, and the editor document is
 * then read back as plain text. The static logged list collects platform log statuses, so clearing
 * it before a step and finding it empty afterwards shows the step logged no error.
 */
package net.fenbenia.jdoceditor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.fenbenia.swt.StyledHtml;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.Before;
import org.junit.Test;

/**
 * J1, J2, J3, J12: the view follows the Java editor and writes its edits back.
 */
public class JDocViewTest {

	/**
	 * Holds one of each element the view distinguishes: a header comment before the package, a
	 * type comment with an author tag, a documented field, a method with param, return and throws
	 * tags, and the undocumented method bare. PreferencePagesTest reuses it through its package
	 * access.
	 */
	static final String SOURCE = "/** Header comment. */\n"
			+ "package demo;\n\n"
			+ "/**\n * The demo type.\n * @author Me\n */\n"
			+ "public class Demo {\n\n"
			+ "\t/** The count. */\n"
			+ "\tprivate int count;\n\n"
			+ "\t/**\n\t * Adds a value.\n\t * @param value the value\n\t * @return the sum\n"
			+ "\t * @throws IllegalStateException when closed\n\t */\n"
			+ "\tpublic int add(int value) throws IllegalStateException {\n\t\treturn count + value;\n\t}\n\n"
			+ "\tpublic void bare(String text) {\n\t}\n"
			+ "}\n";

	Workbench wb;
	/**
	 * The same static list is shared by every Workbench and every test, so steps clear it before
	 * relying on it being empty.
	 */
	List<IStatus> logged = Workbench.logged;

	@Before
	public void setUp() throws Exception {
		// The Workbench constructor closes all editors and deletes and recreates Demo.java, so
		// each test starts from SOURCE unedited.
		wb = new Workbench("Demo.java", SOURCE);
	}

	/**
	 * Puts the same char in keyCode and character of one KeyDown event, which is how these tests
	 * type into a pane without a keyboard.
	 */
	void key(StyledHtml pane, char c) {
		Event e = new Event();
		e.keyCode = c;
		e.character = c;
		pane.notifyListeners(SWT.KeyDown, e);
	}

	@Test
	public void viewFollowsTheCaret() throws Exception {
		// caretTo uses the first occurrence, and add(int appears only in the signature, so the
		// caret lands on the method rather than its JavaDoc.
		wb.caretTo("add(int");
		// The description and the tags share one paragraph, and each tag name is wrapped in a span
		// of class tags.
		assertTrue(wb.left(), wb.left().contains("Adds a value.<p><span class=\"tags\">@param value</span> the value"));
		assertTrue(wb.left(), wb.left().contains("<span class=\"tags\">@throws</span> IllegalStateException when closed</p>"));
		// The right pane is checked through its clean text for the detail header and the generated
		// signature, and through its HTML for at least one link.
		String detail = wb.view.area.getStyledHtmlRght().getCleanText();
		assertTrue(detail, detail.contains("METHOD DETAIL"));
		assertTrue(detail, detail.contains("public int add (int value) throws IllegalStateException"));
		assertTrue(wb.right(), wb.right().contains("<a href="));

		wb.caretTo("count;");
		assertTrue(wb.left(), wb.left().contains("The count."));
		assertTrue(wb.view.area.getStyledHtmlRght().getCleanText().contains("FIELD DETAIL"));
		wb.caretTo("class Demo");
		assertTrue(wb.left(), wb.left().contains("The demo type."));
		wb.caretTo("bare(");
		// bare has no JavaDoc, so the left pane is empty rather than showing a neighbouring
		// comment.
		assertEquals("", wb.view.area.getStyledHtmlLeft().getCleanText());
		wb.caretTo("package demo");
		// For the package declaration the view shows the comment that precedes it in the file.
		assertTrue(wb.left(), wb.left().contains("Header comment."));

		// an empty file has no element: the view stays empty
		wb = new Workbench("Empty.java", "");
		// Cleared after the new Workbench is built, so only the caret move on the empty file is
		// checked for logged errors.
		logged.clear();
		// indexOf of the empty string is 0, so the caret goes to the start of the empty document.
		wb.caretTo("");
		assertTrue(logged.toString(), logged.isEmpty());
		assertEquals("", wb.view.area.getStyledHtmlLeft().getCleanText());
	}

	@Test
	public void editsGoBackToTheSource() throws Exception {
		wb.caretTo("add(int");
		StyledHtml left = wb.view.area.getStyledHtmlLeft();
		left.setFocus();
		// FocusIn is sent by hand as well, so the pane's focus listeners run whether or not the
		// shell holds real focus.
		left.notifyListeners(SWT.FocusIn, new Event());
		// The caret goes before value., so typing big gives Adds a big value.
		left.setCaretOffset(left.getText().indexOf("value."));
		for (char c : "big ".toCharArray()) key(left, c);
		// Pumping lets the pane's edits reach the editor document before it is read.
		Workbench.pump();
		String doc = wb.document().get();
		// The comment written back is laid out again, with a blank star line now between the
		// description and the tags.
		assertTrue(doc, doc.contains("\t/**\n\t * Adds a big value.\n\t * \n\t * @param value the value\n\t * @return the sum\n"));

		left.setSelectionRange(left.getText().indexOf("big"), 3);
		// The three selected letters of big are made bold through the cool bar, and the method
		// signature below must stay untouched.
		wb.view.area.getCoolBar().runCommand("Bold", null);
		Workbench.pump();
		doc = wb.document().get();
		assertTrue(doc, doc.contains("Adds a <b>big</b> value."));
		assertTrue(doc, doc.contains("\tpublic int add(int value)"));
		// the view stays on the member
		assertTrue(wb.left(), wb.left().contains("<b>big</b>"));

		// typing for a member without JavaDoc writes one before it, at its indent
		wb.caretTo("bare(");
		left.setFocus();
		left.notifyListeners(SWT.FocusIn, new Event());
		// A one-click left press and release at 20, 5 pixels, inside the pane's first line, places
		// the pane's caret before typing.
		Event click = new Event();
		click.button = 1;
		click.count = 1;
		click.x = 20;
		click.y = 5;
		left.notifyListeners(SWT.MouseDown, click);
		left.notifyListeners(SWT.MouseUp, click);
		for (char c : "Bare".toCharArray()) key(left, c);
		Workbench.pump();
		// The new comment goes after the blank line that ends the previous method and before bare,
		// with bare's tab indent.
		assertTrue(wb.document().get(), wb.document().get().contains("\t}\n\n\t/**\n\t * Bare\n\t */\n\tpublic void bare("));
		for (char c : " one".toCharArray()) key(left, c);
		Workbench.pump();
		// Typing more updates that same comment instead of writing a second one.
		assertTrue(wb.document().get(), wb.document().get().contains("\t}\n\n\t/**\n\t * Bare one\n\t */\n\tpublic void bare("));

		// a file with CRLF line ends keeps them, and the JavaDoc keeps its indent
		wb = new Workbench("Crlf.java", SOURCE.replace("class Demo", "class Crlf").replace("\n", "\r\n"));
		// The class is renamed to match the file name Crlf.java.
		wb.caretTo("add(int");
		left = wb.view.area.getStyledHtmlLeft();
		left.setFocus();
		left.notifyListeners(SWT.FocusIn, new Event());
		left.setCaretOffset(left.getText().indexOf("value."));
		for (char c : "big ".toCharArray()) key(left, c);
		Workbench.pump();
		doc = wb.document().get();
		assertTrue(doc, doc.contains("\t/**\r\n\t * Adds a big value.\r\n\t * \r\n\t * @param value the value\r\n"));
		// With every CRLF pair removed no LF is left, so no bare LF line end was written.
		assertFalse(doc, doc.replace("\r\n", "").contains("\n"));
	}

	@Test
	public void outlineSelectionLoadsTheMember() throws Exception {
		ContentOutline outline = (ContentOutline) wb.page.showView(IPageLayout.ID_OUTLINE);
		wb.page.activate(outline);
		ICompilationUnit unit = wb.project.findType("demo.Demo").getCompilationUnit();
		IMethod add = unit.getType("Demo").getMethod("add", new String[] { "I" });
		((ISelectionProvider) outline.getCurrentPage()).setSelection(new StructuredSelection(add));
		// Setting the Outline page's selection to the IMethod loads it the way a caret move does.
		Workbench.pump();
		assertTrue(wb.left(), wb.left().contains("Adds a value."));
		assertTrue(wb.view.area.getStyledHtmlRght().getCleanText().contains("METHOD DETAIL"));
	}

	@Test
	public void closingOrLeavingTheEditorClearsTheView() throws Exception {
		wb.caretTo("add(int");
		assertTrue(wb.left().contains("Adds a value."));
		// Showing the Project Explorer activates it in place of the editor, after which both panes
		// must be empty.
		wb.page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		Workbench.pump();
		assertEquals("", wb.view.area.getStyledHtmlLeft().getCleanText());
		assertEquals("", wb.view.area.getStyledHtmlRght().getCleanText());

		wb.caretTo("count;");
		assertTrue(wb.left().contains("The count."));
		// false closes the editor without saving.
		wb.page.closeEditor(wb.editor, false);
		Workbench.pump();
		assertEquals("", wb.view.area.getStyledHtmlLeft().getCleanText());

		// with no editor, typing in the left pane writes nowhere, and the Outline loads nothing
		logged.clear();
		StyledHtml left = wb.view.area.getStyledHtmlLeft();
		left.setFocus();
		left.notifyListeners(SWT.FocusIn, new Event());
		key(left, 'x');
		// With no editor, the key press must not make any listener log an error.
		assertTrue(logged.toString(), logged.isEmpty());
		wb.page.activate(wb.page.showView(IPageLayout.ID_OUTLINE));
		Workbench.pump();
		assertTrue(logged.toString(), logged.isEmpty());
	}
}
