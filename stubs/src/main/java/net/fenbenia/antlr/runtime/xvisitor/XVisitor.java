/*
 * Stand-in for the maker's ANTLR path-visitor runtime (net.fenbenia.antlr.runtime.xvisitor),
 * which cannot be had; written from its callers in HtmlVisitor.
 */
package net.fenbenia.antlr.runtime.xvisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import net.fenbenia.antlr.runtime.xvisitor.xpath.EType;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Walks a parse tree depth-first and calls {@link #executeActionBlock(String)} with a path
 * spec's name on entering and on exiting each rule node that the spec matches. A spec is a
 * sequence of rule elements, each either a direct child of the one before (the first: of the
 * root) or, when anywhere, at any depth below it.
 */
public abstract class XVisitor {

	private static class Element {
		boolean anywhere;
		boolean invert;
		int ruleIndex;
	}

	private ParseTree parseTree;
	private final LinkedHashMap<String, List<Element>> pathSpecs = new LinkedHashMap<>();
	private String specName;
	private List<Element> spec;
	private final List<ParserRuleContext> path = new ArrayList<>();
	private boolean entering;

	public XVisitor(ParseTree parseTree) {
		this.parseTree = parseTree;
	}

	public abstract void executeActionBlock(String name);

	protected void mainRule(String name) {}

	protected void createPathSpec(String name) {
		specName = name;
		spec = new ArrayList<>();
	}

	protected void addElement(EType type, boolean anywhere, boolean invert, String name, int ruleIndex) {
		Element element = new Element();
		element.anywhere = anywhere;
		element.invert = invert;
		element.ruleIndex = ruleIndex;
		spec.add(element);
	}

	protected void completePathSpec() {
		pathSpecs.put(specName, spec);
	}

	public void setNewParseTree(ParseTree parseTree) {
		this.parseTree = parseTree;
		reset();
	}

	public void reset() {
		path.clear();
	}

	public void findAll() {
		find(pathSpecs.keySet().toArray(new String[0]));
	}

	public void find(String... paths) {
		reset();
		walk(parseTree, Arrays.asList(paths));
	}

	private void walk(ParseTree node, List<String> names) {
		if (!(node instanceof ParserRuleContext)) return;
		ParserRuleContext ctx = (ParserRuleContext) node;
		path.add(ctx);
		List<String> matched = new ArrayList<>();
		for (String name : names) {
			if (matches(pathSpecs.get(name), 0, 0)) matched.add(name);
		}
		entering = true;
		for (String name : matched) executeActionBlock(name);
		for (int idx = 0; idx < ctx.getChildCount(); idx++) {
			walk(ctx.getChild(idx), names);
		}
		entering = false;
		for (String name : matched) executeActionBlock(name);
		path.remove(path.size() - 1);
	}

	/** true when the spec's elements from elemIdx on match the path from pathIdx to its end */
	private boolean matches(List<Element> elements, int elemIdx, int pathIdx) {
		if (elemIdx == elements.size()) return pathIdx == path.size();
		Element element = elements.get(elemIdx);
		int last = element.anywhere ? path.size() - 1 : pathIdx;
		for (int idx = pathIdx; idx <= last && idx < path.size(); idx++) {
			boolean same = path.get(idx).getRuleIndex() == element.ruleIndex;
			if (same != element.invert && matches(elements, elemIdx + 1, idx + 1)) return true;
		}
		return false;
	}

	public boolean entering() {
		return entering;
	}

	public boolean exiting() {
		return !entering;
	}

	/** the rule node being entered or exited */
	public ParserRuleContext lastPathNode() {
		return path.get(path.size() - 1);
	}

	/** the i-th token of the given type among the current node's children, or null */
	public Token getToken(int type, int i) {
		TerminalNode node = lastPathNode().getToken(type, i);
		return node != null ? node.getSymbol() : null;
	}

	/** the tokens of the given type among the current node's children */
	public List<Token> getTokens(int type) {
		List<Token> tokens = new ArrayList<>();
		for (TerminalNode node : lastPathNode().getTokens(type)) {
			tokens.add(node.getSymbol());
		}
		return tokens;
	}
}
