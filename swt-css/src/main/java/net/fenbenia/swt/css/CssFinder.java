package net.fenbenia.swt.css;

import java.util.ArrayList;

import net.fenbenia.swt.css.util.Pair;
import net.fenbenia.swt.css.util.Quad;

import com.steadystate.css.dom.CSSStyleDeclarationImpl;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SimpleSelector;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.RGBColor;

/**
 * Provides query access to the records of the parsed CSS style sheets.
 * <p>
 * Callers provide an element designator and optionally a property to be named. The
 * finder returns a CssRecord, a list of property names, a specific property value, and
 * where possible the property value interpreted as a string, a float, Font, or a Color
 * value (as required).
 * </p>
 */

public class CssFinder {

	private static final Logger logger = Logger.getLogger(CssFinder.class);
	private static final boolean debug = false;
	private static final boolean debugTrim = false;

	/**
	 * Records and resource manager are read through this query at call time, so sheets parsed
	 * after construction are still searched.
	 */
	private CssQuery cq;

	public CssFinder(CssQuery cq) { this.cq = cq; }

	/**
	 * find a StyleDefinition for the given selectorName
	 * 
	 * @param selectorName
	 * @return
	 */
	public CssRecord find(String selectorName) {
		// Every record is checked in list order and adds itself at most once. No match gives null;
		// several matches are merged by collapse.
		ArrayList<CssRecord> recs = new ArrayList<CssRecord>();
		for (int recordIndex = 0; recordIndex < cq.cssRecords.size(); recordIndex++) {
			CssRecord rec = find(selectorName, recordIndex);
			if (rec != null) recs.add(rec);
		}
		if (recs.size() == 0) return null;
		if (recs.size() > 1) {
			return collapse(recs);
		}
		return recs.get(0);
	}

	/**
	 * Later records overwrite the earlier records' declarations, so a property set in several rules
	 * ends with the last rule's value and priority. The merge goes into a new record, so the stored
	 * records keep their own properties for later lookups.
	 */
	private CssRecord collapse(ArrayList<CssRecord> recs) {
		// flatten the declarations into a new record, starting with the first record
		CssRecord rec = new CssRecord();
		rec.declaration = new CSSStyleDeclarationImpl();
		for (int recIndex = 0; recIndex < recs.size(); recIndex++) {
			CssRecord other = recs.get(recIndex);
			for (int declIndex = 0; declIndex < other.declaration.getLength(); declIndex++) {
				String name = other.declaration.item(declIndex);
				String value = other.declaration.getPropertyValue(name);
				String priority = other.declaration.getPropertyPriority(name);
				rec.declaration.setProperty(name, value, priority);
			}
		}
		return rec;
	}

	/**
	 * Returns the record on its first matching selector, or null. A universal element selector has
	 * a null local name, so it matches every selectorName.
	 */
	private CssRecord find(String selectorName, int recordIndex) {
		CssRecord rec = cq.cssRecords.get(recordIndex);
		for (int selIndex = 0; selIndex < rec.selectorList.getLength(); selIndex++) {
			Selector selector = rec.selectorList.item(selIndex);
			if (selector.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR) {
				String sel = ((ElementSelector) selector).getLocalName();
				if (sel == null) return rec;
				else if (sel.equals(selectorName)) return rec;

			} else if (selector.getSelectorType() == Selector.SAC_DESCENDANT_SELECTOR) {
				DescendantSelector descSelector = (DescendantSelector) selector;
				// Descendant selectors are compared by their text form, so selectorName must equal
				// the parser's rendering exactly.
				String sel = descSelector.toString();
				if (sel == null) return rec;
				else if (sel.equals(selectorName)) return rec;

			} else if (selector.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR) {
				ConditionalSelector condSelector = (ConditionalSelector) selector;
				Condition cond = condSelector.getCondition();
				if (cond.getConditionType() == Condition.SAC_CLASS_CONDITION) {
					// Splits at the first dot only. "Button.ok" gives ["Button", "ok"] and matches
					// rule "Button.ok" or ".ok". A name without a dot never matches a class rule.
					String[] sn = selectorName.split("\\.", 2);
					if (sn.length == 2) {
						SimpleSelector classConditional = condSelector.getSimpleSelector();
						// Both casts assume the condition pairs an element selector with an
						// attribute-style condition.
						String sel = ((ElementSelector) classConditional).getLocalName();
						String condValue = ((AttributeCondition) cond).getValue();
						if (sel == null || sel.equals(sn[0]))
							if (condValue.equals(sn[1])) return rec;
					}
				} else if (cond.getConditionType() == Condition.SAC_ID_CONDITION) {
					// Same matching as the class case, split at the first '#'. For example,
					// "Button#main" matches "Button#main" or "#main".
					String[] sn = selectorName.split("#", 2);
					if (sn.length == 2) {
						SimpleSelector idConditional = condSelector.getSimpleSelector();
						String sel = ((ElementSelector) idConditional).getLocalName();
						String condValue = ((AttributeCondition) cond).getValue();
						if (sel == null || sel.equals(sn[0]))
							if (condValue.equals(sn[1])) return rec;
					}
				}

			} else {
				// Other selector types never match; they are only logged.
				logger.debug(selector.getSelectorType());
			}
		}
		return null;
	}

