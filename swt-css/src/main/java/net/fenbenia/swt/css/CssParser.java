package net.fenbenia.swt.css;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

import com.steadystate.css.dom.CSSStyleRuleImpl;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS21;

/**
 * Parses CSS style sheets into the sheet and record lists of its CssQuery.
 */
public class CssParser {

	private CssQuery cq;
	private CSSOMParser parser = new CSSOMParser(new SACParserCSS21());

	public CssParser(CssQuery cq) { this.cq = cq; }

	/**
	 * parse the style sheet and add it and one record per style rule to the query
	 * 
	 * @param reader
	 * @throws IOException
	 */
	public void parse(Reader reader) throws IOException {
		CSSStyleSheet sheet = parser.parseStyleSheet(new InputSource(reader), null, null);
		cq.styleSheets.add(sheet);
		CSSRuleList rules = sheet.getCssRules();
		for (int idx = 0; idx < rules.getLength(); idx++) {
			CSSRule rule = rules.item(idx);
			if (rule.getType() == CSSRule.STYLE_RULE) {
				CssRecord rec = new CssRecord();
				rec.rule = rule;
				rec.selectorList = ((CSSStyleRuleImpl) rule).getSelectors();
				rec.declaration = ((CSSStyleRule) rule).getStyle();
				cq.cssRecords.add(rec);
			}
		}
	}

	public void parse(String data) throws IOException {
		parse(new StringReader(data));
	}
}
