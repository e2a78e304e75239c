package net.fenbenia.swt.html.gen;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced by {@link HtmlParser}.
 * 
 * @param <T>
 *          The return type of the visit operation. Use {@link Void} for operations with no return
 *          type.
 */
public interface HtmlParserVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link HtmlParser#html}.
	 * 
	 * @param ctx
	 *          the parse tree
	 * @return the visitor result
	 */
	T visitHtml(HtmlParser.HtmlContext ctx);

	/**
	 * Visit a parse tree produced by {@link HtmlParser#tag}.
	 * 
	 * @param ctx
	 *          the parse tree
	 * @return the visitor result
	 */
	T visitTag(HtmlParser.TagContext ctx);

	/**
	 * Visit a parse tree produced by {@link HtmlParser#attributeList}.
	 * 
	 * @param ctx
	 *          the parse tree
	 * @return the visitor result
	 */
	T visitAttributeList(HtmlParser.AttributeListContext ctx);

	/**
	 * Visit a parse tree produced by {@link HtmlParser#attribute}.
	 * 
	 * @param ctx
	 *          the parse tree
	 * @return the visitor result
	 */
	T visitAttribute(HtmlParser.AttributeContext ctx);

	/**
	 * Visit a parse tree produced by {@link HtmlParser#text}.
	 * 
	 * @param ctx
	 *          the parse tree
	 * @return the visitor result
	 */
	T visitText(HtmlParser.TextContext ctx);
}
