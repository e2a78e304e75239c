/*
 * Extends the SWT StyleRange with an integer style code (0 marker, 1 opening tag, 2 closing tag, 3
 * empty tag, 4 text, 5 whitespace, 6 special character, 7 end of line, 8 doctype/comment) plus the
 * tag's source text and layout attributes. define sets the code, type and attributes, splits the
 * raw tag text around its markup, then asks StyleUtil.rebuildHtmlTag to regenerate sourceContent
 * from those fields. The predicates classify a range either by its code or by looking its type up
 * in Tag. hashCode and similarTo cover the added fields, and toString and summarize render ranges
 * for inspection.
 */
package net.fenbenia.swt.html;

import java.util.LinkedHashMap;

import net.fenbenia.swt.utils.Tag;
import net.fenbenia.swt.utils.TextUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;

/**
 * Superset of the SWT {@link StyleRange StyleRange} designed to represent styling information for html
 * tags, styled plain text, spaces, and an eol. An array of TagStyleRanges constitutes the core of a renderable
 * styled html report.
 */
public class TagStyleRange extends StyleRange {

	private static final Logger logger = Logger.getLogger(TagStyleRange.class);
	private static final boolean debug = false;

	// Element types
	/**
	 * The style code of this range; see {@link #decodeStyle()}.
	 */
	public int style; // styles processed by StyledHtml
	/**
	 * The character that an image stands on in the view. A zero-width marker joins the character
	 * beside it on GTK, so the caret could not rest on the image.
	 */
	public static final String OBJECT = "\ufffc";
	/**
	 * The element type: li, a, b, h1 etc.
	 */
	public String type;
	/**
	 * Any tag attributes.
	 */
	public LinkedHashMap<String, String> attrs; // tag attributes

	// Data storage
	/**
	 * The text preceding the tag's opening '<'.
	 */
	public String tagPrefix = "";
	/**
	 * For tag codes this may hold text before the '<' and after the '>', which define moves into
	 * tagPrefix and tagSuffix.
	 */
	public String tag; // the original tag text
	/**
	 * The tag suffix.
	 */
	public String tagSuffix = "";
	/**
	 * The location flag: 0 header, 1 body, 2 trailer
	 */
	public int location = 0;

	/**
	 * Text content resulting from overall composition analysis in StyledHtml: the text is stripped of tag markup,
	 * spaces are substituted, etc.
	 */
	public String styledContent = ""; // unmarked content

	/**
	 * The source text rebuilt from this range.
	 */
	public String sourceContent = ""; // tagged content

	// Attributes
	public int alignment = SWT.LEFT;
	public int outlineStyle = 0; // 1 unordered list, 2 ordered list
	public int outlineDepth = 0; // indentation level 1 thru n
	public int outlineCount = 1; // index:1 thru n
	public Image image;
	public boolean hyperlink; // anchor style

	/**
	 * Leaves location at 0 (header) and attrs null until define is called.
	 */
	public TagStyleRange() {
		super();
	}

	/**
	 * Marks the range as body content before defining it, unlike the no-argument constructor.
	 */
	public TagStyleRange(int style, String type, LinkedHashMap<String, String> attrs, String tag) {
		this.location = 1;
		define(style, type, attrs, tag);
	}

	/**
	 * With an empty tag, ranges whose code rebuildHtmlTag ignores (0 and 4) get an empty
	 * sourceContent.
	 */
	public void define(int style, String type, LinkedHashMap<String, String> attrs) {
		define(style, type, attrs, "");
	}

	public void define(int style, String type, LinkedHashMap<String, String> attrs, String tag) {
		this.style = style;
		this.type = type;
		// A missing attribute map becomes an empty one, so attrs is never null after define and
		// rebuildHtmlTag can iterate it.
		this.attrs = (attrs != null) ? attrs : new LinkedHashMap<>();
		this.tag = (tag != null) ? tag : "";

		if (isTagStyle()) {
			// Only tag codes are split. For example, "  <b>\n" has '<' at 2 and '>' at 4, giving
			// prefix "  " and suffix "\n". A '<' at index 0 or absent leaves the prefix unchanged;
			// with no '>', c is 0 and the whole text becomes the suffix.
			int o = this.tag.indexOf('<');
			if (o > 0) tagPrefix = this.tag.substring(0, o);
			int c = this.tag.indexOf('>') + 1;
			if (c < this.tag.length()) tagSuffix = this.tag.substring(c);
		}
		// Must run after the prefix and suffix are set, since rebuildHtmlTag reads them.
		sourceContent = StyleUtil.rebuildHtmlTag(this);
	}

