package net.fenbenia.swt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import net.fenbenia.swt.action.ToolActionFactory;
import net.fenbenia.swt.dialogs.ImageDialogArea;
import net.fenbenia.swt.dialogs.LinkDialogArea;
import net.fenbenia.swt.dialogs.SpCharDialogArea;
import net.fenbenia.swt.html.TagStyleRange;
import net.fenbenia.swt.html.gen.HtmlLexer;
import net.fenbenia.swt.html.gen.HtmlParser;
import net.fenbenia.swt.html.gen.HtmlVisitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The widget's jobs through a StyledCoolBar and a StyledHtml wired as the example wires them.
 */
public class StyledHtmlJobsTest {

	static final String DOC = "<html>\n<head></head>\n<body>\n<h1>Title</h1>\n"
			+ "<p>Some <b>bold</b>, <i>italic</i> and <u>under</u> text &copy; 2026.</p>\n"
			+ "<ul>\n<li>one</li>\n<li>two\n<ol>\n<li>inner</li>\n</ol>\n</li>\n</ul>\n"
			+ "<pre>a   b\n  c</pre>\n"
			+ "<p>A <a href=\"http://example.org/x.html\">link</a> and <img src=\"pic.png\" width=\"50%\" /></p>\n"
			+ "<hr />\n</body>\n</html>";

	Display display;
	Shell shell;
	StyledCoolBar coolBar;
	StyledHtml html;

