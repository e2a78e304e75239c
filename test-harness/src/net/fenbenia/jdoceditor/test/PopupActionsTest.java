/*
 * Exercises the left pane's popup menu on Tools.java. Workbench.popup moves the pointer onto a
 * piece of pane text and opens the menu so an item's enablement can be checked, and
 * Workbench.choose fires the item's Selection event and pumps, after which the editor document is
 * read back. SOURCE gives each action its case: an undocumented field, a method with only a line
 * comment, one with a (non-Javadoc) block comment, one with a partial JavaDoc, and one whose tags
 * are out of order.
 */
package net.fenbenia.jdoceditor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.fenbenia.swt.StyledHtml;
import net.fenbenia.swt.event.StyledHtmlEvent;
import net.fenbenia.swt.event.StyledHtmlListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.junit.Before;
import org.junit.Test;

/**
 * J4-J7: the view's popup actions, run as the popup menu runs them, and links to JavaDoc pages.
 */
public class PopupActionsTest {

	static final String SOURCE = "package demo;\n\n"
			+ "public class Tools {\n\n"
			+ "\tprivate int size;\n\n"
			+ "\t// counts things\n"
			+ "\tpublic int count(String text, int from) throws java.io.IOException {\n\t\treturn from;\n\t}\n\n"
			+ "\t/* (non-Javadoc)\n\t * @see Object#toString()\n\t */\n"
			+ "\tpublic String toString() {\n\t\treturn \"\";\n\t}\n\n"
			+ "\t/**\n\t * Joins the texts.\n\t * @param first the first\n\t */\n"
			+ "\tpublic String join(String first, String second) throws IllegalStateException {\n\t\treturn first + second;\n\t}\n\n"
			+ "\t/**\n\t * Scales.\n\t *\n\t * @return the result\n\t * @param factor the factor\n\t */\n"
			+ "\tpublic int scale(int factor) {\n\t\treturn factor;\n\t}\n"
			+ "}\n";

	Workbench wb;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a freshly written Tools.java with the other editors closed.
		wb = new Workbench("Tools.java", SOURCE);
	}

	@Test
	public void createJavaDoc() {
		// count has only a line comment, so the pane is empty and the empty text puts the pointer
		// at offset 0.
		wb.caretTo("count(");
		assertTrue(wb.popup("", "Create JavaDoc").isEnabled());
		assertFalse(wb.popup("", "Add Tag...").isEnabled());
		assertFalse(wb.popup("", "Repair Tags").isEnabled());
		wb.choose("", "Create JavaDoc");
		String doc = wb.document().get();
		// The new comment goes below the line comment, with a param tag per parameter in order, a
		// return tag for the int result and a throws tag naming the type as declared.
		assertTrue(doc, doc.contains("\t// counts things\n\t/**\n\t * @param text\n\t * @param from\n\t * @return\n"
				+ "\t * @throws java.io.IOException\n\t */\n\tpublic int count("));
		assertTrue(wb.left(), wb.left().contains("<span class=\"tags\">@param text</span>"));

		wb.caretTo("size;");
		wb.choose("", "Create JavaDoc");
		// A field gets one empty description line and no tags.
		assertTrue(wb.document().get(), wb.document().get().contains("\n\t/**\n\t * \n\t */\n\tprivate int size;"));

		// a member whose comment says (non-Javadoc) is left alone
		wb.caretTo("toString()");
		String before = wb.document().get();
		wb.choose("", "Create JavaDoc");
		// Comparing the whole document shows Create JavaDoc wrote nothing.
		assertEquals(before, wb.document().get());
	}

	@Test
	public void addTag() {
		wb.caretTo("join(");
		// Once a JavaDoc exists, Create is disabled and Add Tag is offered.
		assertFalse(wb.popup("Joins", "Create JavaDoc").isEnabled());
		assertTrue(wb.popup("Joins", "Add Tag...").isEnabled());
		// on the text: before the closing */
		wb.choose("Joins", "Add Tag...", "@author");
		// With the pointer on the description, the chosen tag becomes the last line before the
		// comment's closing line.
		assertTrue(wb.document().get(), wb.document().get().contains("\t * @param first the first\n\t * @author\n\t */"));
		// on a tag line: after it
		wb.choose("@param", "Add Tag...", "@since");
		// With the pointer on a tag line, the new tag goes directly after that line, ahead of the
		// author tag added before.
		assertTrue(wb.document().get(), wb.document().get().contains("\t * @param first the first\n\t * @since\n\t * @author"));
		assertTrue(wb.left(), wb.left().contains("<span class=\"tags\">@since</span>"));
	}

	@Test
	public void repairTags() {
		wb.caretTo("join(");
		wb.choose("Joins", "Repair Tags");
		String doc = wb.document().get();
		// the generated tags come before the existing ones of the same kind
		assertTrue(doc, doc.contains("\t/**\n\t * Joins the texts.\n\t * \n\t * @param second\n\t * @param first"));
		// A return tag for the String result and a throws tag for the declared exception follow
		// the params.
		assertTrue(doc, doc.contains("the first\n\t * @return\n\t * @throws IllegalStateException\n\t */\n\tpublic String join("));

		// with every tag there, Repair only sorts them: the view shows the sorted tags and an edit keeps them
		wb.caretTo("scale(");
		wb.choose("Scales", "Repair Tags");
		// The expected tail of scale's comment once sorted: param before return.
		String sorted = "\t * @param factor the factor\n\t * @return the result\n\t */\n\tpublic int scale(";
		assertTrue(wb.document().get(), wb.document().get().contains(sorted));
		assertTrue(wb.left(), wb.left().indexOf("@param factor") < wb.left().indexOf("@return"));
		StyledHtml left = wb.view.area.getStyledHtmlLeft();
		left.setFocus();
		left.notifyListeners(SWT.FocusIn, new Event());
		// Six characters past the start of Scales puts the caret before the dot, so typing X gives
		// ScalesX.
		left.setCaretOffset(left.getText().indexOf("Scales") + 6);
		Event key = new Event();
		// The chained assignment gives keyCode and character the same X.
		key.keyCode = key.character = 'X';
		left.notifyListeners(SWT.KeyDown, key);
		Workbench.pump();
		assertTrue(wb.document().get(), wb.document().get().contains("ScalesX."));
		// The edit rewrites the comment from the pane, and the sorted order survives it.
		assertTrue(wb.document().get(), wb.document().get().contains(sorted));
	}

	@Test
	public void linkOpensTheJavaDocPage() {
		// A one-element array lets the anonymous listener store the link it receives.
		String[] href = new String[1];
		wb.view.area.getStyledHtmlRght().addStyledHtmlListener(new StyledHtmlListener() {
			@Override
			public void cmdHRef(StyledHtmlEvent event) {
				href[0] = event.href;
			}
		});
		wb.caretTo("join(");
		StyledText right = wb.view.area.getStyledHtmlRght();
		// Two characters into the first String of the detail text fall inside the type name, and
		// the click goes two pixels below that character's top so it lands on the text.
		Point at = right.getLocationAtOffset(right.getText().indexOf("String") + 2);
		right.setCaretOffset(right.getText().indexOf("String") + 2);
		Event click = new Event();
		click.x = at.x;
		click.y = at.y + 2;
		click.button = 1;
		// A double click on the link makes the pane report its href through cmdHRef.
		right.notifyListeners(SWT.MouseDoubleClick, click);
		Workbench.pump();
		// The link is built from the java/ package path, giving a file URL that ends in String's
		// page.
		assertTrue(href[0], href[0].startsWith("file:/") && href[0].endsWith("java/lang/String.html"));
	}
}
