/*
 * Exercises CssQuery against its built-in default sheet and, in some tests, a second sheet parsed
 * on top of it. Each test gets a fresh query from setUp, which builds the resource manager on the
 * SWT display thread and then loads the default sheet. Assertions made before
 * loadSupplementalStyleSheet see only default rules; those after it see both, and because
 * CssFinder merges matching records in load order, the later sheet's values win.
 */
package net.fenbenia.swt.css;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import net.fenbenia.swt.util.ResourceManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * Tests all the different queries defined by the CssQuery class
 * 
 */

public class CssQueryTest {

	protected static final Logger logger = Logger.getLogger(CssQueryTest.class);

	private CssQuery cq;

	/**
	 * Absolute path to the supplemental sheet; any test that loads it fails with an assertion if
	 * the file cannot be opened.
	 */
	private String fileName = "D:/DevFiles/EclipseWorkSpace34/CssQuery/stylesheet.css";

	protected ResourceManager resMgr;
	protected Display display;

	@Before
	public void setUp() throws Exception {
		// SWT resources must be created on the display thread. syncExec blocks until the run
		// completes, so resMgr is set before cq.setResourceManager uses it.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				display = Display.getCurrent();
				resMgr = new ResourceManager();
			}
		});

		cq = new CssQuery();
		cq.setResourceManager(resMgr);
		cq.loadDefaultCss();
	}

	/**
	 * Appends the supplemental sheet's records after the default ones in the same query. The
	 * FileNotFoundException catch must stay ahead of the IOException one because it is a subclass.
	 */
	private void loadSupplementalStyleSheet() {
		try {
			try (FileReader fr = new FileReader(fileName)) {
				cq.parse(fr);
			}
		} catch (FileNotFoundException e) {
			Assert.fail("CSS StyleSheet file not found [file=" + fileName + "]");
		} catch (IOException e) {
			Assert.fail("CSS StyleSheet parse failed [file=" + fileName + "]");
		}
	}

	@Test
	public final void find() {
		Assert.assertNotNull(cq.find("body"));
		Assert.assertNull(cq.find("html"));
		loadSupplementalStyleSheet();
		Assert.assertNotNull(cq.find("html"));
	}

	@Test
	public final void findProperties() {
		ArrayList<String> pStar = cq.findProperties("body");
		Assert.assertNotNull(pStar);
		Assert.assertTrue("findProperties count = " + pStar.size(), pStar.size() > 0);
	}

	@Test
	public final void hasProperty() {
		Assert.assertTrue(cq.hasProperty("body", "font-family"));
		Assert.assertFalse(cq.hasProperty("p", "font-family"));

		loadSupplementalStyleSheet();
		Assert.assertTrue(cq.hasProperty("p", "font-family"));
	}

	@Test
	public final void findFontSize() {
		Assert.assertTrue(cq.floatValue("body", "font-size") == 8f);
		Assert.assertTrue(cq.floatValue("body", "font-size", 10.0f,
				CSSPrimitiveValue.CSS_EMS) == 8f);
		// The unknown property misses on "body", the lookup retries with "*", and then trimming
		// "*" gives null, so the 10f base comes back.
		Assert.assertTrue(cq.floatValue("body", "font-sizX", 10f,
				CSSPrimitiveValue.CSS_PX) == 10f);

		Assert.assertTrue(cq.findCssValue("body", "font-size").getCssText().equals("8pt"));

		loadSupplementalStyleSheet();
		// Both sheets now match "body"; the merged record takes the later font-size.
		Assert.assertTrue(cq.floatValue("body", "font-size") == 12f);
	}

	@Test
	public final void findPropertyValue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void findCssValue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void stringValue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void stringValueArray() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void floatValueStringStringFloat() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void floatValueStringString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void floatValuePair() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void colorValue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void color() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void borderColor() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void backgroundColor() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void fontStringFloat() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void fontStringFont() {
		Font f = new Font(display, "arial", 10, SWT.NORMAL);
		Assert.assertNotNull(f);
		Font bodyFont = cq.font("body", f);
		Assert.assertNotNull(bodyFont);
		// The default sheet's body font-family is expected to replace the given family.
		Assert.assertTrue(!bodyFont.getFontData()[0].getName().equals(f.getFontData()[0].getName()));
		// With no family found for "i" or "*", the default font's name is used, which the next
		// assertion checks.
		Font italicFont = cq.font("i", f);
		Assert.assertNotNull(italicFont);
		Assert.assertEquals(italicFont.getFontData()[0].getName(), f.getFontData()[0].getName());
		f.dispose();
	}

}