	/**
	 * find the properties for the selected element
	 * 
	 * @param selectorName
	 * @return
	 */
	public ArrayList<String> findProperties(String selectorName) {
		// Returns an empty list, never null, when no record matches.
		ArrayList<String> props = new ArrayList<String>();
		CssRecord rec = find(selectorName);
		if (rec == null) return props;

		for (int declIndex = 0; declIndex < rec.declaration.getLength(); declIndex++) {
			String decl = rec.declaration.item(declIndex);
			props.add(decl);
		}
		return props;
	}

	/**
	 * check for the existence of the given property on the selected element
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public boolean hasProperty(String selectorName, String property) {
		CssRecord rec = find(selectorName);
		if (rec == null) return false;

		for (int declIndex = 0; declIndex < rec.declaration.getLength(); declIndex++) {
			String decl = rec.declaration.item(declIndex);
			if (decl.equals(property)) return true;
		}
		return false;
	}

	/**
	 * find the property and return the string representation of the property value
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public Object findPropertyValue(String selectorName, String property) {
		// The value returned is the declaration's text, or null if no record matches or the
		// property is absent.
		CssRecord rec = find(selectorName);
		if (rec == null) return null;

		for (int declIndex = 0; declIndex < rec.declaration.getLength(); declIndex++) {
			String decl = rec.declaration.item(declIndex);
			if (decl.equals(property)) return rec.declaration.getPropertyValue(property);
		}
		return null;
	}

	/**
	 * find and return the CSSValue representation of the named property
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public CSSValue findCssValue(String selectorName, String property) {
		// Falls back to a broader selector both when no record matches and when the matched record
		// lacks the property. For example, "Button.ok" retries as ".ok", then "*", and then stops
		// because trimSelector returns null for "*".
		CssRecord rec = find(selectorName);
		if (rec == null) {
			String sn = trimSelector(selectorName);
			if (sn != null) return findCssValue(sn, property);
			return null;
		}
		CSSValue cssValue = rec.declaration.getPropertyCSSValue(property);
		if (cssValue == null) {
			String sn = trimSelector(selectorName);
			if (sn != null) return findCssValue(sn, property);
			return null;
		}
		return cssValue;
	}

	/**
	 * trim a SWT selector string of its SWT specific contents in order to match the CSS
	 * selector paradigm.
	 * 
	 * @param selectorName
	 * @return
	 */
	private String trimSelector(String selectorName) {
		// Produces the next broader selector for findCssValue's fallback chain, or null once the
		// input is already "*".
		String result = null;
		String sn = selectorName.trim();
		int dotIdx = sn.lastIndexOf('.');
		int hashIdx = sn.lastIndexOf('#');
		int spaceIdx = sn.lastIndexOf(' ');

		// Without a space, a class and an id make one compound: the last of them is dropped, so
		// "p.note#top" gives "p.note".
		if (spaceIdx == -1 && dotIdx > -1 && hashIdx > -1) {
			return sn.substring(0, Math.max(dotIdx, hashIdx));
		}

		// When an id follows the last class, the part after the last space is moved to the front
		// before the cases below.
		if (dotIdx > -1 && hashIdx > dotIdx) {
			sn = sn.substring(spaceIdx + 1) + ' ' + sn.substring(0, spaceIdx);
		}

		if (dotIdx > -1) {
			if (hashIdx > -1) {
				if (dotIdx > spaceIdx + 1) {
					// ['compound composite classname # idname']
					result = sn.substring(0, spaceIdx) + ' ' + sn.substring(dotIdx);
				} else {
					if (spaceIdx != 0) {
						// ['display_a display_b . classname # idname']
						String tag = sn.substring(0, hashIdx);
						result = sn.substring(hashIdx, spaceIdx) + ' ' + tag;
						result += sn.substring(dotIdx);
					} else {
						// ['compound . classname # idname']
						result = sn.substring(0, spaceIdx);
					}
				}
			} else {
				// no idname
				if (dotIdx > 0) {
					// ['compound . classname']
					result = sn.substring(dotIdx);
				} else {
					// [' . classname']
					result = "*";
				}
			}
		} else {
			// no classname
			if (hashIdx > -1) {
				// A leading '#' means the selector is only an id, so the next broader step is the
				// universal selector.
				if (hashIdx > 0) {
					// ['compound # idname']
					result = sn.substring(hashIdx);
				} else {
					// [' # idname']
					result = "*";
				}
			} else {
				// Returning null for "*" is what ends the recursion in findCssValue. Any other
				// plain name widens to "*".
				if (sn.equals("*")) {
					// not much you can do (avoid poss failure loop)
					result = null;
				} else {
					// emit a global selector
					result = "*";
				}
			}
		}
		return result;
	}

