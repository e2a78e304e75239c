/*
 * HTML tokens. The tokens block fixes the token types as HtmlVisitor.tokenNames numbers them.
 * White space inside a tag is a WS token, so a tag's text is its source text.
 */
lexer grammar HtmlLexer;

tokens {
	TAG_DOCTYPE, TAG_COMMENT, TAG_OPEN_SLASH, TAG_OPEN, SPCHAR, PCDATA, WS, EOL,
	TAG_CLOSE_SLASH, TAG_CLOSE, NAME, ATTR_EQ, ATTR_VALUE
}

TAG_COMMENT : '<!--' .*? '-->' ;
TAG_DOCTYPE : '<' [!?] ~[>]* '>' ;
TAG_OPEN_SLASH : '</' -> pushMode(TAG) ;
TAG_OPEN : '<' -> pushMode(TAG) ;
SPCHAR : '&' ( [a-zA-Z] [a-zA-Z0-9]* | '#' [0-9]+ | '#' [xX] [0-9a-fA-F]+ ) ';' ;
PCDATA : ~[<& \t\r\n]+ | '&' ;
WS : [ \t]+ ;
EOL : '\r'? '\n' | '\r' ;

mode TAG;
TAG_CLOSE_SLASH : '/>' -> popMode ;
TAG_CLOSE : '>' -> popMode ;
NAME : [a-zA-Z_:] [a-zA-Z0-9_:.\-]* ;
ATTR_EQ : '=' -> pushMode(VALUE) ;
TAG_WS : [ \t\r\n]+ -> type(WS) ;

mode VALUE;
VALUE_WS : [ \t\r\n]+ -> type(WS) ;
ATTR_VALUE : ( '"' ~["]* '"' | '\'' ~[']* '\'' | ~[ \t\r\n>"']+ ) -> popMode ;
