/*
 * Builds each preference page in a plain shell as the preference dialog would and drives its
 * widgets through Workbench.controls and Workbench.press. It then calls performOk or performCancel
 * and checks the plug-in's preference store and the open view. The view comes from a Workbench on
 * JDocViewTest.SOURCE made in setUp. The store is shared, so tearDown resets the keys the tests
 * write. Answers for the JavaDoc location dialog are queued with asyncExec before the button that
 * opens it is pressed, so they run once the dialog's event loop dispatches them.
 */
package net.fenbenia.jdoceditor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.fenbenia.jdoceditor.JDocEditorPlugin;
import net.fenbenia.jdoceditor.preferences.JDSpec;
import net.fenbenia.jdoceditor.preferences.JDSpecDialog;
import net.fenbenia.jdoceditor.preferences.PageAppearence;
import net.fenbenia.jdoceditor.preferences.PageBehavior;
import net.fenbenia.jdoceditor.preferences.PageFiles;
import net.fenbenia.swt.html.TagStyleRange;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J8-J10: the preference pages as the preference dialog makes them, and their effect on the view.
 */
public class PreferencePagesTest {

	/**
	 * The plug-in's store, the same one the view reads.
	 */
	IPreferenceStore store = JDocEditorPlugin.getDefault().getPreferenceStore();
	Shell shell;
	Workbench wb;

	@Before
	public void setUp() throws Exception {
		wb = new Workbench("Demo.java", JDocViewTest.SOURCE);
		// Pages are created in this shell as their parent.
		shell = new Shell(Display.getCurrent());
	}

	@After
	public void tearDown() {
		// Disposing the shell also disposes every page control created in it.
		shell.dispose();
		for (String key : new String[] { "jdoceditor.editorStyleSheetPath", "jdoceditor.editorWidthPreference",
				"jdoceditor.toolbarLocation", "jdoceditor.tagEnable", "jdoceditor.enableSpellChecking",
				"jdoceditor.dictionary", "jdoceditor.javadocSpecs" }) {
			// Resets each listed key so the next test reads defaults.
			store.setToDefault(key);
		}
	}

	<T extends PreferencePage> T open(T page) {
		// createControl builds the page's widgets in the shell, which the tests then find by type
		// and creation order.
		page.createControl(shell);
		return page;
	}

