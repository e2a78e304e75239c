/*
 * Stand-in for the maker's ANTLR path-visitor runtime (net.fenbenia.antlr.runtime.xvisitor),
 * which cannot be had; written from its callers in HtmlVisitor.
 */
package net.fenbenia.antlr.runtime.xvisitor.xpath;

/**
 * The kind of node a path element names.
 */
public enum EType {
	Rule
}
