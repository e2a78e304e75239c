package net.fenbenia.swt.css;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;

import net.fenbenia.swt.css.util.Pair;
import net.fenbenia.swt.css.util.Quad;
import net.fenbenia.swt.util.IResourceManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;

/**
 * Holds the records of all parsed sheets and delegates every query to one finder. Lookups search
 * records from every sheet, and later records win when matches are merged.
 */
public class CssQuery {

	private static final Logger logger = Logger.getLogger(CssQuery.class);
	public ArrayList<CSSStyleSheet> styleSheets = new ArrayList<CSSStyleSheet>();

	public ArrayList<CssRecord> cssRecords = new ArrayList<CssRecord>();
	/**
	 * Must be set before any color, font or image query, since those call it directly.
	 */
	public IResourceManager resMgr;

	private CssParser parser = null;
	private CssFinder finder = null;

	private URL baseUrl;

	public CssQuery() {
		// Field initializers have already run here, so the parser and finder see the record list
		// when given this.
		parser = new CssParser(this);
		finder = new CssFinder(this);
	}

	public void setResourceManager(IResourceManager resMgr) { this.resMgr = resMgr; }

	/**
	 * load the default CSS style sheet
	 */
	public void loadDefaultCss() {
		try {
			// The sheet is loaded from the classpath root, and the reader uses the platform
			// default charset.
			InputStream stream = getClass().getClassLoader().getResourceAsStream(
					"basic.css");
			if (stream == null) throw new FileNotFoundException("basic.css");
			try (InputStreamReader reader = new InputStreamReader(stream)) {
				this.parse(reader);
			}
		} catch (FileNotFoundException e) {
			logger.error("Basic Css StyleSheet file not found", e);
		} catch (IOException e) {
			logger.error("Basic Css StyleSheet parse failed", e);
		}
	}

	/**
	 * get the base URL for the CSS style sheet
	 * 
	 * @return base URL
	 */
	public URL getBaseURL() { return baseUrl; }

	/**
	 * set the base URL for the CSS style sheet
	 * 
	 * @param baseUrl
	 */
	public void setBaseURL(URL baseUrl) { this.baseUrl = baseUrl; }

	/**
	 * parse the CSS style sheet represented by the Reader
	 * 
	 * @param reader
	 * @throws IOException
	 */
	public void parse(Reader reader) throws IOException {
		// Parsed records join those already held, so later sheets add to or override earlier ones.
		parser.parse(reader);
	}

	/**
	 * parse the CSS style sheet represented by the String
	 * 
	 * @param data
	 * @throws IOException
	 */
	public void parse(String data) throws IOException {
		parser.parse(data);
	}

	/*
	 * Finder interface
	 */

	/**
	 * return a StyleDefinition for the given selectorName
	 * 
	 * @param selectorName
	 * @return
	 */
	public CssRecord find(String selectorName) { return finder.find(selectorName); }

	/**
	 * returns the properties for the selected element
	 * 
	 * @param selectorName
	 * @return
	 */
	public ArrayList<String> findProperties(String selectorName) {
		return finder.findProperties(selectorName);
	}

	/**
	 * check for the existence of the given property on the selected element
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public boolean hasProperty(String selectorName, String property) {
		return finder.hasProperty(selectorName, property);
	}

	/**
	 * find the property and return the string representation of the property value
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public Object findPropertyValue(String selectorName, String property) {
		return finder.findPropertyValue(selectorName, property);
	}

	/**
	 * find and return the CSSValue representation of the named property
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public CSSValue findCssValue(String selectorName, String property) {
		return finder.findCssValue(selectorName, property);
	}

	/**
	 * find the property and return the String value
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public String stringValue(String selectorName, String property) {
		return finder.stringValue(selectorName, property);
	}

	/**
	 * find the property and return an array of String values
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public String[] stringValueArray(String selectorName, String property) {
		return finder.stringValueArray(selectorName, property);
	}

	/**
	 * find the property and return the float value given the specified default value
	 * 
	 * @param selectorName
	 * @param property
	 * @param baseValue
	 * @return
	 */
	public float floatValue(String selectorName, String property, float baseValue) {
		return finder.floatValue(selectorName, property, baseValue);
	}

