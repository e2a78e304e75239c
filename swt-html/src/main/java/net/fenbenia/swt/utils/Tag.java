/*
 * Maps HTML element names to enum constants, each with a bitmask of TagAttrs flags that the is...
 * predicates test with bitwise AND. getTag turns a name into a constant, falling back to UNKNOWN.
 * A static block caches the STYLEABLE subset in declaration order once all constants exist.
 * toString, getId and value return the lowercase element name rather than the constant name.
 */
package net.fenbenia.swt.utils;

import java.util.ArrayList;

/** Html tags */
@SuppressWarnings("javadoc")
public enum Tag implements TagAttrs {

	A("a", INLINE),
	ADDRESS("address"),
	APPLET("applet"),
	AREA("area", EMPTY),
	B("b", INLINE | STYLEABLE),
	BASE("base", EMPTY),
	BASEFONT("basefont"),
	BDO("bdo"),
	BIG("big", INLINE | STYLEABLE),
	BLOCKQUOTE("blockquote", BREAKS | BLOCK | INDENT),
	BODY("body", BREAKS | BLOCK),
	BR("br", BREAKS | EMPTY),
	CAPTION("caption"),
	CENTER("center", BREAKS),
	CITE("cite"),
	CODE("code", INLINE | STYLEABLE),
	COL("col", EMPTY),
	COLGROUP("colgroup"),
	DD("dd", BREAKS | BLOCK | LISTITEM | INDENT),
	DEL("del", STYLEABLE),
	DFN("dfn"),
	DIR("dir", BREAKS | BLOCK),
	DIV("div", BREAKS | BLOCK),
	DL("dl", BREAKS | BLOCK | LIST),
	DT("dt", BREAKS | BLOCK | LISTITEM),
	EM("em", INLINE | STYLEABLE),
	FIELDSET("fieldset"),
	FONT("font"),
	FORM("form", BREAKS),
	FRAME("frame"),
	FRAMESET("frameset"),
	H1("h1", BREAKS | BLOCK | HEADER),
	H2("h2", BREAKS | BLOCK | HEADER),
	H3("h3", BREAKS | BLOCK | HEADER),
	H4("h4", BREAKS | BLOCK | HEADER),
	H5("h5", BREAKS | BLOCK | HEADER),
	H6("h6", BREAKS | BLOCK | HEADER),
	HEAD("head", BREAKS | BLOCK),
	HR("hr", BREAKS | EMPTY | SEPARATOR),
	HTML("html", BREAKS),
	I("i", INLINE | STYLEABLE),
	IFRAME("iframe"),
	IMG("img", EMPTY),
	INPUT("input", EMPTY),
	INS("ins", INLINE | STYLEABLE),
	ISINDEX("isindex", BREAKS),
	KBD("kbd"),
	LABEL("label"),
	LEGEND("legend"),
	LI("li", BREAKS | BLOCK | LISTITEM),
	LINK("link", EMPTY),
	MAP("map"),
	MENU("menu", BREAKS | BLOCK),
	META("meta", EMPTY),
	NOFRAMES("noframes", BREAKS | BLOCK),
	OBJECT("object"),
	OL("ol", BREAKS | BLOCK | LIST),
	OPTION("option"),
	P("p", BREAKS | BLOCK | COMPACT | SEPARATOR),
	PARAM("param", EMPTY),
	PRE("pre", BREAKS | BLOCK | PREFORMATTED),
	Q("q", INLINE | STYLEABLE),
	S("s", INLINE | STYLEABLE),
	SAMP("samp"),
	SCRIPT("script"),
	SELECT("select"),
	SMALL("small"),
	SPAN("span", INLINE | STYLEABLE),
	STRIKE("strike", INLINE | STYLEABLE),
	STRONG("strong", INLINE | STYLEABLE),
	STYLE("style"),
	SUB("sub", INLINE),
	SUP("sup", INLINE),
	TABLE("table", BLOCK),
	TBODY("tbody"),
	TD("td", BREAKS | BLOCK),
	TEXTAREA("textarea", PREFORMATTED),
	TFOOT("tfoot"),
	TH("th", BREAKS | BLOCK),
	TITLE("title", BREAKS | BLOCK),
	TR("tr", BLOCK),
	TT("tt", INLINE | STYLEABLE),
	U("u", INLINE | STYLEABLE),
	UL("ul", BREAKS | BLOCK | LIST),
	VAR("var"),
	XML("xml"),
	UNKNOWN("unknown");

	private final String id;
	private final int type;

	private Tag(String id) {
		// A tag declared without flags gets PLAIN, which is 0, so every flag predicate returns
		// false for it, as for CITE.
		this(id, PLAIN);
	}

	private Tag(String id, int type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public static Tag getTag(String name) {
		Tag t = UNKNOWN;
		try {
			// Lookup is case-insensitive through toUpperCase: "Br" becomes BR, while "h7" throws
			// inside valueOf and yields UNKNOWN. A null name throws from toUpperCase, which is not
			// caught.
			t = Tag.valueOf(name.toUpperCase());
		} catch (IllegalArgumentException ex) {
			// unrecognized names map to UNKNOWN
		}
		return t;
	}

	public static Tag[] getAllTags() {
		return Tag.values();
	}

	private static final Tag[] charTagArray;

	static {
		// Java runs this block after all constants are constructed, so isStyleable is valid here.
		// The array ends up holding the 14 STYLEABLE tags, from B through U.
		ArrayList<Tag> styleableEnums = new ArrayList<>();
		for (Tag t : getAllTags()) {
			if (t.isStyleable()) styleableEnums.add(t);
		}
		charTagArray = styleableEnums.toArray(new Tag[styleableEnums.size()]);
	}

	public static Tag[] getStyleableTags() {
		return charTagArray;
	}

	public boolean breaksFlow() {
		// Any nonzero bit passes. P has 0x2043, and 0x2043 & 0x01 is 1, so breaksFlow is true;
		// isBreak tests the same bit.
		return (type & BREAKS) > 0;
	}

	public boolean isBlock() {
		return (type & BLOCK) > 0;
	}

	public boolean isBreak() {
		return (type & BREAKS) > 0;
	}

	public boolean isInline() {
		return (type & INLINE) > 0;
	}

	public boolean isEmpty() {
		return (type & EMPTY) > 0;
	}

	public boolean isPreformatted() {
		return (type & PREFORMATTED) > 0;
	}

	public boolean isCompact() {
		return (type & COMPACT) > 0;
	}

	public boolean isStyleable() {
		return (type & STYLEABLE) > 0;
	}

	public boolean isHeader() {
		return (type & HEADER) > 0;
	}

	public boolean isSeparator() {
		return (type & SEPARATOR) > 0;
	}

	public boolean isList() {
		return (type & LIST) > 0;
	}

	public boolean isListItem() {
		return (type & LISTITEM) > 0;
	}

	public boolean isHtmlTag() {
		// Every other constant returns true, since the loop over values() always finds this
		// constant.
		if (XML.equals(this) || UNKNOWN.equals(this)) return false;
		for (Tag t : getAllTags()) {
			if (t.equals(this)) return true;
		}
		return false;
	}

	public String value() {
		return id;
	}

	/**
	 * Overloads rather than overrides Object.equals, comparing ids, and calls with a Tag argument
	 * resolve here. A null argument throws NullPointerException.
	 */
	public boolean equals(Tag tag) {
		return getId().equals(tag.getId());
	}

	@Override
	public String toString() {
		return id;
	}
}
