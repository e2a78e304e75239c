package net.fenbenia.swt.html.gen;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link HtmlParserVisitor}, which can be extended
 * to create a visitor which only needs to handle a subset of the available methods.
 * 
 * @param <T>
 *          The return type of the visit operation. Use {@link Void} for operations with no return
 *          type.
 */
public class HtmlParserBaseVisitor<T> extends AbstractParseTreeVisitor<T>
		implements HtmlParserVisitor<T> {
	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns the result of calling {@link #visitChildren} on
	 * {@code ctx}.
	 */
	@Override
	public T visitHtml(HtmlParser.HtmlContext ctx) {
		// Each default delegates to visitChildren, so a subclass that overrides only some of these
		// methods still reaches nested rules. How the results of several children combine into one
		// value of T is left to the AbstractParseTreeVisitor aggregation.
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns the result of calling {@link #visitChildren} on
	 * {@code ctx}.
	 */
	@Override
	public T visitTag(HtmlParser.TagContext ctx) {
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns the result of calling {@link #visitChildren} on
	 * {@code ctx}.
	 */
	@Override
	public T visitAttributeList(HtmlParser.AttributeListContext ctx) {
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns the result of calling {@link #visitChildren} on
	 * {@code ctx}.
	 */
	@Override
	public T visitAttribute(HtmlParser.AttributeContext ctx) {
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns the result of calling {@link #visitChildren} on
	 * {@code ctx}.
	 */
	@Override
	public T visitText(HtmlParser.TextContext ctx) {
		return visitChildren(ctx);
	}
}