	/**
	 * find the property and return the float value. If the property is not a float, the
	 * default value is returned.
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public float floatValue(String selectorName, String property) {
		// Uses a base value of 12 and pixel units.
		return finder.floatValue(selectorName, property);
	}

	/**
	 * @param selectorName
	 * @param property
	 * @param baseValue
	 * @return
	 */
	public Pair floatValuePair(String selectorName, String property, float baseValue) {
		return finder.floatValuePair(selectorName, property, baseValue);
	}

	/**
	 * Find the property (as a CSSPrimitive value) and return the float value. The
	 * unitType is the value type to request. When the found value is a CSS_PERCENTAGE
	 * value, the default baseValue is multiplied by the percentage value.
	 * <p>
	 * Otherwise, the float value of the specified unit type is returned. When no value is
	 * located, the baseValue is returned.
	 * </p>
	 * 
	 * @param selectorName
	 * @param property
	 * @param baseValue
	 * @param unitType
	 * @return
	 */
	public float floatValue(String selectorName, String property, float baseValue,
			short unitType) {
		return finder.floatValue(selectorName, property, baseValue, unitType);
	}

	/**
	 * find the property border value and return it as a Quad
	 * 
	 * @param selectorName
	 * @return
	 */
	public Quad borderValue(String selectorName) {
		return finder.borderValue(selectorName);
	}

	/**
	 * find the property margin value and return it as a Quad
	 * 
	 * @param selectorName
	 * @return
	 */
	public Quad marginValue(String selectorName) {
		return finder.marginValue(selectorName);
	}

	/**
	 * find the property padding value and return it as a Quad
	 * 
	 * @param selectorName
	 * @return
	 */
	public Quad paddingValue(String selectorName) {
		return finder.paddingValue(selectorName);
	}

	/**
	 * find the property and return a SWT Color pattern
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public Color colorValue(String selectorName, String property) {
		return finder.colorValue(selectorName, property);
	}

	/**
	 * find the property and return a SWT Color pattern. If the foreground color is not
	 * found, the defaultColor is returned.
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color foregroundColor(String selectorName, Color defaultColor) {
		// A missing or non-RGB color falls back to defaultColor.
		Color fg = foregroundColor(selectorName);
		if (fg == null) return defaultColor;
		return fg;
	}

	/**
	 * find the property and return a SWT Color pattern.
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color foregroundColor(String selectorName) {
		return finder.foregroundColor(selectorName);
	}

	/**
	 * find the property and return a SWT Color pattern
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color borderColor(String selectorName) {
		return finder.borderColor(selectorName);
	}

	/**
	 * find the property and return a SWT Color pattern. If the background color is not
	 * found, the defaultColor is returned.
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color backgroundColor(String selectorName, Color defaultColor) {
		// A missing or non-RGB color falls back to defaultColor.
		Color bg = backgroundColor(selectorName);
		if (bg == null) return defaultColor;
		return bg;
	}

	/**
	 * find the property and return a SWT Color pattern.
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color backgroundColor(String selectorName) {
		return finder.backgroundColor(selectorName);
	}

	/**
	 * find the font family and size and return a Font constructed therefrom
	 * 
	 * @param selectorName
	 * @param baseValue
	 * @return
	 */
	public Font font(String selectorName, float baseValue) {
		return finder.font(selectorName, baseValue);
	}

	/**
	 * find the font family and size and return a Font constructed therefrom
	 * 
	 * @param selectorName
	 * @param defaultFont
	 * @return
	 */
	public Font font(String selectorName, Font defaultFont) {
		return finder.font(selectorName, defaultFont);
	}

	public Image backgroundImage(String selectorName) {
		return finder.backgroundImage(selectorName);
	}
}