	/**
	 * find the property and return the String value
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public String stringValue(String selectorName, String property) {
		CSSValue cssValue = findCssValue(selectorName, property);
		// Also null when the value is a list, such as a multi-name font-family.
		if (cssValue != null) if (cssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE)
			return ((CSSPrimitiveValue) cssValue).getStringValue();
		return null;
	}

	/**
	 * find the property and return an array of String values
	 * 
	 * @param selectorName
	 * @param property
	 * @return
	 */
	public String[] stringValueArray(String selectorName, String property) {
		// Null only when nothing is found. A value that is neither a list nor a primitive gives an
		// empty array. Every list item is assumed to be a primitive.
		ArrayList<String> list = new ArrayList<String>();

		CSSValue cssValue = findCssValue(selectorName, property);
		if (cssValue == null) return null;

		if (cssValue.getCssValueType() == CSSValue.CSS_VALUE_LIST) {
			CSSValueList values = (CSSValueList) cssValue;
			for (int valIndex = 0; valIndex < values.getLength(); valIndex++)
				list.add(((CSSPrimitiveValue) values.item(valIndex)).getStringValue());
		} else if (cssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
			list.add(((CSSPrimitiveValue) cssValue).getStringValue());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * find the property and return the float value. If the property is not a float, the
	 * default value is returned.
	 * 
	 * @param selectorName selector
	 * @param property name
	 * @return float
	 */
	public float floatValue(String selectorName, String property) {
		// A base of 12 is returned when the property is absent and is scaled by percentages.
		return floatValue(selectorName, property, 12f);
	}

	/**
	 * find the property and return the float value given the specified default value
	 * 
	 * @param selectorName selector
	 * @param property name
	 * @param baseValue default value
	 * @return float
	 */
	public float floatValue(String selectorName, String property, float baseValue) {
		// Values are requested in pixels.
		return floatValue(selectorName, property, baseValue, CSSPrimitiveValue.CSS_PX);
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
	 * @param selectorName selector
	 * @param property name
	 * @param baseValue default value
	 * @param unitType unit type
	 * @return float
	 */
	public float floatValue(String selectorName, String property, float baseValue,
			short unitType) {
		CSSValue cssValue = findCssValue(selectorName, property);
		if (cssValue != null) if (cssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
			CSSPrimitiveValue cssPrim = (CSSPrimitiveValue) cssValue;
			// Percentages scale the base. For example, base 10 with 150% gives 15.
			if (cssPrim.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
				return baseValue * cssPrim.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE) / 100f;
			}
			if (cssPrim.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS) {
				return baseValue * cssPrim.getFloatValue(CSSPrimitiveValue.CSS_EMS);
			}
			// Under the DOM CSS rules, this throws DOMException if the value cannot be converted
			// to unitType.
			return cssPrim.getFloatValue(unitType);
		}
		return baseValue;
	}

	/**
	 * Find the property and return the float value pair. Both values of the list are read
	 * as percentages and the default baseValue is multiplied by each of them. When no
	 * value list is located, the baseValue is returned for both.
	 * 
	 * @param selectorName
	 * @param property
	 * @param baseValue
	 * @return pair
	 */
	public Pair floatValuePair(String selectorName, String property, float baseValue) {
		CSSValue cssValue = findCssValue(selectorName, property);
		// Only the first two list items are read, both as percentages. For example, base 200 with
		// "50% 25%" gives (100, 50). A single non-list value yields the base for both.
		if (cssValue != null) if (cssValue.getCssValueType() == CSSValue.CSS_VALUE_LIST) {
			CSSValueList valueList = (CSSValueList) cssValue;
			float x = ((CSSPrimitiveValue) valueList.item(0)).getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
			float y = ((CSSPrimitiveValue) valueList.item(1)).getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
			return new Pair(baseValue * x / 100f, baseValue * y / 100f);
		}
		return new Pair(baseValue, baseValue);
	}

	/**
	 * find the property and return it's Color value
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color foregroundColor(String selectorName) {
		return colorValue(selectorName, "color");
	}

	/**
	 * find the property and return it's Color value
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color backgroundColor(String selectorName) {
		return colorValue(selectorName, "background-color");
	}

	/**
	 * find the property and return it's Color value
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color borderColor(String selectorName) {
		return colorValue(selectorName, "border-color");
	}

	/**
	 * find the property and return it's Color value
	 * 
	 * @param selectorName
	 * @return
	 */
	public Color colorValue(String selectorName, String property) {
		CSSValue cssValue = findCssValue(selectorName, property);
		if (cssValue != null) if (cssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
			CSSPrimitiveValue primValue = (CSSPrimitiveValue) cssValue;
			if (primValue.getPrimitiveType() == CSSPrimitiveValue.CSS_RGBCOLOR) {
				RGBColor rgb = primValue.getRGBColorValue();
				// Components are truncated to int. SWT's RGB rejects values outside 0..255 with
				// IllegalArgumentException.
				int red = (int) rgb.getRed().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
				int green = (int) rgb.getGreen().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
				int blue = (int) rgb.getBlue().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
				return cq.resMgr.getColor(new RGB(red, green, blue));
			}
			// Primitives of any type other than RGB color give null.
			return null;
		}
		return null;
	}

	/**
	 * find the font family and size and return a Font constructed therefrom
	 * 
	 * @param selectorName
	 * @param baseValue
	 * @return
	 */
	public Font font(String selectorName, float baseValue) {
		// Null when no font-family is found along the whole fallback chain. Only the first family
		// name is used.
		String[] family = stringValueArray(selectorName, "font-family");
		if (family == null) return null;

		// Size is truncated, so 10.8 becomes 10.
		int size = (int) floatValue(selectorName, "font-size", baseValue);

		String weight = stringValue(selectorName, "font-weight");
		String style = stringValue(selectorName, "font-style");
		int fontStyle = SWT.NORMAL;
		// Only the word "bold" (any case) sets bold. A numeric weight such as 700 stays normal.
		if (weight != null) fontStyle |= weight.toLowerCase().equals("bold") ? SWT.BOLD : SWT.NORMAL;
		if (style != null) fontStyle |= style.toLowerCase().equals("italic") ? SWT.ITALIC
				: SWT.NORMAL;

		return cq.resMgr.getFont(family[0], size, fontStyle);
	}

	/**
	 * find the font family and size and return a Font constructed therefrom
	 * 
	 * @param selectorName
	 * @param defaultFont
	 * @return
	 */
	public Font font(String selectorName, Font defaultFont) {
		// Only the first FontData of the default font is used. Its name and height stand in for a
		// missing family or size, and its style is kept (bold or italic text stays so inside).
		FontData fontData = defaultFont.getFontData()[0];
		String[] family = stringValueArray(selectorName, "font-family");
		if (family == null) family = new String[] {fontData.getName()};

		int size = (int) floatValue(selectorName, "font-size", fontData.getHeight());

		String weight = stringValue(selectorName, "font-weight");
		String style = stringValue(selectorName, "font-style");
		int fontStyle = fontData.getStyle();
		if (weight != null) fontStyle |= weight.toLowerCase().equals("bold") ? SWT.BOLD : SWT.NORMAL;
		if (style != null) fontStyle |= style.toLowerCase().equals("italic") ? SWT.ITALIC
				: SWT.NORMAL;

		return cq.resMgr.getFont(family[0], size, fontStyle);
	}

	public Image backgroundImage(String selectorName) {
		String imgFileName = stringValue(selectorName, "background-image");
		// "none" in any case means no image.
		if (imgFileName == null || imgFileName.toLowerCase().equals("none")) return null;
		// The file name is appended to the base URL's string form with no separator added.
		return cq.resMgr.getImage(cq.getBaseURL() + imgFileName);
	}

	/*
	 * Box sides properties
	 */

	public Quad borderValue(String selectorName) {
		// Each side is looked up separately. A missing side is 0.
		Quad quad = new Quad();
		quad.top = (int) floatValue(selectorName, "border-top-width", 0f);
		quad.bottom = (int) floatValue(selectorName, "border-bottom-width", 0f);
		quad.left = (int) floatValue(selectorName, "border-left-width", 0f);
		quad.right = (int) floatValue(selectorName, "border-right-width", 0f);
		return quad;
	}

	public Quad paddingValue(String selectorName) {
		Quad quad = new Quad();
		// As with borders, each missing padding side is 0.
		quad.top = (int) floatValue(selectorName, "padding-top", 0f);
		quad.bottom = (int) floatValue(selectorName, "padding-bottom", 0f);
		quad.left = (int) floatValue(selectorName, "padding-left", 0f);
		quad.right = (int) floatValue(selectorName, "padding-right", 0f);
		return quad;
	}

	public Quad marginValue(String selectorName) {
		Quad quad = new Quad();
		// As with borders, each missing margin side is 0.
		quad.top = (int) floatValue(selectorName, "margin-top", 0f);
		quad.bottom = (int) floatValue(selectorName, "margin-bottom", 0f);
		quad.left = (int) floatValue(selectorName, "margin-left", 0f);
		quad.right = (int) floatValue(selectorName, "margin-right", 0f);
		return quad;
	}

}
