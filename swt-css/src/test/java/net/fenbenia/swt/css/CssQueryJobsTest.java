/*
 * Checks CssQuery lookups against a fixed stack of sheets: the defaults, then two parsed sheets
 * that both style p, so each test sees what overriding, merging and fallback to broader selectors
 * give. setUp rebuilds the query before every test, so sheets parsed inside one test do not reach
 * the next. Values are read through the typed getters, and a malformed sheet is checked to be
 * added with its valid rules.
 */
package net.fenbenia.swt.css;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.fenbenia.swt.css.util.Quad;
import net.fenbenia.swt.util.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.css.CSSPrimitiveValue;

public class CssQueryJobsTest {

	private CssQuery cq;

	@Before
	public void setUp() throws Exception {
		cq = new CssQuery();
		cq.setResourceManager(new ResourceManager());
		cq.loadDefaultCss();
		// The first sheet has one rule per selector kind: element, element with class, bare class,
		// element with id, descendant, and universal.
		cq.parse("p { color: #ff0000; font-size: 10pt; margin-top: 4px }\n"
				+ "p.note { font-weight: bold }\n"
				+ ".warn { font-style: italic }\n"
				+ "div#main { padding-top: 3px }\n"
				+ "div p { text-indent: 5px }\n"
				+ "* { line-height: 150% }");
		// This second sheet styles p again, so its color must override the first sheet's red while
		// the first sheet's font-size and margin-top stay visible.
		cq.parse("p { color: rgb(0, 128, 255); border-top-width: 2px; font-family: Serif; font-weight: bold; font-style: italic }");
	}

	@Test
	public void queriesOverSeveralSheets() {
		// the later sheet wins, the earlier sheet's other properties stay
		Color color = cq.colorValue("p", "color");
		assertEquals(0, color.getRed());
		assertEquals(128, color.getGreen());
		assertEquals(255, color.getBlue());
		assertTrue(cq.findProperties("p").containsAll(java.util.List.of("color", "font-size", "border-top-width")));
		// No parsed sheet names body, so its font-family and 8pt font-size can only come from the
		// default sheet loaded in setUp.
		assertTrue(cq.hasProperty("body", "font-family"));
		assertFalse(cq.hasProperty("p", "padding-top"));
		assertEquals("8pt", cq.findCssValue("body", "font-size").getCssText());

		assertEquals(10f, cq.floatValue("p", "font-size", 12f, CSSPrimitiveValue.CSS_PT), 0f);
		// 18 is 150% of 12, the font-size an unstyled element gets in fallbackToBroaderSelectors,
		// not of p's own 10pt.
		assertEquals(18f, cq.floatValue("p", "line-height"), 0.001f);
		// p has no text-align, so the given default 7 comes back.
		assertEquals(7f, cq.floatValue("p", "text-align", 7f), 0f);
		assertArrayEquals(new String[] {"Serif"}, cq.stringValueArray("p", "font-family"));

		Font font = cq.font("p", 12f);
		FontData data = font.getFontData()[0];
		assertEquals(SWT.BOLD | SWT.ITALIC, data.getStyle());
		// The height 10 is the font-size 10pt; bold and italic come from the second sheet.
		assertEquals(10, data.getHeight());

		Quad border = cq.borderValue("p");
		assertEquals(2, border.top);
		assertEquals(0, border.bottom);
		assertEquals(4, cq.marginValue("p").top);
		assertEquals(0, cq.marginValue("p").left);
		assertEquals(3, cq.paddingValue("div#main").top);
		assertEquals(0, cq.paddingValue("div#main").right);

		// a font family that is installed is found by its name
		String installed = font.getDevice().getFontList(null, true)[0].getName();
		// unicodeFonts is static, so this list holds for every ResourceManager made afterwards in
		// the same run.
		ResourceManager.unicodeFonts = new String[] { installed };
		assertEquals(installed, new ResourceManager().getUnicodeFont(10, SWT.NORMAL).getFontData()[0].getName());
	}

	@Test
	public void selectorKinds() throws Exception {
		assertNotNull(cq.find("p.note"));
		assertFalse(cq.hasProperty("p.other", "font-weight"));
		assertNotNull(cq.find(".warn"));
		assertNotNull(cq.find("p.warn"));
		assertNotNull(cq.find("div#main"));
		assertFalse(cq.hasProperty("span#main", "padding-top"));
		assertTrue(cq.hasProperty("div p", "text-indent"));
		// the universal rule matches any element name
		assertTrue(cq.hasProperty("table", "line-height"));
		// a class and an id with no space between: broader selectors are tried
		assertEquals("bold", cq.stringValue("p.note#top", "font-weight"));
		// a rule that several selectors share keeps its own properties
		cq.parse("* { text-indent: 1px }\nh1 { word-spacing: 2px }");
		assertTrue(cq.hasProperty("h1", "word-spacing"));
		assertFalse(cq.hasProperty("table", "word-spacing"));
	}

	@Test
	public void fallbackToBroaderSelectors() {
		// p.note lacks color: it is looked up for .note, then for *, which has none
		assertNull(cq.findCssValue("p.note", "color"));
		// span.warn lacks line-height: the universal rule gives it
		assertEquals("150%", cq.findCssValue("span.warn", "line-height").getCssText());
		assertEquals("italic", cq.stringValue("span.warn", "font-style"));
		assertEquals(12f, cq.floatValue("nothing", "font-size"), 0f);
	}

	@Test
	public void malformedSheetKeepsItsValidRules() throws Exception {
		cq.parse("h1 { color: ; font-size: 20px }\nh2 {{ broken }}\nh3 { font-size: 9px }");
		assertEquals(20f, cq.floatValue("h1", "font-size"), 0f);
		// Four sheets: the default one, the two from setUp and this malformed one, which is still
		// added.
		assertEquals(4, cq.styleSheets.size());
		assertTrue(cq.hasProperty("h3", "font-size"));
	}
}
