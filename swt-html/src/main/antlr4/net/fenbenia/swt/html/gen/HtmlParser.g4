/*
 * HTML document: a sequence of tags and text. The rules are numbered as HtmlVisitor.ruleNames.
 */
parser grammar HtmlParser;

options { tokenVocab = HtmlLexer; }

html : ( tag | text )* EOF ;

tag
	: TAG_DOCTYPE
	| TAG_COMMENT
	| TAG_OPEN NAME attributeList WS? TAG_CLOSE
	| TAG_OPEN NAME attributeList WS? TAG_CLOSE_SLASH
	| TAG_OPEN_SLASH NAME WS? TAG_CLOSE
	;

attributeList : attribute* ;

attribute : WS NAME ( WS? ATTR_EQ WS? ATTR_VALUE )? ;

text : PCDATA+ | SPCHAR | WS | EOL ;
