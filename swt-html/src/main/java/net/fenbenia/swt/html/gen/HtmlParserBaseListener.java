package net.fenbenia.swt.html.gen;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link HtmlParserListener}, which can be extended
 * to create a listener which only needs to handle a subset of the available methods.
 */
public class HtmlParserBaseListener implements HtmlParserListener {
	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void enterHtml(HtmlParser.HtmlContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void exitHtml(HtmlParser.HtmlContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void enterTag(HtmlParser.TagContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void exitTag(HtmlParser.TagContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void enterAttributeList(HtmlParser.AttributeListContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void exitAttributeList(HtmlParser.AttributeListContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void enterAttribute(HtmlParser.AttributeContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void exitAttribute(HtmlParser.AttributeContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void enterText(HtmlParser.TextContext ctx) {}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does nothing.
	 */
	@Override
	public void exitText(HtmlParser.TextContext ctx) {}

	/**
	 * The default implementation does nothing.
	 */
	@Override
	public void enterEveryRule(ParserRuleContext ctx) {}

	/**
	 * The default implementation does nothing.
	 */
	@Override
	public void exitEveryRule(ParserRuleContext ctx) {}

	/**
	 * The default implementation does nothing.
	 */
	@Override
	public void visitTerminal(TerminalNode node) {}

	/**
	 * The default implementation does nothing.
	 */
	@Override
	public void visitErrorNode(ErrorNode node) {}
}