	/**
	 * True only for an opening/closing pair of the same type, in either direction; every other
	 * code gives false.
	 */
	public boolean complementTagOf(TagStyleRange sr) {
		switch (style) {
		case 1:
			if (sr.style == 2 && sr.type.equals(type)) return true;
			break;
		case 2:
			if (sr.style == 1 && sr.type.equals(type)) return true;
			break;
		default:
			break;
		}
		return false;
	}

	public boolean contains(int style, String type) {
		if (this.style == style && this.type.equals(type)) return true;
		return false;
	}

	public boolean containsBlockType(int style) {
		if (this.style == style && isBlockAttr()) return true;
		return false;
	}

	public boolean containsHeaderType(int style) {
		if (this.style == style && isHeader()) return true;
		return false;
	}

	public boolean isOpenStyle() {
		return this.style == 1;
	}

	public boolean isCloseStyle() {
		return this.style == 2;
	}

	public boolean isEmptyStyle() {
		return this.style == 3;
	}

	public boolean isTagStyle() {
		return this.style == 1 || this.style == 2 || this.style == 3;
	}

	public boolean isEolStyle() {
		return this.style == 7;
	}

	public boolean isWhSpaceStyle() {
		return this.style == 5;
	}

	public boolean isTextStyle() {
		return this.style == 4;
	}

	public boolean isSpCharStyle() {
		return this.style == 6;
	}

	public boolean isMarkerStyle() {
		return this.style == 0;
	}

	public boolean isCommentStyle() {
		return this.style == 8;
	}

	public boolean isContentStyle() {
		return this.isTextStyle() || isSpCharStyle();
	}

	/**
	 * The type-based predicates return false for ranges defined with a null type (text, spaces,
	 * eols, special characters, markers, doctype) and otherwise delegate to the Tag looked up from
	 * the type name.
	 */
	public boolean isListType() {
		if (type == null) return false;
		return Tag.getTag(type).isList();
	}

	public boolean isListItem() {
		if (type == null) return false;
		return Tag.getTag(type).isListItem();
	}

	public boolean isStyleable() {
		if (type == null) return false;
		return Tag.getTag(type).isStyleable();
	}

	public boolean isHeader() {
		if (type == null) return false;
		return Tag.getTag(type).isHeader();
	}

	public boolean isSeparator() {
		if (type == null) return false;
		return Tag.getTag(type).isSeparator();
	}

	public boolean isBreaksAttr() {
		if (type == null) return false;
		return Tag.getTag(type).isBreak();
	}

	public boolean isBlockAttr() {
		if (type == null) return false;
		return Tag.getTag(type).isBlock();
	}

	public boolean isInlineAttr() {
		if (type == null) return false;
		return Tag.getTag(type).isInline();
	}

	public boolean isCompactAttr() {
		if (type == null) return false;
		return Tag.getTag(type).isCompact();
	}

	/**
	 * Builds "type#id type.class" from the trimmed id and class values. For example, type p with
	 * id main and class note gives "p#main p.note"; with neither attribute it gives just "p".
	 */
	public String getCssSelector() {
		String tp = type;
		String cl = TextUtils.trimQuotes(attrs.get("class"));
		String id = TextUtils.trimQuotes(attrs.get("id"));
		return (id != null ? tp + "#" + id + " " : "") + tp + (cl != null ? "." + cl : "");
	}

	// ---- StyledRange ----

	@Override
	public int hashCode() {
		// XORs the parent hash with each added field, skipping null fields, so ranges that
		// similarTo reports as alike hash the same.
		int hash = super.hashCode();
		hash ^= style;
		if (type != null) hash ^= type.hashCode();
		if (attrs != null) hash ^= attrs.hashCode();
		if (tag != null) hash ^= tag.hashCode();
		if (sourceContent != null) hash ^= sourceContent.hashCode();
		hash ^= location;
		if (styledContent != null) hash ^= styledContent.hashCode();
		hash ^= alignment;
		hash ^= outlineStyle;
		hash ^= outlineDepth;
		hash ^= outlineCount;
		if (image != null) hash ^= image.hashCode();
		// Contributes only when hyperlink is true.
		if (hyperlink) hash ^= Boolean.hashCode(hyperlink);
		return hash;
	}

	/**
	 * Reports every range as styled, whatever its fields hold.
	 */
	public boolean isUnstyled() {
		return false;
	}