	@Before
	public void setUp() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new GridLayout());
		coolBar = new StyledCoolBar(shell, SWT.FLAT);
		html = new StyledHtml(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		html.setLayoutData(new GridData(GridData.FILL_BOTH));
		coolBar.addCommandListener(html);
		coolBar.addFeedbackListener(html);
		shell.setSize(600, 400);
		shell.open();
		// the pane gets its size (and its line layout) from the event loop
		for (int idx = 0; idx < 20; idx++) {
			while (display.readAndDispatch()) {}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** the offset of the first occurrence of the text in the pane */
	int offsetOf(String text) {
		return html.getText().indexOf(text);
	}

	TagStyleRange rangeAt(int offset) {
		return (TagStyleRange) html.getStyleRangeAtOffset(offset);
	}

	void key(int keyCode, char character) {
		key(keyCode, character, 0);
	}

	void key(int keyCode, char character, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = stateMask;
		html.notifyListeners(SWT.KeyDown, e);
	}

	static final String PAGE = "<html><body><p>one alpha beta gamma</p>\n<p>two second para</p>\n"
			+ "<p>three third para</p>\n<p>five fifth para <b>bold <i>both</i> text</b> tail</p>\n</body></html>";

	void type(String text) {
		for (char c : text.toCharArray()) key(c, c);
	}

	/** answers the next dialog: fills it, then presses OK (or Cancel) as a user would */
	<T extends Control> void answerDialog(Class<T> areaClass, Consumer<T> fill, String button) {
		display.asyncExec(() -> {
			Shell dialog = null;
			for (Shell open : display.getShells()) {
				if (open != shell && !open.isDisposed() && open.isVisible()) dialog = open;
			}
			fill.accept(areaClass.cast(find(dialog, areaClass)));
			if (button != null) find(dialog, Button.class, button).notifyListeners(SWT.Selection, new Event());
		});
	}

	static Control find(Composite parent, Class<?> type) {
		return find(parent, type, null);
	}

	static Control find(Composite parent, Class<?> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) return child;
			if (child instanceof Composite) {
				Control found = find((Composite) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void documentShowsStyledAndComesBack() {
		html.setText(DOC);
		assertEquals(DOC, html.getHtml());

		assertEquals(SWT.BOLD, rangeAt(offsetOf("bold") + 1).fontStyle & SWT.BOLD);
		assertEquals(SWT.ITALIC, rangeAt(offsetOf("italic") + 1).fontStyle & SWT.ITALIC);
		assertTrue(rangeAt(offsetOf("under") + 1).underline);
		assertTrue(rangeAt(offsetOf("link") + 1).hyperlink);
		assertTrue(html.getText().contains("\u00a9 2026"));
		assertTrue(html.getText().contains("a   b" + StyledHtml.eol + "  c"));
		assertNotNull(html.getLineBullet(html.getLineAtOffset(offsetOf("one"))));
		assertEquals("1.", html.getLineBullet(html.getLineAtOffset(offsetOf("inner"))).text);

		// an edit reaches the source
		html.setCaretOffset(offsetOf("bold") + 2);
		type("X");
		assertEquals(DOC.replace("<b>bold</b>", "<b>boXld</b>"), html.getHtml());

		// an aligned paragraph left open runs to the end
		html.setText("<p align=\"center\">open para");
		assertEquals(SWT.CENTER, html.getLineAlignment(html.getLineAtOffset(offsetOf("open"))));
	}

	@Test
	public void toolBarCommandsChangeTheSource() {
		String[][] onSelection = {
				{ "Bold", "<b>bold</b>" }, { "Italic", "<i>bold</i>" }, { "Underline", "<u>bold</u>" },
				{ "StrikeOut", "<strike>bold</strike>" }, { "SuperScript", "<sup>bold</sup>" },
				{ "SubScript", "<sub>bold</sub>" }, { "Code", "<code>bold</code>" },
				{ "Heading 2", "<h2>bold</h2>" }, { "Preformatted", "<pre>\nbold\n</pre>" },
				{ "Paragraph", "<p>\nbold\n</p>" }, { "Center", "<p align=\"center\">" },
				{ "Right", "<p align=\"right\">" }, { "Justify", "<p align=\"justify\">" } };
		for (String[] command : onSelection) {
			html.setText("<p>plain bold text</p>");
			html.setSelectionRange(offsetOf("bold"), 4);
			coolBar.runCommand(command[0], null);
			assertTrue(command[0] + ": " + html.getHtml(), html.getHtml().replace(StyledHtml.eol, "\n").contains(command[1]));
		}
		String[][] atCaret = { { "Bold", "plain <b></b>bold" }, { "Break", "plain <br />\nbold" },
				{ "Horizontal Rule", "plain \n<hr />\nbold" }, { "Bullet List", "plain \n<ul>\n\t<li>bold" },
				{ "Number List", "plain \n<ol>\n\t<li>bold" } };
		for (String[] command : atCaret) {
			html.setText("<p>plain bold text</p>");
			html.setCaretOffset(offsetOf("bold"));
			coolBar.runCommand(command[0], null);
			assertTrue(command[0] + ": " + html.getHtml(), html.getHtml().replace(StyledHtml.eol, "\n").contains(command[1]));
		}
		// a list item is added inside a list
		html.setText("<ul><li>one</li></ul>");
		html.setCaretOffset(offsetOf("one") + 3);
		coolBar.runCommand("List Item", null);
		assertTrue(html.getHtml(), html.getHtml().matches("(?s)<ul><li>one</li>.*<li>.*</li>.*</ul>"));

		// applying a style twice removes it; Clear Styles ends the styles around the selection
		html.setText("<p>plain bold text</p>");
		html.setSelectionRange(offsetOf("bold"), 4);
		coolBar.runCommand("Bold", null);
		coolBar.runCommand("Bold", null);
		assertEquals(0, rangeAt(offsetOf("bold") + 1).fontStyle & SWT.BOLD);
		html.setText("<p><b>plain bold text</b></p>");
		html.setSelectionRange(offsetOf("bold"), 4);
		coolBar.runCommand("Clear Styles", null);
		assertEquals(0, rangeAt(offsetOf("bold") + 1).fontStyle & SWT.BOLD);
		assertEquals(SWT.BOLD, rangeAt(offsetOf("plain") + 1).fontStyle & SWT.BOLD);

		// Refresh parses the edited source again; Ctrl-B makes bold
		html.setText("<p>plain bold text</p>");
		coolBar.runCommand("Refresh", null);
		assertEquals("<p>plain bold text</p>", html.getHtml());
		html.setSelectionRange(offsetOf("bold"), 4);
		Event ctrlB = new Event();
		ctrlB.stateMask = SWT.CTRL;
		ctrlB.character = 2;
		html.notifyListeners(SWT.KeyUp, ctrlB);
		assertEquals("<p>plain <b>bold</b> text</p>", html.getHtml());

		// a list inside a paragraph opens and closes in order, before the paragraph ends
		html.setText(PAGE);
		html.setCaretOffset(offsetOf("thir") + 4);
		coolBar.runCommand("Number List", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<p>three thir\n<ol>\n\t<li>d para</li>\n</ol>\n</p>"));
		html.setCaretOffset(offsetOf("gamma") + 5);
		coolBar.runCommand("Bullet List", null);
		assertTrue(html.getHtml(), html.getHtml().contains("gamma\n<ul>\n\t<li></li>\n</ul>\n</p>"));
		html.setSelectionRange(offsetOf("two"), 3);
		coolBar.runCommand("Heading 3", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<h3>two</h3>"));

		// alignment changes its own paragraph only
		html.setText(PAGE);
		html.setCaretOffset(offsetOf("two") + 1);
		coolBar.runCommand("Center", null);
		assertEquals(SWT.CENTER, html.getLineAlignment(html.getLineAtOffset(offsetOf("two"))));
		assertEquals(SWT.LEFT, html.getLineAlignment(html.getLineAtOffset(offsetOf("three"))));

		// a style at the caret switches off again; on, off and on over a selection stay balanced
		html.setText(PAGE);
		html.setCaretOffset(offsetOf("gamma"));
		coolBar.runCommand("Bold", null);
		type("X");
		coolBar.runCommand("Bold", null);
		type("Y");
		assertTrue(html.getHtml(), html.getHtml().contains("beta <b>X</b>Ygamma</p>"));
		html.setText(PAGE);
		html.setSelectionRange(offsetOf("gamma"), 5);
		coolBar.runCommand("Underline", null);
		coolBar.runCommand("Underline", null);
		assertTrue(html.getHtml(), html.getHtml().contains("beta gamma</p>"));
		coolBar.runCommand("Underline", null);
		assertTrue(html.getHtml(), html.getHtml().contains("beta <u>gamma</u></p>"));

		// underline inside bold italic text keeps its font; Clear Styles keeps the paragraph whole
		html.setSelectionRange(offsetOf("both"), 4);
		coolBar.runCommand("Underline", null);
		assertEquals(SWT.BOLD | SWT.ITALIC, rangeAt(offsetOf("both") + 1).font.getFontData()[0].getStyle());
		html.setSelectionRange(offsetOf("bold"), offsetOf("text") + 4 - offsetOf("bold"));
		coolBar.runCommand("Clear Styles", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<p>five fifth para <b></b>bold both text<b></b> tail</p>"));

		// a style on, or off, the whole text of an element inside another closes outside the element
		html.setText(PAGE);
		html.setSelectionRange(offsetOf("both"), 5); // as a double-click selects it: with its close tag
		coolBar.runCommand("Underline", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<b>bold <u><i>both</i></u> text</b>"));
		html.setSelectionRange(offsetOf("both"), 6); // a double-click now takes both close tags
		coolBar.runCommand("Underline", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<b>bold <i>both</i> text</b>"));
		html.setSelectionRange(offsetOf("both"), 4);
		coolBar.runCommand("Bold", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<b>bold </b><i>both</i><b> text</b>"));
		// the last word of an element: the style closes inside it
		html.setText(PAGE);
		html.setSelectionRange(offsetOf("text"), 5);
		coolBar.runCommand("Underline", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<b>bold <i>both</i> <u>text</u></b>"));

		// a style on a block's whole text, or on its whole line as a triple-click selects it, goes inside the
		// block, around an inline element that begins or ends the text
		String[][] blocks = { { "<p>alpha beta</p><p>gamma delta</p>", "gamma", "delta", "Bold", "<p><b>gamma delta</b></p>" },
				{ "<p>begin <i>gamma delta</i></p><p>x</p>", "begin", "delta", "Bold", "<p><b>begin <i>gamma delta</i></b></p>" },
				{ "<p><i>gamma delta</i> end</p><p>x</p>", "gamma", "end", "Bold", "<p><b><i>gamma delta</i> end</b></p>" },
				{ "<ul><li>one <b>item</b></li></ul>", "one", "item", "Italic", "<li><i>one <b>item</b></i></li>" },
				{ "<ul><li>one item</li></ul><h2>Head <i>line</i></h2>", "Head", "line", "Underline", "<h2><u>Head <i>line</i></u></h2>" } };
		for (String[] block : blocks) {
			for (boolean wholeLine : new boolean[] { false, true }) {
				html.setText(block[0]);
				int line = html.getLineAtOffset(offsetOf(block[1]));
				if (wholeLine) html.setSelection(html.getOffsetAtLine(line), html.getOffsetAtLine(line + 1));
				else html.setSelection(offsetOf(block[1]), offsetOf(block[2]) + block[2].length());
				coolBar.runCommand(block[3], null);
				assertTrue(html.getHtml(), html.getHtml().contains(block[4]));
			}
		}
	}

	@Test
	public void dialogsInsertOrEditTheirTags() throws Exception {
		html.setText("<p>plain bold text</p>");
		html.setCaretOffset(offsetOf("bold"));
		answerDialog(SpCharDialogArea.class, area -> {
			// a font name and a comma typed before the size change nothing yet
			area.getFontCombo().setText("Sans,");
			area.getFontCombo().notifyListeners(SWT.Modify, new Event());
			TableItem item = area.getTable().getItem(0);
			Rectangle cell = item.getBounds(9); // the tenth character of the table: (c)
			Event down = new Event();
			down.x = cell.x + 2;
			down.y = cell.y + 2;
			down.button = 1;
			area.getTable().notifyListeners(SWT.MouseDown, down);
			area.getInsertOkButton().notifyListeners(SWT.Selection, new Event());
		}, null);
		coolBar.runCommand("Codes", null);
		assertEquals("<p>plain &copy;bold text</p>", html.getHtml());

		html.setText("<p>plain bold text</p>");
		html.setSelectionRange(offsetOf("bold"), 4);
		answerDialog(LinkDialogArea.class, area -> {
			area.setUrlText("http://example.org/a.html");
			area.setTitleText("A");
		}, "OK");
		coolBar.runCommand("URL", null);
		assertEquals("<p>plain <a href=\"http://example.org/a.html\" title=\"A\">bold</a> text</p>", html.getHtml());

		html.setText("<p>plain bold text</p>");
		html.setCaretOffset(offsetOf("bold"));
		answerDialog(ImageDialogArea.class, area -> {
			area.setSrc("pic.png");
			area.setWidth(50, "%");
			area.setHeight(40, "px");
			area.setAlign("Middle");
		}, "OK");
		coolBar.runCommand("Image", null);
		assertEquals("<p>plain <img src=\"pic.png\" width=\"50%\" height=\"40px\" align=\"middle\" alt=\"\" />bold text</p>",
				html.getHtml());

		// editing the image at the caret; Cancel changes nothing
		answerDialog(ImageDialogArea.class, area -> area.setSrc("other.png"), "Cancel");
		coolBar.runCommand("Image", null);
		assertTrue(html.getHtml().contains("src=\"pic.png\""));

		// a click on an image puts the caret on it: Image shows its values and OK changes them
		html.setText("<p>plain <img src=\"pic.png\" width=\"50\" /> text</p>");
		Point image = html.getLocationAtOffset(offsetOf("plain") + 6);
		html.setCaretOffset(html.getOffsetAtPoint(new Point(image.x + 5, image.y + 5)));
		html.notifyListeners(SWT.MouseUp, new Event());
		String[] shown = new String[2];
		answerDialog(ImageDialogArea.class, area -> {
			shown[0] = area.getSrc();
			shown[1] = area.getWidthQualifier();
			area.setSrc("other.png");
		}, "OK");
		coolBar.runCommand("Image", null);
		assertArrayEquals(new String[] { "pic.png", "px" }, shown);
		assertTrue(html.getHtml(), html.getHtml().startsWith("<p>plain <img src=\"other.png\" width=\"50px\""));

		// a restyle loads the image again and frees the one shown before
		File png = File.createTempFile("pic", ".png");
		Image pic = new Image(display, 4, 4);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { pic.getImageData() };
		loader.save(png.getPath(), SWT.IMAGE_PNG);
		pic.dispose();
		html.setText("<p>plain <img src=\"" + png.getPath() + "\" /> text</p>");
		Image loaded = rangeAt(offsetOf("plain") + 6).image;
		html.setSelectionRange(offsetOf("text"), 4);
		coolBar.runCommand("Bold", null);
		assertTrue(loaded.isDisposed());
		assertFalse(rangeAt(offsetOf("plain") + 6).image.isDisposed());
	}

	@Test
	public void editingKeysKeepTagsWhole() {
		html.setText("<p>ab <b>cd</b> ef</p>");
		// Backspace at the end of the bold text deletes its last letter, not the tag
		html.setCaretOffset(offsetOf("cd") + 2);
		key(SWT.BS, '\b');
		assertEquals("<p>ab <b>c</b> ef</p>", html.getHtml());
		// Delete before a tag steps over it; then deletes the letter after it
		html.setCaretOffset(offsetOf("ab") + 3);
		key(SWT.DEL, (char) 127);
		key(SWT.DEL, (char) 127);
		assertEquals("<p>ab <b></b> ef</p>", html.getHtml());

		html.setText("<p>ab cd</p>");
		html.setCaretOffset(offsetOf("cd"));
		key(SWT.ARROW_LEFT, (char) 0);
		key(SWT.ARROW_LEFT, (char) 0);
		type("X");
		assertEquals("<p>aXb cd</p>", html.getHtml());
		key(SWT.END, (char) 0);
		type("Y");
		assertEquals("<p>aXb cdY</p>", html.getHtml());
		key(SWT.HOME, (char) 0);
		key(SWT.ARROW_RIGHT, (char) 0);
		type("Z");
		assertEquals("<p>aZXb cdY</p>", html.getHtml());
		key(SWT.CR, '\r');
		assertTrue(html.getHtml(), html.getHtml().startsWith("<p>aZ<br />"));
		// Tab inserts nothing
		String before = html.getHtml();
		key(SWT.TAB, '\t');
		assertEquals(before, html.getHtml());

		// cut and paste of plain text
		html.setText("<p>ab <b>cd</b> ef</p>");
		html.setSelectionRange(offsetOf("ef"), 2);
		html.cut();
		assertEquals("<p>ab <b>cd</b> </p>", html.getHtml());
		html.setCaretOffset(offsetOf("ab"));
		html.paste();
		assertEquals("<p>efab <b>cd</b> </p>", html.getHtml());
		// a character typed over a selection deletes it as paste does, so an element's tags stay whole
		html.setText("<p>middle <i>slant</i> plain close</p>");
		html.setSelection(offsetOf("slant") + 5, offsetOf("close") + 5);
		type("KK");
		assertEquals("<p>middle <i>slantKK</i></p>", html.getHtml());
		html.setText("<p>middle <i>slant</i> plain close</p>");
		html.setSelection(offsetOf("middle") + 3, offsetOf("slant") + 2);
		type("KK");
		assertEquals("<p>midKK<i>ant</i> plain close</p>", html.getHtml());

		// the caret keys keep typed text inside its block: Home in a list item, PageDown, Ctrl+End
		StringBuilder lines = new StringBuilder("<p>Top</p><ul><li>first</li><li>second</li></ul>");
		for (int line = 1; line <= 25; line++) lines.append("<p>Line " + line + " filler</p>\n");
		html.setText(lines.append("<p>Last line.</p>").toString());
		html.setCaretOffset(offsetOf("first") + 2);
		key(SWT.HOME, (char) 0);
		type("H");
		assertTrue(html.getHtml(), html.getHtml().contains("<ul><li>Hfirst</li>"));
		key(SWT.PAGE_DOWN, (char) 0);
		type("P");
		assertTrue(html.getHtml(), html.getHtml().matches("(?s).*<p>PLine \\d+ filler</p>.*"));
		key(SWT.END, (char) 0, SWT.CTRL);
		type("Z");
		assertTrue(html.getHtml(), html.getHtml().endsWith("<p>Last line.Z</p>"));

		// End and Shift+End reach the end of the last character, before a block and at the end
		html.setText("Some text.<p>tags</p>");
		html.setCaretOffset(offsetOf("text"));
		key(SWT.END, (char) 0, SWT.SHIFT);
		assertEquals("text.", html.getSelectionText());
		html.setCaretOffset(offsetOf("text"));
		key(SWT.END, (char) 0);
		type("Y");
		key(SWT.END, (char) 0, SWT.CTRL);
		type("Z");
		assertEquals("Some text.Y<p>tagsZ</p>", html.getHtml());

		// Right and Shift+Right stop after a paragraph's last letter, as End does
		html.setText("<p>plain line end</p><p>some text</p>");
		html.setCaretOffset(offsetOf("end") + 2);
		key(SWT.ARROW_RIGHT, (char) 0);
		type("Z");
		assertEquals("<p>plain line endZ</p><p>some text</p>", html.getHtml());
		html.setCaretOffset(offsetOf("endZ"));
		for (int step = 0; step < 4; step++) key(SWT.ARROW_RIGHT, (char) 0, SWT.SHIFT);
		assertEquals("endZ", html.getSelectionText());
	}

	@Test
	public void toolBarShowsTheStyleAtTheCaret() {
		html.setText("<h2>head</h2><p>ab <b>cd</b> ef</p><p align=\"center\">mid</p>");
		ToolActionFactory actions = (ToolActionFactory) coolBar.getActionFactory();
		html.setCaretOffset(offsetOf("cd") + 1);
		html.notifyListeners(SWT.MouseUp, new Event());
		assertTrue(actions.fetch("Bold").isChecked());
		html.setCaretOffset(offsetOf("ef") + 1);
		html.notifyListeners(SWT.MouseUp, new Event());
		assertFalse(actions.fetch("Bold").isChecked());
		html.setCaretOffset(offsetOf("head") + 1);
		html.notifyListeners(SWT.MouseUp, new Event());
		assertEquals(2, html.helper.inHeader(html));
		html.setCaretOffset(offsetOf("mid") + 1);
		html.notifyListeners(SWT.MouseUp, new Event());
		assertEquals(SWT.CENTER, html.getLineAlignment(html.getLineAtOffset(offsetOf("mid"))));

		html.setText("<ol><li>numbered</li></ol><ul><li>bullet</li></ul>");
		html.setCaretOffset(offsetOf("numbered") + 1);
		html.notifyListeners(SWT.MouseUp, new Event());
		assertTrue(actions.fetch("Number List").isChecked());
		assertFalse(actions.fetch("Bullet List").isChecked());
		html.setCaretOffset(offsetOf("bullet") + 1);
		html.notifyListeners(SWT.MouseUp, new Event());
		assertTrue(actions.fetch("Bullet List").isChecked());

		// with a selection, the bar shows the selected text's style, and one press applies it
		html.setText("<p>five <b>bold </b><i>both</i><b> text</b> tail</p>");
		html.setSelectionRange(offsetOf("both"), 6); // as a double-click selects it: with the next two tags
		html.notifyListeners(SWT.MouseUp, new Event());
		assertFalse(actions.fetch("Bold").isChecked());
		assertTrue(actions.fetch("Italic").isChecked());
		coolBar.runCommand("Bold", null);
		assertTrue(html.getHtml(), html.getHtml().contains("<b><i>both</i></b>"));
	}

	@Test
	public void styleSheetsRestyleTheText() throws Exception {
		File css = File.createTempFile("style", ".css");
		Files.writeString(css.toPath(), "b { color: rgb(255, 0, 0) }");
		html.setText("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + css.getPath()
				+ "\" /><style type=\"text/css\">i { color: rgb(0, 0, 255) }</style></head>"
				+ "<body><p>x <b>red</b> <i>blue</i> <u>green</u></p></body></html>");
		assertEquals(255, rangeAt(offsetOf("red") + 1).foreground.getRed());
		assertEquals(255, rangeAt(offsetOf("blue") + 1).foreground.getBlue());
		html.addStyleSheet(new java.io.InputStreamReader(new java.io.ByteArrayInputStream(
				"u { color: rgb(0, 128, 0) }".getBytes())));
		html.reload();
		assertEquals(128, rangeAt(offsetOf("green") + 1).foreground.getGreen());
	}

	// ---- the rules the jobs rest on: the grammar, the parse of odd input, spacing, Backspace

	@Test
	public void grammarNumbersTokensAndRulesAsTheVisitor() {
		for (int type = 1; type < HtmlVisitor.tokenNames.length; type++) {
			assertEquals(HtmlVisitor.tokenNames[type], HtmlLexer.VOCABULARY.getSymbolicName(type));
		}
		assertArrayEquals(HtmlVisitor.ruleNames, HtmlParser.ruleNames);
	}

	@Test
	public void oddInputIsKept() {
		String doc = "<!DOCTYPE html>\n<html><!-- note --><body><foo bar=1>x</foo> <input disabled> y &amp; z</body></html>";
		html.setText(doc);
		// unknown tags show as text; a value-less attribute comes back bare
		assertEquals(doc, html.getHtml());
		assertEquals("<foo bar=1>x</foo>  y & z", html.getCleanText());
	}

	@Test
	public void spacesAreUnified() {
		html.setText("<p>a   b\n c</p><p> d</p><pre>e   f</pre>");
		assertEquals("a b c" + StyledHtml.eol + StyledHtml.eol + "d" + StyledHtml.eol + StyledHtml.eol + "e   f",
				html.getCleanText().trim());
		assertEquals("<p>a   b\n c</p><p> d</p><pre>e   f</pre>", html.getHtml());
	}

	@Test
	public void backspaceAcrossTags() {
		// just after a close tag the caret steps in front of it; the next Backspace deletes text
		html.setText("<p>ab <b>cd</b> ef</p>");
		html.setCaretOffset(offsetOf(" ef"));
		key(SWT.BS, '\b');
		key(SWT.BS, '\b');
		assertEquals("<p>ab <b>c</b> ef</p>", html.getHtml());
		// the last letter of an element goes, then the empty element as a whole
		key(SWT.BS, '\b');
		assertEquals("<p>ab <b></b> ef</p>", html.getHtml());
		key(SWT.BS, '\b');
		assertEquals("<p>ab  ef</p>", html.getHtml());
		// at a paragraph's start Backspace walks the caret back into the paragraph before, at its end
		// Delete walks it forward into the next one
		html.setText("<p>first para text</p>\n<p>second para text</p>");
		html.setCaretOffset(offsetOf("second"));
		key(SWT.BS, '\b');
		type("J");
		html.setCaretOffset(offsetOf("textJ") + 5);
		key(SWT.DEL, (char) 127);
		type("K");
		assertEquals("<p>first para textJ</p>\n<p>Ksecond para text</p>", html.getHtml());
	}
}