	/**
	 * Sets the text, then sends KeyUp and FocusOut so listeners that validate or store on either
	 * event see the new value.
	 */
	static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new Event());
		text.notifyListeners(SWT.FocusOut, new Event());
	}

	@Test
	public void appearanceRestylesTheOpenView() throws Exception {
		// A temporary style sheet that colours bold text pure red.
		File css = File.createTempFile("view", ".css");
		Files.writeString(css.toPath(), "b { color: rgb(255, 0, 0) }");
		wb.caretTo("add(int");
		PageAppearence page = open(new PageAppearence());
		List<Text> texts = Workbench.controls(shell, Text.class);
		// The first text control is the style sheet path and the second the width, in creation
		// order.
		type(texts.get(0), css.getPath());
		type(texts.get(1), "300");
		// Above is a radio button; press clears its sibling buttons before selecting it.
		Workbench.press(shell, "Above", true);
		assertTrue(page.performOk());
		Workbench.pump();

		assertEquals(css.getPath(), store.getString("jdoceditor.editorStyleSheetPath"));
		assertEquals(300, store.getInt("jdoceditor.editorWidthPreference"));
		int[] weights = wb.view.area.getSashForm().getWeights();
		int width = wb.view.area.getSashForm().getSize().x;
		// The left pane is expected to get 300 pixels: for a sash 1000 pixels wide the right
		// weight share is round(700 * 100 / 1000) = 70 percent, with 1 allowed for integer
		// division.
		assertEquals(Math.round((width - 300) * 100.0f / width), weights[1] * 100 / (weights[0] + weights[1]), 1);
		// The Above setting puts the cool bar's control first among the view area's children.
		assertEquals(wb.view.area.getCoolBar().getControl(), wb.view.area.getChildren()[0]);

		// Loading HTML directly and reading the style range at red shows the new sheet applies to
		// bold text.
		wb.view.area.getStyledHtmlLeft().setText("<body>a <b>red</b></body>");
		String text = wb.view.area.getStyledHtmlLeft().getText();
		TagStyleRange red = (TagStyleRange) wb.view.area.getStyledHtmlLeft().getStyleRangeAtOffset(text.indexOf("red"));
		assertEquals(255, red.foreground.getRed());

		// with tag highlighting off the next member's tags load as plain text
		Workbench.press(shell, "Enable tag highlighting", false);
		// The page stays usable after performOk, so it can be changed and applied again.
		page.performOk();
		// Moving away and back reloads add, so the new setting takes effect on that load.
		wb.caretTo("count;");
		wb.caretTo("add(int");
		// The tags now come out as plain text, without the tags span.
		assertTrue(wb.left(), wb.left().contains("<p>@param value the value"));

		// a width that is not a number is refused
		type(texts.get(1), "wide");
		// A width that is not a number makes the page invalid and sets an error message.
		assertFalse(page.isValid());
		assertNotNull(page.getErrorMessage());
	}

	@Test
	public void behaviorStoresAndFollowsTheSpellCheckBox() throws Exception {
		// Only the file's path is used here, as the dictionary value typed into the page.
		File dict = File.createTempFile("dict", ".zip");
		store.setValue("jdoceditor.dictionary", "");
		PageBehavior page = open(new PageBehavior());
		List<Text> texts = Workbench.controls(shell, Text.class);
		// The dictionary field is the last text control the page creates.
		Text dictionary = texts.get(texts.size() - 1);
		Button onStart = button("Start with spellcheck enabled");
		// the page opens with the stored state: spellcheck off
		assertFalse(onStart.isEnabled());
		assertFalse(dictionary.isEnabled());
		// Restore Defaults gives the fresh page: the default dictionary with its editors enabled
		Workbench.press(shell, "Restore &Defaults", true);
		assertTrue(onStart.isEnabled());
		assertTrue(dictionary.isEnabled());
		type(dictionary, dict.getPath());
		Workbench.press(shell, "Enable spellcheck", true);
		assertTrue(onStart.isEnabled());
		Workbench.press(shell, "Enable spellcheck", false);
		// Unchecking spellcheck disables both dependent controls, and checking it again enables
		// them.
		assertFalse(onStart.isEnabled());
		assertFalse(dictionary.isEnabled());
		Workbench.press(shell, "Enable spellcheck", true);
		assertTrue(dictionary.isEnabled());
		// false unchecks the single line option.
		Workbench.press(shell, "Prefer single line JavaDoc formatting where possible", false);
		assertTrue(page.performOk());
		assertTrue(store.getBoolean("jdoceditor.enableSpellChecking"));
		assertEquals(dict.getPath(), store.getString("jdoceditor.dictionary"));
		assertFalse(store.getBoolean("jdoceditor.singleLineDocPreference"));

		// Restore Defaults then OK writes the defaults back: spell checking off, single line on,
		// and the default dictionary name.
		Workbench.press(shell, "Restore &Defaults", true);
		page.performOk();
		assertFalse(store.getBoolean("jdoceditor.enableSpellChecking"));
		assertTrue(store.getBoolean("jdoceditor.singleLineDocPreference"));
		assertEquals("us_US.zip", store.getString("jdoceditor.dictionary"));
	}

	Button button(String label) {
		// Takes the first button with exactly this label; get throws NoSuchElementException when
		// none matches.
		return Workbench.controls(shell, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get();
	}

	/** answers the next JDSpecDialog: fills prefix, base path and storage, then presses the button */
	void answerSpecDialog(String prefix, String path, boolean container, String button) {
		// Queued rather than run now, because the dialog only opens within the press that follows.
		Display.getCurrent().asyncExec(() -> {
			// Starts from the active shell, but any visible shell whose title names the dialog
			// replaces it, the last such match winning.
			Shell dialog = Display.getCurrent().getActiveShell();
			for (Shell open : Display.getCurrent().getShells()) {
				if (open.getText().contains("JavaDoc Preference Dialog") && open.isVisible()) dialog = open;
			}
			List<Text> texts = Workbench.controls(dialog, Text.class);
			// null leaves the prefix field as the dialog filled it.
			if (prefix != null) texts.get(0).setText(prefix);
			// The second text control is the package base path.
			texts.get(1).setText(path);
			Workbench.press(dialog, container ? "Jar or Zip Container" : "Filesystem Files", true);
			Workbench.press(dialog, button, true);
		});
	}

	String[] topItems(Tree tree) {
		// The labels of the top-level tree items, one per prefix.
		return Arrays.stream(tree.getItems()).map(item -> item.getText()).toArray(String[]::new);
	}

	@Test
	public void javaDocLocations() {
		PageFiles page = open(new PageFiles());
		Tree tree = Workbench.controls(shell, Tree.class).get(0);
		assertEquals("[org/eclipse/jdt/, org/eclipse/ltk/, org/eclipse/, org/pdfbox/, org/osgi/, javax/, java/]",
				Arrays.toString(topItems(tree)));
		// java/ is at index 6, and the first child of an entry shows its base path.
		assertEquals("Package base path: C:/Sun/Sdk1.5/docs/api", tree.getItem(6).getItem(0).getText());

		// Backslashes in the prefix and path come back as forward slashes.
		answerSpecDialog("net\\demo\\", "D:\\docs\\api", false, "OK");
		Workbench.press(shell, "New", true);
		// net/demo/ is 9 characters, tying org/osgi/ and sorting before it alphabetically, so it
		// lands at index 4 after the four longer prefixes.
		assertEquals("net/demo/", tree.getItem(4).getText());
		assertEquals("Package base path: D:/docs/api", tree.getItem(4).getItem(0).getText());
		// an edit that changes the prefix moves the entry to it
		tree.setSelection(tree.getItem(4));
		answerSpecDialog("net/demox/", "D:/docs/api", false, "OK");
		Workbench.press(shell, "Edit", true);
		assertEquals("net/demox/", tree.getItem(4).getText());
		// The edit replaced net/demo/ instead of adding, so the count is the seven defaults plus
		// one.
		assertEquals(8, tree.getItemCount());

		// an empty prefix adds nothing; Cancel changes nothing
		answerSpecDialog("", "x", false, "OK");
		// An empty prefix adds no entry.
		Workbench.press(shell, "New", true);
		answerSpecDialog("java/", "nowhere", false, "Cancel");
		tree.setSelection(tree.getItem(7));
		// Cancelling the edit of java/ at index 7 leaves the tree as it was.
		Workbench.press(shell, "Edit", true);
		assertEquals(8, tree.getItemCount());

		// A child row of java/ is selected, and Edit changes that entry while keeping its prefix.
		tree.setSelection(tree.getItem(7).getItem(1));
		answerSpecDialog(null, "/opt/jdk/api.zip", true, "OK");
		Workbench.press(shell, "Edit", true);
		assertEquals("Package base path: /opt/jdk/api.zip", tree.getItem(7).getItem(0).getText());
		// The third child shows the storage type, now the jar or zip kind.
		assertEquals("Storage type: Jar/Zip Container", tree.getItem(7).getItem(2).getText());

		tree.setSelection(tree.getItem(3));
		// Index 3 is org/pdfbox/, so deleting it leaves seven entries.
		Workbench.press(shell, "Delete", true);
		assertEquals(7, tree.getItemCount());

		// Cancel keeps the stored list; OK stores it, and the links follow it
		page.performCancel();
		// After performCancel the specs key still holds its earlier empty value.
		assertEquals("", store.getString("jdoceditor.javadocSpecs"));
		assertTrue(page.performOk());
		// A fresh JDSpec is checked against the saved entries: org/pdfbox/ is gone, java/ maps to
		// a jar URL and net/demox/ to a file URL.
		JDSpec saved = new JDSpec();
		assertFalse(saved.contains("org/pdfbox/"));
		// A container path gives a jar URL, with the class path and .html after the ! separator.
		assertEquals("jar:file:/opt/jdk/api.zip!//java/lang/String.html", saved.constructHRef("java/lang/String"));
		assertEquals("file:/D:/docs/api/net/demox/Demo.html", saved.constructHRef("net/demox/Demo"));

		// Restore Defaults brings back the seven default entries, and New still adds to that tree.
		Workbench.press(shell, "Restore &Defaults", true);
		assertEquals(7, tree.getItemCount());
		answerSpecDialog("com/", "/opt/com", false, "OK");
		Workbench.press(shell, "New", true);
		assertEquals(8, tree.getItemCount());
	}

	@Test
	public void specRulesAndThePreviewDialog() {
		JDSpec spec = new JDSpec(JDSpec.constructDefaultStore());
		// Round-trips the default store through saveJDSpec, checking that the keys, a package path
		// and the container flag survive.
		JDSpec copy = new JDSpec(spec.saveJDSpec());
		assertEquals(spec.getKeys(), copy.getKeys());
		assertEquals("C:/Sun/Sdk1.5/docs/api", copy.getPackagePath("java/"));
		assertTrue(copy.getContainer("org/eclipse/"));
		// longest prefix first, then alphabetical
		assertEquals("[org/eclipse/jdt/, org/eclipse/ltk/, org/eclipse/, org/pdfbox/, org/osgi/, javax/, java/]",
				copy.getKeys().toString());
		// A class under no known prefix gets no link.
		assertNull(copy.constructHRef("nothing/Here"));

		// the standalone preview has no spec; Cancel closes it
		answerSpecDialog(null, "x", false, "Cancel");
		JDSpecDialog.main(new String[0]);
		assertEquals(0, Arrays.stream(Display.getCurrent().getShells())
				.filter(s -> s.getText().contains("JavaDoc Preference Dialog") && !s.isDisposed()).count());
	}
}