	// StyleRange
	@Override
	public boolean similarTo(StyleRange style) {
		// Checks each added field with null-safe equality before deferring to the parent
		// comparison; any range that is not a TagStyleRange is never similar.
		if (!(style instanceof TagStyleRange)) return false;
		TagStyleRange sr = (TagStyleRange) style;
		if (this.style != sr.style) return false;
		if (!compare(this.type, sr.type)) return false;
		if (!compare(this.attrs, sr.attrs)) return false;
		if (!compare(this.tag, sr.tag)) return false;
		if (this.location != sr.location) return false;
		if (!compare(this.sourceContent, sr.sourceContent)) return false;
		if (!compare(this.styledContent, sr.styledContent)) return false;
		if (this.alignment != sr.alignment) return false;
		if (this.outlineStyle != sr.outlineStyle) return false;
		if (this.outlineDepth != sr.outlineDepth) return false;
		if (this.outlineCount != sr.outlineCount) return false;
		if (!compare(this.image, sr.image)) return false;
		if (!compare(this.hyperlink, sr.hyperlink)) return false;
		return super.similarTo(style);
	}

	/**
	 * Two nulls count as equal; one null against a value does not.
	 */
	private boolean compare(Object s1, Object s2) {
		if (s1 == null && s2 != null) return false;
		else if (s1 != null && s2 == null) return false;
		else if (s1 != null && s2 != null && !s1.equals(s2)) return false;
		return true;
	}

	@Override
	public String toString() {
		// Starts with the location label and source text, then alignment, outline and flags.
		StringBuffer sb = new StringBuffer();
		sb.append("TagStyleRange {");
		switch (location) {
		case 0:
			sb.append("Header:");
			break;
		case 1:
			sb.append("Body:");
			break;
		case 2:
			sb.append("Trailer:");
			break;
		default:
			sb.append("unknown");
			break;
		}
		sb.append(sourceContent + "-");
		sb.append("align=");
		switch (alignment) {
		case SWT.LEFT:
			sb.append("left");
			break;
		case SWT.RIGHT:
			sb.append("right");
			break;
		case SWT.CENTER:
			sb.append("center");
			break;
		case SWT.FILL:
			sb.append("full");
			break;
		default:
			sb.append("unknown");
			break;
		}
		sb.append("; outline=");
		switch (outlineStyle) {
		case 1:
			sb.append("unordered list");
			break;
		case 2:
			sb.append("ordered list#" + outlineCount);
			break;
		default:
			sb.append("unknown list");
			break;
		}
		sb.append(":" + outlineDepth);
		sb.append("; image=" + (image != null));
		sb.append("; linkColor=" + hyperlink);
		// Drops the parent's text up to and including its '{' so its fields continue inside this
		// range's own brace.
		String str = super.toString();
		int index = str.indexOf('{');
		str = str.substring(index + 1);
		// The comma is added only if more than one character remains after the cut.
		if (str.length() > 1) sb.append(", ");
		sb.append(str);
		return sb.toString();
	}

	/**
	 * Produces a compact line such as "Opn@12:3; Bold Und Left " for an opening tag at start 12,
	 * length 3, bold and underlined with the default left alignment.
	 */
	public String summarize() {
		StringBuilder sb = new StringBuilder();
		sb.append(decodeStyle());
		sb.append("@" + start + ":" + length + "; ");

		// Only the exact bold, italic or bold-italic values print; any other font style prints
		// nothing.
		switch (fontStyle) {
		case SWT.BOLD:
			sb.append("Bold ");
			break;
		case SWT.ITALIC:
			sb.append("Italic ");
			break;
		case SWT.BOLD | SWT.ITALIC:
			sb.append("Bold-Italic ");
			break;
		default:
			break;
		}

		if (underline) sb.append("Und ");
		if (strikeout) sb.append("Stk ");
		// The sign of rise marks superscript (positive) or subscript (negative); zero prints
		// nothing.
		if (rise > 0) sb.append("Sup ");
		if (rise < 0) sb.append("Sub ");

		switch (alignment) {
		case SWT.LEFT:
			sb.append("Left ");
			break;
		case SWT.RIGHT:
			sb.append("Right ");
			break;
		case SWT.CENTER:
			sb.append("Center ");
			break;
		case SWT.FILL:
			sb.append("Full ");
			break;
		default:
			break;
		}

		switch (outlineStyle) {
		case 1:
			sb.append("UL#" + outlineDepth + " ");
			break;
		case 2:
			sb.append("OL#" + outlineDepth + ":" + outlineCount + " ");
			break;
		default:
			break;
		}
		if (image != null) sb.append("Image ");
		if (hyperlink) sb.append("Url ");
		if (metrics != null) sb.append(metrics.toString());
		return sb.toString();
	}

	/**
	 * Codes outside 0 to 8 decode as "Unk".
	 */
	public String decodeStyle() {
		switch (style) {
		case 0:
			return "Mrk";
		case 1:
			return "Opn";
		case 2:
			return "Cls";
		case 3:
			return "Emp";
		case 4:
			return "Txt";
		case 5:
			return "WSp";
		case 6:
			return "SCh";
		case 7:
			return "Eol";
		case 8:
			return "Cmt";
		default:
			return "Unk";
		}
	}
}
