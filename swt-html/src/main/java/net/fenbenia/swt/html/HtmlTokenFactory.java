package net.fenbenia.swt.html;

import org.antlr.v4.runtime.CommonTokenFactory;

/**
 * Makes the lexer's tokens with their text copied, so a token keeps its text apart from the input.
 */
public class HtmlTokenFactory extends CommonTokenFactory {

	public HtmlTokenFactory() {
		super(true);
	}
}
