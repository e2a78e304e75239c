/*
 * Walks an HTML parse tree and feeds each node to StyleUtil, which builds up the document. The
 * constructor registers one path spec per grammar rule, and executeActionBlock routes a rule name
 * to a private handler that checks entering() or exiting() before acting. The html handler creates
 * the shared collections and passes them to StyleUtil.init, and StyleUtil.unify runs when html is
 * exited. attributeList and attribute fill the list field, which tag reads on exit and then
 * clears.
 */
package net.fenbenia.swt.html.gen;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.fenbenia.antlr.runtime.xvisitor.xpath.EType;
import net.fenbenia.swt.html.HtmlAdapter;
import net.fenbenia.swt.html.StyleUtil;

import org.antlr.v4.runtime.tree.ParseTree;

public class HtmlVisitor extends HtmlAdapter {

	/**
	 * Token type numbers passed to getToken index this array, so 11 is NAME, 13 is ATTR_VALUE and
	 * 4 is TAG_OPEN.
	 */
	public static final String[] tokenNames = {
			"<INVALID>", "TAG_DOCTYPE", "TAG_COMMENT", "TAG_OPEN_SLASH", "TAG_OPEN", "SPCHAR",
			"PCDATA", "WS", "EOL", "TAG_CLOSE_SLASH", "TAG_CLOSE", "NAME", "ATTR_EQ", "ATTR_VALUE"
	};

	public static final String[] ruleNames = { "html", "tag", "attributeList", "attribute", "text" };

	@Override
	public void findAll() {
		super.findAll();
	}

	@Override
	public void find(String... paths) {
		super.find(paths);
	}

	public HtmlVisitor(ParseTree parseTree) {
		super(parseTree);
		init();
	}

	@Override
	public void setNewParseTree(ParseTree parseTree) {
		super.setNewParseTree(parseTree);
	}

	@Override
	public void reset() {
		super.reset();
	}

	protected String[] getTokenNames() {
		return tokenNames;
	}

	protected String[] getRuleNames() {
		return ruleNames;
	}

	// rule indexes follow the order of ruleNames
	private void init() {
		mainRule("visitor");

		createPathSpec("html");
		addElement(EType.Rule, false, false, "html", 0);
		completePathSpec();

		createPathSpec("tag");
		addElement(EType.Rule, true, false, "tag", 1);
		completePathSpec();

		createPathSpec("attribute");
		addElement(EType.Rule, true, false, "attribute", 3);
		completePathSpec();

		createPathSpec("text");
		addElement(EType.Rule, true, false, "text", 4);
		completePathSpec();

		createPathSpec("attributeList");
		addElement(EType.Rule, true, false, "attributeList", 2);
		completePathSpec();
	}

	public void executeActionBlock(String name) {
		switch (name) {
			case "html":
				html();
				break;
			case "tag":
				tag();
				break;
			case "attributeList":
				attributeList();
				break;
			case "attribute":
				attribute();
				break;
			case "text":
				text();
				break;
			default:
				break;
		}
	}

	private void html() {
		if (entering()) {
			// Each entry into the html rule replaces all five collections, so a second walk starts
			// from empty state.
			styleSheets = new ArrayList<>();
			docStyle = new StringBuilder();
			htmlList = new ArrayList<>();
			styleList = new ArrayList<>();
			content = new StringBuilder();
			StyleUtil.init(pane, styleSheets, docStyle, htmlList, styleList, content);
		}
		if (exiting()) {
			StyleUtil.unify();
		}
	}

	private void tag() {
		if (exiting()) {
			// The branches are tested in order on the tag's own tokens. TAG_OPEN with TAG_CLOSE is
			// a start tag, and TAG_OPEN without TAG_CLOSE is an empty tag. Anything else is
			// handled as a closing tag.
			if (getToken(1, 0) != null) { // tag_doctype
				StyleUtil.tagDocType(lastPathNode().getText());
			} else if (getToken(2, 0) != null) { // comment
				StyleUtil.tagDocType(lastPathNode().getText());
			} else if (getToken(4, 0) != null) { // start or empty
				if (getToken(10, 0) != null) { // start tag
					StyleUtil.tagOpen(lastPathNode().getText(), getToken(11, 0).getText(), list);
					list = null; // consumed by StyleUtil.tagOpen
				} else { // empty tag
					StyleUtil.tagEmpty(lastPathNode().getText(), getToken(11, 0).getText(), list);
					list = null; // consumed by StyleUtil.tagEmpty
				}
			} else {
				StyleUtil.tagClose(lastPathNode().getText(), getToken(11, 0).getText());
			}
		}
	}

	private void attributeList() {
		if (entering()) {
			// A LinkedHashMap keeps attributes in source order, and a fresh map per list means a
			// tag never sees the previous tag's attributes.
			list = new LinkedHashMap<>();
		}
	}

	private void attribute() {
		if (entering()) {
			StyleUtil.put(list, getToken(11, 0), getToken(13, 0));
		}
	}

	private void text() {
		if (entering()) {
			// Only the first token kind found is reported, checked as PCDATA, SPCHAR, WS, then
			// EOL. All PCDATA tokens of the node go to addText together.
			if (getTokens(6).size() > 0) { // PCDATA
				StyleUtil.addText(getTokens(6));
			} else if (getToken(5, 0) != null) { // SPCHAR
				StyleUtil.addSpecial(getToken(5, 0).getText());
			} else if (getToken(7, 0) != null) { // WS
				StyleUtil.addSpace(getToken(7, 0).getText());
			} else if (getToken(8, 0) != null) { // EOL
				StyleUtil.addEol(getToken(8, 0).getText());
			}
		}
	}
}
