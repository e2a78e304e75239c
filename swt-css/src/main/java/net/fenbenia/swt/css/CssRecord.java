package net.fenbenia.swt.css;

import org.w3c.css.sac.SelectorList;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Holds the css class selector and the style declaration
 * 
 */
public class CssRecord {

	/**
	 * One parsed rule. All selectors in selectorList share this declaration.
	 */
	public CSSRule rule;

	public SelectorList selectorList;

	public CSSStyleDeclaration declaration;

}
