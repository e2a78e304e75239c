/*
 * Tests Helper's leading-comment lengths and tag merging, and JDSpec's href building, on a
 * JDocView taken from a fresh Workbench fixture. Each test gets a new Helper, and tearDown
 * disposes it and resets the javadocSpecs preference that the href test overwrites.
 */
package net.fenbenia.jdoceditor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import net.fenbenia.jdoceditor.JDocEditorPlugin;
import net.fenbenia.jdoceditor.core.Helper;
import net.fenbenia.jdoceditor.preferences.JDSpec;
import net.fenbenia.jdoceditor.views.JDocView;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the popup actions and links rest on: leading comments, tag merging, JavaDoc hrefs.
 */
public class HelperRulesTest {

	JDocView view;
	Helper helper;

	@Before
	public void setUp() throws Exception {
		view = new Workbench("Demo.java", JDocViewTest.SOURCE).view;
		helper = new Helper(view);
	}

	@After
	public void tearDown() {
		helper.dispose();
		JDocEditorPlugin.getDefault().getPreferenceStore().setToDefault("jdoceditor.javadocSpecs");
	}

	@Test
	public void leadingCommentLengths() {
		// "// x\n" is 5 characters, so the length includes the newline. With no following line, or
		// with no comment, the result is 0.
		assertEquals(5, helper.determineSLCommentLength(view, "// x\nvoid f() {}"));
		assertEquals(0, helper.determineSLCommentLength(view, "// x"));
		assertEquals(0, helper.determineSLCommentLength(view, "void f() {}"));
		assertEquals(9, helper.determineMLCommentLength(view, "/* a */\n\tint x;"));
		assertEquals(0, helper.determineMLCommentLength(view, "/* a"));
		assertEquals(0, helper.determineMLCommentLength(view, "int x; /* a */"));
	}

	@Test
	public void mergeTagsKeepsExistingTagsAndSortsThem() {
		ArrayList<String> tags = new ArrayList<>(Arrays.asList("return x", "param a the a", "author me"));
		ArrayList<String> generated = new ArrayList<>(Arrays.asList("param a", "param b", "return", "throws E"));
		assertEquals("/** Text\n@author me\n@param b\n@param a the a\n@return x\n@throws E\n */",
				helper.mergeTags("/** Text ", tags, generated));
	}

	@Test
	public void hrefsForEachKindOfLocation() {
		// The spec starts from an empty map, so it holds only the entries added below.
		JDSpec spec = new JDSpec(JDSpec.toXMLString(new java.util.HashMap<>()));
		// Each row holds the prefix, path, local flag, filesystem flag and internal path, in the
		// order of the setters below.
		String[][] entries = { { "java/", "/opt/docs/api/", "true", "true", "" },
				{ "java/util/", "/opt/util.zip", "true", "false", "/api/" },
				{ "org/", "docs.example.org/api", "false", "true", "" }, { "com/", "nowhere", "false", "false", "" } };
		for (String[] entry : entries) {
			spec.addJDSpecItem(entry[0]);
			spec.setPackagePrefix(entry[0], entry[0]);
			spec.setPackagePath(entry[0], entry[1]);
			spec.setLocal(entry[0], Boolean.parseBoolean(entry[2]));
			spec.setFilesystem(entry[0], Boolean.parseBoolean(entry[3]));
			spec.setInternalPath(entry[0], entry[4]);
		}
		IPreferenceStore store = JDocEditorPlugin.getDefault().getPreferenceStore();
		// A JDSpec built with no argument reads this stored value, which the assertions below rely
		// on.
		store.setValue("jdoceditor.javadocSpecs", spec.saveJDSpec());
		JDSpec saved = new JDSpec();
		// A local filesystem entry gives a file: URL: the path, then the class path, then ".html".
		assertEquals("file:/opt/docs/api/java/lang/String.html", saved.constructHRef("java/lang/String"));
		// the longest prefix wins
		assertEquals("jar:file:/opt/util.zip!/api/java/util/List.html", saved.constructHRef("java/util/List"));
		assertEquals("http://docs.example.org/api/org/x/Y.html", saved.constructHRef("org/x/Y"));
		// An entry with both flags false gives null, as does a class with no matching prefix.
		assertNull(saved.constructHRef("com/x/Y"));
		assertNull(saved.constructHRef("net/x/Y"));

		// With the preference back at its default, the built-in specs resolve org/osgi classes to
		// a web URL.
		store.setToDefault("jdoceditor.javadocSpecs");
		assertEquals("http://www.osgi.org/javadoc/r4/org/osgi/framework/Bundle.html",
				new JDSpec().constructHRef("org/osgi/framework/Bundle"));
	}
}
