package net.fenbenia.swt.html.gen;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/** This interface defines a complete listener for a parse tree produced by {@link HtmlParser}. */
public interface HtmlParserListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link HtmlParser#html}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void enterHtml(HtmlParser.HtmlContext ctx);

	/**
	 * Exit a parse tree produced by {@link HtmlParser#html}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void exitHtml(HtmlParser.HtmlContext ctx);

	/**
	 * Enter a parse tree produced by {@link HtmlParser#tag}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void enterTag(HtmlParser.TagContext ctx);

	/**
	 * Exit a parse tree produced by {@link HtmlParser#tag}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void exitTag(HtmlParser.TagContext ctx);

	/**
	 * Enter a parse tree produced by {@link HtmlParser#attributeList}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void enterAttributeList(HtmlParser.AttributeListContext ctx);

	/**
	 * Exit a parse tree produced by {@link HtmlParser#attributeList}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void exitAttributeList(HtmlParser.AttributeListContext ctx);

	/**
	 * Enter a parse tree produced by {@link HtmlParser#attribute}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void enterAttribute(HtmlParser.AttributeContext ctx);

	/**
	 * Exit a parse tree produced by {@link HtmlParser#attribute}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void exitAttribute(HtmlParser.AttributeContext ctx);

	/**
	 * Enter a parse tree produced by {@link HtmlParser#text}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void enterText(HtmlParser.TextContext ctx);

	/**
	 * Exit a parse tree produced by {@link HtmlParser#text}.
	 * 
	 * @param ctx
	 *          the parse tree
	 */
	void exitText(HtmlParser.TextContext ctx);
}
