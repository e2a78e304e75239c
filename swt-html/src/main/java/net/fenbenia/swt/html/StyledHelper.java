package net.fenbenia.swt.html;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Stack;

import net.fenbenia.swt.StyledHtml;
import net.fenbenia.swt.action.Key;
import net.fenbenia.swt.css.CssQuery;
import net.fenbenia.swt.html.gen.HtmlLexer;
import net.fenbenia.swt.html.gen.HtmlParser;
import net.fenbenia.swt.html.gen.HtmlVisitor;
import net.fenbenia.swt.util.IResourceManager;
import net.fenbenia.swt.util.ResourceMgrFactory;
import net.fenbenia.swt.utils.SpCharConversion;
import net.fenbenia.swt.utils.Tag;
import net.fenbenia.swt.utils.TextUtils;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Bridges the parsed HTML and the StyledHtml pane. It parses source into TagStyleRanges and
 * rebuilds source from them, applies CSS and list bullets, and keeps caret moves and deletions
 * from splitting tags.
 */
public class StyledHelper {

	private StyledHtml pane;
	private HtmlParser parser;
	private HtmlVisitor visitor;

	private Stack<OutlineLevel> outlineLevels = new Stack<OutlineLevel>();
	private Stack<TagStyleRange> tagLevels = new Stack<TagStyleRange>();
	private String htmlHeader;
	private String htmlTrailer;
	private int charWidth = -1;
	private int charHeight = -1;

	private CssQuery cq;
	private IResourceManager resMgr;

	public StyledHelper(StyledHtml pane) {
		this.pane = pane;
		resMgr = ResourceMgrFactory.getResourceManager();
		initCssQueryEngine();
	}

	public void initCssQueryEngine() {
		cq = new CssQuery();
		cq.setResourceManager(resMgr);
		cq.setBaseURL(getClass().getClassLoader().getResource("icons/.."));
	}

	// ===================================================================================================================
	// Management routines...

	public String genDefaultHtmlDocument() {
		return "<html>" + StyledHtml.eol //
				+ "<head></head>" + StyledHtml.eol //
				+ "<body>" + StyledHtml.eol //
				+ "</body>" + StyledHtml.eol //
				+ "</html>";
	}

	/**
	 * Retrieves and saves the complete set of style ranges presented in the parse tree.
	 * 
	 * @param s - the text to be parsed
	 * @return true if parsed; false if an unrecoverable parse error occurred
	 */
	public boolean setText(String s) {
		boolean result = false;

		// Clearing these makes the header and trailer rebuild for the new document.
		htmlHeader = "";
		htmlTrailer = "";

		ANTLRInputStream input = new ANTLRInputStream(s);
		HtmlLexer lexer = new HtmlLexer(input);
		lexer.setTokenFactory(new HtmlTokenFactory());
		CommonTokenStream tokens = new CommonTokenStream(lexer);

		parser = new HtmlParser(tokens);

		try {
			ParseTree tree = parser.html();
			visitor = new HtmlVisitor(tree);
			visitor.setStyledHtml(pane);
			visitor.findAll();

			processCss();
			result = true;

		} catch (RecognitionException | IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// ===================================================================================================================
	// Css...

	public boolean processCss() throws IOException {
		// Returns true or throws; no path returns false.
		boolean result = true;
		for (String sheet : visitor.getStyleSheets()) {
			processCss(sheet);
		}
		// the document's own <style> blocks
		cq.parse(visitor.getDocStyle());
		return result;
	}

	public void processCss(String sheet) throws IOException {
		try {
			// The classpath is tried first, then the name as a file path. Any failure is reported
			// as an IOException naming the sheet.
			InputStream stream = getClass().getClassLoader().getResourceAsStream(sheet);
			if (stream == null) {
				stream = new FileInputStream(sheet);
			}
			if (stream != null) {
				try (InputStreamReader reader = new InputStreamReader(stream)) {
					processCss(reader);
				}
			}
		} catch (Exception e) {
			throw new IOException("Failed to load external style sheet from: " + sheet);
		}
	}

	public void processCss(InputStreamReader reader) throws IOException {
		try {
			cq.parse(reader);
		} catch (Exception e) {
			throw new IOException("Failed to load external style sheet from reader", e);
		}
	}

	// ===================================================================================================================
	// Presentations...

	/**
	 * Rebuilds the Html output string - performs the "source view" function of the styled text
	 */
	public String retrieveHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlHeader());

		StyleRange[] ranges = pane.getStyleRanges(true);

		int pos = 0;
		for (int idx = 0; idx < ranges.length; idx++) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];

			if (sr.start > pos) { // some characters not mapped by the visitor (e.g. lone ?)
				// getText's end offset is inclusive, hence start - 1. This copies pane characters
				// that no range covers.
				sb.append(pane.getText(pos, sr.start - 1));
				pos = sr.start;
			}

			if (sr.isOpenStyle()) {
				sb.append(sr.sourceContent);
				pos = sr.start + sr.length;

			} else if (sr.isCloseStyle()) {
				sb.append(sr.sourceContent);
				pos = sr.start + sr.length;

			} else if (sr.isEmptyStyle()) {
				sb.append(sr.sourceContent);
				pos = sr.start + sr.length;

			} else if (sr.isSpCharStyle()) {
				sb.append(sr.sourceContent);
				pos = sr.start + sr.length;

			} else if (sr.isTextStyle()) {
				sb.append(sr.sourceContent);
				if (sr.length > 0) {
					// Text ranges emit their source prefix followed by the current pane text, so
					// edits made in the view reach the output.
					sb.append(pane.getText(sr.start, sr.start + sr.length - 1));
				}
				pos = sr.start + sr.length;

			} else if (sr.isEolStyle()) {
				// Eol ranges emit their source and step over the pane characters under them (a
				// line break inside pre), so the gap check does not copy those a second time.
				sb.append(sr.sourceContent);
				pos = sr.start + sr.length;

			} else if (sr.isWhSpaceStyle()) {
				sb.append(sr.sourceContent);
				pos = sr.start + sr.length;

			} else if (sr.isMarkerStyle()) {
				// Marker ranges emit nothing to the source.
				pos = sr.start + sr.length;

			} else if (sr.isCommentStyle()) {
				sb.append(sr.sourceContent);
			}
		}

		// Pane text after the last range is copied before the trailer.
		if (pos < pane.getCharCount()) {
			sb.append(pane.getText(pos, pane.getCharCount() - 1));
		}
		sb.append(getHtmlTrailer());
		return sb.toString();
	}

	public String getInitialText() {
		return visitor.getContent();
	}

	public StyleRange[] getInitialStyleRanges() {
		return visitor.getRanges();
	}

	public String getHtmlHeader() {
		// Built lazily from location 0 ranges and cached until setText resets it. setText must
		// have run first, since the field starts null. An empty result is rebuilt on every call,
		// and for non-HTML content the stored value is returned unchanged.
		if (pane.isHtmlContent() && htmlHeader.length() == 0) {
			StringBuilder sb = new StringBuilder();
			for (TagStyleRange sr : visitor.getHtmlList()) {
				if (sr.location == 0) {
					if (sr.isTextStyle()) {
						sb.append(sr.styledContent);
					} else {
						sb.append(sr.sourceContent);
					}
				}
			}
			htmlHeader = sb.toString();
		}
		return htmlHeader;
	}

	public String getHtmlTrailer() {
		// Same scheme as the header, built from location 2 ranges.
		if (pane.isHtmlContent() && htmlTrailer.length() == 0) {
			StringBuilder sb = new StringBuilder();
			for (TagStyleRange sr : visitor.getHtmlList()) {
				if (sr.location == 2) {
					if (sr.isTextStyle()) {
						sb.append(sr.styledContent);
					} else {
						sb.append(sr.sourceContent);
					}
				}
			}
			htmlTrailer = sb.toString();
		}
		return htmlTrailer;
	}

	public void tidyPresentation() {
		StyleRange[] ranges = pane.getStyleRanges(true);
		for (int idx = 0; idx < ranges.length; idx++) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.isOpenStyle() && sr.isListType()) { // nested lists
				outlineLevels.push(new OutlineLevel(sr.type, 0));

			} else if (sr.isCloseStyle() && sr.isListType()) { // nested lists
				outlineLevels.pop();

			} else if (sr.isOpenStyle() && sr.isListItem()) {
				// Every list item must follow an open ol or ul range; with no list open, peek
				// throws on the empty stack.
				outlineLevels.peek().count++;
				// Depth is the number of open lists plus one. A top-level item gets depth 2, and
				// with an average char width of 7 its bullet area is 2 * 4 * 7 = 56 pixels wide.
				sr.outlineDepth = outlineLevels.size() + 1; // assumes baseline of 0, =1
				sr.outlineCount = outlineLevels.peek().count;
				sr.outlineStyle = outlineLevels.peek().type.equals(Tag.UL.value()) ? ST.BULLET_DOT
						: ST.BULLET_TEXT;

				sr.metrics = new GlyphMetrics(0, 0, sr.outlineDepth * 4 * typicalCharWidth());

				// The bullet goes on the line holding the end of the li open range.
				int line = pane.getLineAtOffset(sr.start + sr.length);

				Bullet bullet = new Bullet(sr.outlineStyle, sr);
				if (sr.outlineStyle == ST.BULLET_TEXT) {
					// Ordered items are labelled "1.", "2." and so on from the per-list count. A
					// nested list restarts at 1 because it pushes its own counter.
					bullet.text = String.valueOf(sr.outlineCount) + ".";
				} else {
					sr.metrics.ascent = 10;
				}

				pane.setLineBullet(line, 1, null); // trigger update of display line bullets
				pane.setLineBullet(line, 1, bullet);
			}
		}
	}

	/**
	 * Performs a complete visual scan to repair the styles after a block delete op Depends on
	 * initial parse run having correctly set all initial attributes for this to work properly.
	 */
	public void repairStyleRanges(StyledHtml pane) {
		StyleRange[] ranges = pane.getStyleRanges(true);
		TagStyleRange lastSR = null;
		int offset = 0;

		for (int idx = 0; idx < ranges.length; idx++) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];

			// The first range is seeded from the body selector and resets the tag stack. Every
			// later range inherits the previous range's look before its own tag adjusts it.
			if (lastSR == null) {
				initAttributes(pane, sr);
			} else {
				copyAttributes(sr, lastSR);
			}

			assertHtmlAttributes(pane, sr);

			// Starts are rebuilt as a running sum of lengths, so the ranges become contiguous from
			// 0. Lengths 3, 5 and 2 give starts 0, 3 and 8.
			sr.start = offset; // ensure indidvidual style ranges are consistent with full doc
			offset += sr.length;

			if (sr.contains(3, Tag.IMG.value())) {
				addImageToStyle(sr, new AttributeList(sr.attrs));
			}

			lastSR = sr;
		}
		pane.setStyleRanges(ranges);
		pane.redraw();
	}

	private void initAttributes(StyledHtml control, TagStyleRange sr) {
		String selector = Tag.BODY.value();
		Font font = control.getFont();

		sr.font = cq.font(selector, font);
		sr.foreground = cq.foregroundColor(selector);
		sr.background = cq.backgroundColor(selector);

		tagLevels.clear();
		tagLevels.push(sr);
	}

	public TagStyleRange copyAttributes(TagStyleRange toSR, TagStyleRange fromSR) {
		toSR.fontStyle = fromSR.fontStyle;
		toSR.strikeout = fromSR.strikeout;
		toSR.underline = fromSR.underline;
		toSR.rise = fromSR.rise;
		toSR.foreground = fromSR.foreground;
		toSR.background = fromSR.background;
		toSR.font = fromSR.font;
		toSR.hyperlink = fromSR.hyperlink;
		return toSR;
	}

	public TagStyleRange assertHtmlAttributes(StyledHtml control, TagStyleRange sr) {
		switch (sr.style) {
			case 1: // open tag; typically occur in pairs when viewing plain html
				String selector = sr.getCssSelector();
				sr.font = cq.font(selector, sr.font);
				sr.foreground = cq.foregroundColor(selector, sr.foreground);
				sr.background = cq.backgroundColor(selector, sr.background);

				if (sr.type.equals(Tag.B.value())) {
					sr.fontStyle |= SWT.BOLD;
					sr.font = resMgr.getFont(sr.font, sr.fontStyle);
				} else if (sr.type.equals(Tag.I.value())) {
					sr.fontStyle |= SWT.ITALIC;
					sr.font = resMgr.getFont(sr.font, sr.fontStyle);
				} else if (sr.type.equals(Tag.U.value())) {
					sr.underline = true;
				} else if (sr.type.equals(Tag.STRIKE.value())) {
					sr.strikeout = true;
				} else if (sr.type.equals(Tag.SUP.value())) {
					sr.rise = determineFontRise(control, sr);
				} else if (sr.type.equals(Tag.SUB.value())) {
					sr.rise = determineFontRise(control, sr) * -1;
				} else if (sr.type.equals(Tag.A.value())) {
					sr.hyperlink = true;

				} else if (sr.attrs.containsKey(Key.ALIGN)) {
					String align = sr.attrs.get(Key.ALIGN);
					TagStyleRange srEnd = findBlockEnd(control, sr);
					assertAlignment(sr, srEnd, align);

				} else if (sr.alignment != SWT.LEFT) { // force to "left"
					sr.alignment = SWT.LEFT;
					TagStyleRange srEnd = findBlockEnd(control, sr);
					assertAlignment(sr, srEnd, Key.LEFT.toLowerCase());
				}

				tagLevels.push(sr);
				break;

			case 2: // close tag
				// Pop then peek restores the look of the enclosing open tag. The body range pushed
				// by initAttributes stays at the bottom, so balanced tags never empty the stack.
				tagLevels.pop();
				TagStyleRange sp = tagLevels.peek();

				sr.font = sp.font;
				sr.foreground = sp.foreground;
				sr.background = sp.background;

				if (sr.type.equals(Tag.B.value())) {
					sr.fontStyle &= ~SWT.BOLD;
					sr.font = resMgr.getFont(sr.font, sr.fontStyle);
				} else if (sr.type.equals(Tag.I.value())) {
					sr.fontStyle &= ~SWT.ITALIC;
					sr.font = resMgr.getFont(sr.font, sr.fontStyle);
				} else if (sr.type.equals(Tag.U.value())) {
					sr.underline = false;
				} else if (sr.type.startsWith(Tag.STRIKE.value())) {
					sr.strikeout = false;
				} else if (sr.type.equals(Tag.SUP.value())) {
					sr.rise = 0;
				} else if (sr.type.equals(Tag.SUB.value())) {
					sr.rise = 0;
				} else if (sr.type.equals(Tag.A.value())) {
					sr.hyperlink = false;
				}
				break;

			default:
				break;
		}
		return sr;
	}

	private void assertAlignment(TagStyleRange srBeg, TagStyleRange srEnd, String alignment) {
		// Lines run from the one holding the end of the open tag to the one holding the start of
		// the close tag, inclusive. An open tag ending on line 2 and a close tag on line 4 give
		// lnCnt 3. A block with no close tag (srEnd null) runs to the last line.
		int lnBeg = pane.getLineAtOffset(srBeg.start + srBeg.length);
		int lnEnd = srEnd != null ? pane.getLineAtOffset(srEnd.start) : pane.getLineCount() - 1;
		int lnCnt = lnEnd - lnBeg + 1;
		String align = TextUtils.trimQuotes(alignment);
		if (align.equals(Key.LEFT.toLowerCase())) {
			pane.setLineAlignment(lnBeg, lnCnt, SWT.LEFT);
			pane.setLineJustify(lnBeg, lnCnt, false);
		} else if (align.equals(Key.CENTER.toLowerCase())) {
			pane.setLineAlignment(lnBeg, lnCnt, SWT.CENTER);
			pane.setLineJustify(lnBeg, lnCnt, false);
		} else if (align.equals(Key.RIGHT.toLowerCase())) {
			pane.setLineAlignment(lnBeg, lnCnt, SWT.RIGHT);
			pane.setLineJustify(lnBeg, lnCnt, false);
		} else if (align.equals(Key.JUSTIFY.toLowerCase())) {
			// Justify is left alignment plus justification. Unrecognised values leave the lines
			// unchanged.
			pane.setLineAlignment(lnBeg, lnCnt, SWT.LEFT);
			pane.setLineJustify(lnBeg, lnCnt, true);
		}
	}

	private int determineFontRise(StyledText control, StyleRange sr) {
		Font font = (sr.font == null) ? control.getFont() : sr.font;
		// Rise is half the font's point height: a 10-point font rises 5 for sup and drops 5 for
		// sub.
		return font.getFontData()[0].getHeight() / 2;
	}

	public TagStyleRange makeTag(int style, String type, String postfixStyledContent) {
		return makeTag(style, type, null, postfixStyledContent, null, null);
	}

	public TagStyleRange makeTag(int style, String type, String prefixStyledContent,
			String postfixStyledContent, String prefixSrcContent, String postfixSrcContent) {

		StringBuilder tag = new StringBuilder();
		if (prefixSrcContent != null) {
			tag.append(prefixSrcContent);
		}
		switch (style) {
			case 1:
				tag.append("<" + type + ">");
				break;
			case 2:
				tag.append("</" + type + ">");
				break;
			case 3:
				tag.append("<" + type + " />");
				break;
			default:
				break;
		}
		if (postfixSrcContent != null) {
			tag.append(postfixSrcContent);
		}

		TagStyleRange sr = new TagStyleRange(style, type, null, tag.toString());
		sr.styledContent = prefixStyledContent != null ? prefixStyledContent : "";
		// The zero-width placeholder gives every tag at least one character in the view, and the
		// length counts it. For makeTag(1, "b", "x") the source is "<b>", the styled content is
		// the placeholder plus "x", and the length is 2.
		sr.styledContent += SpCharConversion.getUnicode("&#8204;"); // non printing char, allows pos placement
		sr.styledContent += postfixStyledContent != null ? postfixStyledContent : "";
		sr.length = sr.styledContent.length();

		return sr;
	}

	public int typicalCharWidth() {
		// Measured once on first use and cached; later font changes are not picked up.
		if (charWidth == -1) {
			GC gc = new GC(pane);
			FontMetrics metrics = gc.getFontMetrics();
			charWidth = metrics.getAverageCharWidth();
			gc.dispose();
		}
		return charWidth;
	}

	public int typicalCharHeight() {
		if (charHeight == -1) {
			GC gc = new GC(pane);
			FontMetrics metrics = gc.getFontMetrics();
			charHeight = metrics.getAscent();
			gc.dispose();
		}
		return charHeight;
	}

	// ===================================================================================================================
	// Helpers: char style styles....

	public String getTagType(String key) {
		// Returns null for keys not listed.
		String s = null;
		if (key.equals(Key.BOLD)) {
			s = Tag.B.value();
		} else if (key.equals(Key.ITALIC)) {
			s = Tag.I.value();
		} else if (key.equals(Key.UNDERLINE)) {
			s = Tag.U.value();
		} else if (key.equals(Key.STRIKE)) {
			s = Tag.STRIKE.value();
		} else if (key.equals(Key.SUP)) {
			s = Tag.SUP.value();
		} else if (key.equals(Key.SUB)) {
			s = Tag.SUB.value();
		} else if (key.equals(Key.ORDERED)) {
			s = Tag.OL.value();
		} else if (key.equals(Key.UNORDERED)) {
			s = Tag.UL.value();
		} else if (key.equals(Key.URL)) {
			s = Tag.A.value();
		} else if (key.equals(Key.CODE)) {
			s = Tag.CODE.value();
		} else if (key.equals(Key.PREFORMAT)) {
			s = Tag.PRE.value();
		}
		return s;
	}

	public boolean containsStyle(StyledHtml pane, String key, int beg, int len) {
		for (StyleRange sr : pane.getStyleRanges(beg, len)) {
			if (containsStyle(key, sr))
				return true;
		}
		return false;
	}

	/**
	 * Check if this style range includes the style named by the key.
	 * 
	 * @param key style name: Bold, Italic, Underline, StrikeOut, SuperScript or SubScript
	 * @param sr the style range to check
	 * @return true if the style range carries the named style
	 */
	public boolean containsStyle(String key, StyleRange sr) {
		// Superscript and subscript are recognised only by the sign of rise.
		if (key.equals(Key.BOLD)) {
			if ((sr.fontStyle & SWT.BOLD) == SWT.BOLD)
				return true;
		} else if (key.equals(Key.ITALIC)) {
			if ((sr.fontStyle & SWT.ITALIC) == SWT.ITALIC)
				return true;
		} else if (key.equals(Key.UNDERLINE)) {
			if (sr.underline)
				return true;
		} else if (key.equals(Key.STRIKE)) {
			if (sr.strikeout)
				return true;
		} else if (key.equals(Key.SUP)) {
			if (sr.rise > 0)
				return true;
		} else if (key.equals(Key.SUB)) {
			if (sr.rise < 0)
				return true;
		}
		return false;
	}

	public boolean inImage(StyledHtml pane) {
		TagStyleRange sr = (TagStyleRange) pane.getStyleRangeAtOffset(pane.getCaretOffset());
		if (sr.contains(3, Tag.IMG.value()))
			return true;
		return false;
	}

	public void addImageToStyle(TagStyleRange sr, AttributeList attrList) {
		// the image loaded before is replaced; the shared system icon stays
		if (sr.image != null && sr.image != pane.getDisplay().getSystemImage(SWT.ICON_ERROR)) {
			sr.image.dispose();
		}
		try {
			sr.image = new Image(pane.getDisplay(), attrList.get(Key.SRC).value);

			if (sr.image != null) {
				Rectangle rect = sr.image.getBounds();
				Point scale = getImageScale(attrList, rect);
				Image unscaled = sr.image;
				sr.image =
						new Image(pane.getDisplay(), unscaled.getImageData().scaledTo(scale.x, scale.y));
				unscaled.dispose();
			}
		} catch (Exception e) {
			// ignore - set to std failed icon below
		} finally {
			// Any load failure falls back to the system error icon, so the metrics below always
			// have an image.
			if (sr.image == null) {
				sr.image = pane.getDisplay().getSystemImage(SWT.ICON_ERROR);
			}
		}
		Rectangle rect = sr.image.getBounds();
		AttributeList.Attribute attr = attrList.get(Key.ALIGN);
		if (attr != null) {
			String align = attr.value; // pre-trimmmed
			if (align.equals(Key.TOP.toLowerCase())) {
				// Top places the whole image below the baseline.
				sr.metrics = new GlyphMetrics(0, rect.height, rect.width);

			} else if (align.equals(Key.MIDDLE.toLowerCase())) {
				int offset = typicalCharHeight() / 2; // snap to typical descent
				// Middle splits the image around the text: height 20 with a typical ascent of 12
				// gives offset 6, ascent 16 and descent 4.
				sr.metrics =
						new GlyphMetrics(rect.height / 2 + offset, rect.height / 2 - offset, rect.width);

			} else { // align == "Bottom" - the default
				sr.metrics = new GlyphMetrics(rect.height, 0, rect.width);
			}
		} else { // no align attribute: default when this attribute is omitted is "bottom"
			sr.metrics = new GlyphMetrics(rect.height, 0, rect.width);
		}
	}

	private Point getImageScale(AttributeList attrList, Rectangle rect) {
		Point p = new Point(rect.width, rect.height);

		AttributeList.Attribute a = attrList.get("width");
		if (a != null) {
			if (a.qualifier.equals("%")) {
				// Percent sizes scale the natural size: width 200 at "50%" gives 100. A
				// non-numeric value throws, and addImageToStyle then keeps the unscaled image.
				p.x = p.x * Integer.valueOf(a.value) / 100;
			} else {
				p.x = Integer.valueOf(a.value);
			}
		}

		a = attrList.get("height");
		if (a != null) {
			if (a.qualifier.equals("%")) {
				p.y = p.y * Integer.valueOf(a.value) / 100;
			} else {
				p.y = Integer.valueOf(a.value);
			}
		}
		return p;
	}

	// ===================================================================================================================
	// Helpers: caret position base styles...

	/**
	 * Checks if the caret location is inside a url section.
	 */
	public boolean inUrl(StyledHtml pane) {
		return inUrl(pane, pane.getCaretOffset());
	}

	public boolean inUrl(StyledHtml pane, int offset) {
		StyleRange[] ranges = pane.getStyleRanges(0, offset);
		int idx = ranges.length - 1;
		// Scans back from the offset. The nearest a open tag means inside; the nearest a close tag
		// means outside.
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.contains(1, Tag.A.value())) {
				return true;
			} else if (sr.contains(2, Tag.A.value())) {
				return false;
			}
			idx--;
		}
		return false;
	}

	/**
	 * Checks if the selection start is inside a url section, or a url section starts within the
	 * selection. If so, changes caret to point to url section start.
	 */
	public boolean findUrl(StyledHtml pane, Point selection) {
		// Uses the pane's current selection, where x is the start and y the length.
		Point p = pane.getSelectionRange();
		TagStyleRange sr = (TagStyleRange) pane.getStyleRangeAtOffset(p.x);
		if (sr.hyperlink) {
			pane.setCaretOffset(p.x);
			toUrlStart(pane);
			return true;
		}

		// test for nearby url - within selection
		StyleRange[] ranges = pane.getStyleRanges(p.x, p.y, true);
		int idx = 0;
		while (idx < ranges.length) {
			sr = (TagStyleRange) ranges[idx];
			if (sr.contains(1, Tag.A.value())) {
				pane.setCaretOffset(sr.start); // pos on first consecutive URL
				return true;

			} else if (sr.isBreaksAttr() || sr.isListItem()) {
				if (idx > 0) {
					sr = (TagStyleRange) ranges[idx - 1];
					pane.setSelection(p.x, sr.start + sr.length);
				} else {
					pane.setSelection(p.x, 0);
				}
				break;
			}
			idx++;
		}

		return false;
	}

	public void toUrlStart(StyledHtml pane) {
		// The + 1 includes the range at the caret.
		StyleRange[] ranges = pane.getStyleRanges(0, pane.getCaretOffset() + 1);
		int idx = ranges.length - 1;
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.contains(1, Tag.A.value())) {
				pane.setCaretOffset(sr.start);
				break;
			}
			idx--;
		}
	}

	public String getUrlHref(StyledHtml pane) {
		StyleRange[] ranges = pane.getStyleRanges(0, pane.getCaretOffset() + 1);
		int idx = ranges.length - 1;
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.contains(1, Tag.A.value())) {
				return TextUtils.trimQuotes(sr.attrs.get("href"));
			}
			idx--;
		}
		return null;
	}

	public boolean inPara(StyledHtml pane) {
		int idx = inPara(pane, pane.getCaretOffset());
		// Only negative results count as outside.
		if (idx < 0)
			return false;
		return true;
	}

	/**
	 * Checks if current location is within a paragraph block
	 * 
	 * @return styleRange index if in a <p>
	 */
	public int inPara(StyledHtml pane, int offset) {
		StyleRange[] ranges = pane.getStyleRanges(0, offset);
		int idx = ranges.length - 1;
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.contains(1, Tag.P.value())) {
				return idx;
			} else if (sr.contains(2, Tag.P.value())) {
				// Returns the index of the nearest p open tag, the negated index when a p close
				// tag comes first, and Integer.MIN_VALUE when neither exists.
				return -1 * idx;
			}
			idx--;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Checks if current location is inside a block level element.
	 */
	public boolean inBlock(StyledHtml pane) {
		StyleRange[] ranges = pane.getStyleRanges(0, pane.getCaretOffset());
		int idx = ranges.length - 1;
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.containsBlockType(1)) {
				return true;
			} else if (sr.containsBlockType(2)) {
				return false;
			}
			idx--;
		}
		return false;
	}

	public int inHeader(StyledHtml pane) {
		return inHeader(pane, pane.getCaretOffset());
	}

	/**
	 * Checks if current location is inside a H1-H6 section
	 * 
	 * @return the header number if mid-header, 0 if not
	 */
	public int inHeader(StyledHtml pane, int offset) {
		// Returns 1 to 6 for the nearest open header, and 0 when a header close or nothing comes
		// first.
		StyleRange[] ranges = pane.getStyleRanges(0, offset);
		int idx = ranges.length - 1;
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.containsHeaderType(1)) {
				if (sr.contains(1, Tag.H1.value())) {
					return 1;
				} else if (sr.contains(1, Tag.H2.value())) {
					return 2;
				} else if (sr.contains(1, Tag.H3.value())) {
					return 3;
				} else if (sr.contains(1, Tag.H4.value())) {
					return 4;
				} else if (sr.contains(1, Tag.H5.value())) {
					return 5;
				} else if (sr.contains(1, Tag.H6.value())) {
					return 6;
				}
			} else if (sr.containsHeaderType(2)) {
				return 0;
			}
			idx--;
		}
		return 0;
	}

	// ===================================================================================================================
	// Helpers: paragraph and block positon styles...

	public void changeStyleAlignment(TagStyleRange sr, String alignment) {
		// Left is stored as no attribute. Other values are saved lowercased and quoted, so
		// "Center" becomes "\"center\"", the form assertAlignment matches after trimQuotes. The
		// map is copied first: the pane shares one map among alike ranges (other paragraphs).
		sr.attrs = new LinkedHashMap<>(sr.attrs);
		if (alignment.equals(Key.LEFT)) {
			sr.attrs.remove(Key.ALIGN);
			sr.alignment = 0;
		} else {
			sr.attrs.put(Key.ALIGN, "\"" + alignment.toLowerCase() + "\"");
		}
	}

	public TagStyleRange findBlockBeg(StyledHtml pane) {
		StyleRange[] ranges = pane.getStyleRanges(0, pane.getCaretOffset());
		int idx = ranges.length - 1;
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			// Unlike inBlock, this does not stop at close tags. Returns null when no block opens
			// before the caret.
			if (sr.containsBlockType(1)) {
				return sr;
			}
			idx--;
		}
		return null;
	}

	public TagStyleRange findBlockEnd(StyledHtml styledHtml, TagStyleRange srBeg) {
		int offset = srBeg.start;
		int len = pane.getCharCount() - offset;
		// The search starts at srBeg and returns the first close tag of the same type, or null.
		StyleRange[] ranges = pane.getStyleRanges(offset, len);
		int idx = 0;
		while (idx < ranges.length) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			if (sr.contains(2, srBeg.type)) {
				return sr;
			}
			idx++;
		}
		return null;
	}

	/**
	 * Checks if current location is inside a list section (li).
	 * 
	 * @return true if in a list
	 */
	public boolean inList(StyledHtml pane) {
		StyleRange[] ranges = pane.getStyleRanges(0, pane.getCaretOffset());
		int idx = ranges.length - 1;
		while (idx >= 0) {
			TagStyleRange sr = (TagStyleRange) ranges[idx];
			// Only list open and close ranges decide; list items are ignored.
			if (sr.isListType()) {
				if (sr.style == 1) {
					return true;
				} else if (sr.style == 2) {
					return false;
				}
			}
			idx--;
		}
		return false;
	}

	/**
	 * Draws a two-tone rectangular outline for a horizontal rule.
	 */
	public void drawHRule(GC gc, int x, int y, int w, int h, Color topLeft, Color bottomRight) {
		// Bottom and right edges are drawn first at full length, while top and left stop a pixel
		// short. The top-right and bottom-left corners therefore keep the bottomRight colour.
		gc.setForeground(bottomRight);
		gc.drawLine(x + w, y, x + w, y + h);
		gc.drawLine(x, y + h, x + w, y + h);

		gc.setForeground(topLeft);
		gc.drawLine(x, y, x + w - 1, y);
		gc.drawLine(x, y, x, y + h - 1);
	}

	// ===================================================================================================================
	// Helpers: keyboard behaviors...

	/** Clean caret movement on SWT.Home. */
	public void processHomeKey(StyledHtml pane, VerifyEvent event) {
		// The caret is kept between offset 1 and charCount - 1. A move landing on 0 is nudged
		// forward, then an invalid spot is walked forward to the next valid one.
		if (pane.getCaretOffset() > 1) {
			if (event.stateMask == (SWT.SHIFT | SWT.CONTROL)) {
				pane.invokeAction(ST.SELECT_TEXT_START);
				if (pane.getCaretOffset() == 0) {
					stepCaret(pane, 1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, true);
				}
			} else if (event.stateMask == (SWT.SHIFT)) {
				pane.invokeAction(ST.SELECT_LINE_START);
				if (pane.getCaretOffset() == 0) {
					stepCaret(pane, 1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, true);
				}
			} else if (event.stateMask == (SWT.CONTROL)) {
				pane.invokeAction(ST.TEXT_START);
				if (pane.getCaretOffset() == 0) {
					stepCaret(pane, 1, false);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, false);
				}
			} else {
				pane.invokeAction(ST.LINE_START);
				if (pane.getCaretOffset() == 0) {
					stepCaret(pane, 1, false);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, false);
				}
			}
		}
		// The key is always consumed, whether or not the caret moved.
		event.doit = false;
	}

	/** Clean caret movement on SWT.End. */
	public void processEndKey(StyledHtml pane, VerifyEvent event) {
		// Mirror of Home: a landing on charCount is stepped back one, and an invalid spot is
		// walked backward.
		if (pane.getCaretOffset() < pane.getCharCount() - 1) {
			if (event.stateMask == (SWT.SHIFT | SWT.CONTROL)) {
				pane.invokeAction(ST.SELECT_TEXT_END);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					stepCaret(pane, -1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, true);
				}
			} else if (event.stateMask == (SWT.SHIFT)) {
				pane.invokeAction(ST.SELECT_LINE_END);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					stepCaret(pane, -1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, true);
				}
			} else if (event.stateMask == (SWT.CONTROL)) {
				pane.invokeAction(ST.TEXT_END);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					stepCaret(pane, -1, false);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, false);
				}
			} else {
				pane.invokeAction(ST.LINE_END);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					stepCaret(pane, -1, false);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, false);
				}
			}
		}
		event.doit = false;
	}

	/** Clean caret movement on SWT.ArrowLeft (including with ctrl). */
	public void processArrowLeftKey(StyledHtml pane, VerifyEvent event) {
		if (pane.getCaretOffset() > 1) {
			if (event.stateMask == (SWT.SHIFT | SWT.CONTROL)) {
				pane.invokeAction(ST.SELECT_WORD_PREVIOUS);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, true);
				}
			} else if (event.stateMask == (SWT.SHIFT)) {
				pane.invokeAction(ST.SELECT_COLUMN_PREVIOUS);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, true);
				}
			} else if (event.stateMask == (SWT.CONTROL)) {
				pane.invokeAction(ST.WORD_PREVIOUS);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, false);
				}
			} else {
				pane.invokeAction(ST.COLUMN_PREVIOUS);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, false);
				}
			}
		}
		event.doit = false;
	}

	/** Clean caret movement on SWT.ArrowRight (including with ctrl). */
	public void processArrowRightKey(StyledHtml pane, VerifyEvent event) {
		if (pane.getCaretOffset() < pane.getCharCount() - 1) {
			if (event.stateMask == (SWT.SHIFT | SWT.CONTROL)) {
				pane.invokeAction(ST.SELECT_WORD_NEXT);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, true);
				}
			} else if (event.stateMask == (SWT.SHIFT)) {
				stepCaret(pane, 1, true);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, true);
				}
			} else if (event.stateMask == (SWT.CONTROL)) {
				pane.invokeAction(ST.WORD_NEXT);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, false);
				}
			} else {
				stepCaret(pane, 1, false);
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, false);
				}
			}
		}
		event.doit = false;
	}

	/** Clean caret movement on SWT.ArrowUp (including with shift). */
	public void processArrowUpKey(StyledHtml pane, VerifyEvent event) {
		if (pane.getCaretOffset() > 1) {
			if (event.stateMask == (SWT.SHIFT)) {
				pane.invokeAction(ST.SELECT_LINE_UP);
				if (pane.getCaretOffset() == 0) {
					stepCaret(pane, 1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, true);
				}
			} else {
				// Non-shift moves clamp the result to offset 1, just as the shift variant does
				// with a column step.
				if (pane.getCaretOffset() == pane.getCharCount() - 1) {
					pane.setCaretOffset(pane.getCharCount());
				}
				pane.invokeAction(ST.LINE_UP);
				if (pane.getCaretOffset() == 0) {
					pane.setCaretOffset(1);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, false);
				}
			}
		}
		event.doit = false;
	}

	/** Clean caret movement on SWT.ArrowDown (including with shift). */
	public void processArrowDownKey(StyledHtml pane, VerifyEvent event) {
		if (pane.getCaretOffset() < pane.getCharCount() - 1) {
			if (event.stateMask == (SWT.SHIFT)) {
				pane.invokeAction(ST.SELECT_LINE_DOWN);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					stepCaret(pane, -1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, true);
				}
			} else {
				if (pane.getCaretOffset() == 1) {
					pane.setCaretOffset(0);
				}
				pane.invokeAction(ST.LINE_DOWN);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					pane.setCaretOffset(pane.getCharCount() - 1);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, false);
				}
			}
		}
		event.doit = false;
	}

	/** Clean caret movement on SWT.PageUp (including with shift). */
	public void processPageUpKey(StyledHtml pane, VerifyEvent event) {
		// Page keys compare for equality with the bound rather than testing beyond it.
		if (pane.getCaretOffset() != 1) {
			if (event.stateMask == (SWT.SHIFT)) {
				pane.invokeAction(ST.SELECT_PAGE_UP);
				if (pane.getCaretOffset() == 0) {
					stepCaret(pane, 1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, true);
				}
			} else {
				if (pane.getCaretOffset() == pane.getCharCount() - 1) {
					pane.setCaretOffset(pane.getCharCount());
				}
				pane.invokeAction(ST.PAGE_UP);
				if (pane.getCaretOffset() == 0) {
					pane.setCaretOffset(1);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 1, false);
				}
			}
		}
		event.doit = false;
	}

	/** Clean caret movement on SWT.PageDown (including with shift). */
	public void processPageDownKey(StyledHtml pane, VerifyEvent event) {
		if (pane.getCaretOffset() != pane.getCharCount() - 1) {
			if (event.stateMask == (SWT.SHIFT)) {
				pane.invokeAction(ST.SELECT_PAGE_DOWN);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					stepCaret(pane, -1, true);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, true);
				}
			} else {
				if (pane.getCaretOffset() == 1) {
					pane.setCaretOffset(0);
				}
				pane.invokeAction(ST.PAGE_DOWN);
				if (pane.getCaretOffset() == pane.getCharCount()) {
					pane.setCaretOffset(pane.getCharCount() - 1);
				}
				TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
				if (!validPosition(sr, pane.getCaretOffset())) {
					adjustPosition(pane, 2, false);
				}
			}
		}
		event.doit = false;
	}

	/** Clean deletion on SWT.Del (including with ctrl or shift). */
	public void processDeleteKey(StyledHtml pane, VerifyEvent event) {
		event.doit = false;
		// Nothing is deleted at offset charCount - 1 or beyond.
		if (pane.getCaretOffset() >= pane.getCharCount() - 1)
			return;
		StyleRange[] ranges = pane.getStyleRanges(true);
		int offset = pane.getCaretOffset();
		int idxAt = pane.getStyleRangeIndexForOffset(offset);
		TagStyleRange srCurr = (TagStyleRange) ranges[idxAt];
		int idx;
		switch (srCurr.style) {
			case 1: // open tag
				// Zero-length ranges are skipped. An open tag followed directly by its close tag
				// is removed as a pair; otherwise the caret just steps past the open tag.
				idx = idxAt + 1;
				while (idx < ranges.length) {
					TagStyleRange sr = (TagStyleRange) ranges[idx];
					if (sr.length == 0) {
						idx += 1;
					} else if (sr.isCloseStyle() && sr.complementTagOf(srCurr)) {
						pane.setCaretOffset(sr.start + sr.length);
						while (pane.getCaretOffset() > srCurr.start) {
							pane.invokeAction(ST.DELETE_PREVIOUS);
						}
						break;
					} else { // not empty, but not close tag
						pane.setCaretOffset(srCurr.start + srCurr.length);
						break;
					}
				}
				break;

			case 2: // close tag
				// Mirror of the open case: deletion happens only when the matching open tag is the
				// nearest non-empty range before the close tag.
				idx = idxAt - 1;
				while (idx >= 0) {
					TagStyleRange sr = (TagStyleRange) ranges[idx];
					if (sr.length == 0) {
						idx -= 1;
					} else if (sr.isOpenStyle() && sr.complementTagOf(srCurr)) {
						pane.setCaretOffset(srCurr.start + srCurr.length);
						while (pane.getCaretOffset() > sr.start) {
							pane.invokeAction(ST.DELETE_PREVIOUS);
						}
						break;
					} else { // not empty, but not Open tag
						pane.setCaretOffset(srCurr.start + srCurr.length);
						break;
					}
				}
				break;

			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
				// Ranges of these styles are removed whole, by moving to their end and deleting
				// back to their start.
				pane.setCaretOffset(srCurr.start + srCurr.length);
				while (pane.getCaretOffset() > srCurr.start) {
					pane.invokeAction(ST.DELETE_PREVIOUS);
				}
				break;

			case 4: // text
				// Text loses only the character after the caret. It is deleted backwards, since
				// deleting forwards takes a following zero-width tag marker along with it.
				pane.setCaretOffset(offset + 1);
				pane.invokeAction(ST.DELETE_PREVIOUS);
				break;

			default:
				break;
		}
		// A caret left at an invalid place, such as in front of a block's open tag, is walked out
		// forward, as the arrow keys do.
		TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
		if (!validPosition(sr, pane.getCaretOffset())) {
			adjustPosition(pane, 2, false);
		}
	}

	/** Clean deletion on SWT.BS (including with ctrl or shift). */
	public void processBackSpaceKey(StyledHtml pane, VerifyEvent event) {
		// event may be null when this is called without a key event.
		if (event != null) {
			event.doit = false;
		}
		// Offsets 0 and 1 are never deleted into.
		if (pane.getCaretOffset() <= 1)
			return;
		StyleRange[] ranges = pane.getStyleRanges(true);
		int offset = pane.getCaretOffset();
		int idxAt = pane.getStyleRangeIndexForOffset(offset);
		TagStyleRange srCurr = (TagStyleRange) ranges[idxAt];

		if (srCurr.style == 4 && (offset > srCurr.start)) {
			pane.invokeAction(ST.DELETE_PREVIOUS);

		} else { // cursor at end or start of content section
			if (offset <= srCurr.start) {
				TagStyleRange srPrior = null;
				int idxPrior = idxAt - 1;
				// Zero-length ranges are skipped, and the scan never reads range 0.
				while (idxPrior > 0) {
					srPrior = (TagStyleRange) ranges[idxPrior];
					if (srPrior.length > 0)
						break; // non-zero length: never reference empty styles
					idxPrior -= 1;
				}
				switch (srPrior.style) {
					case 4: // text
						pane.invokeAction(ST.DELETE_PREVIOUS);
						break;

					case 1: // open tag
						// If the open tag's next non-empty range is its own close tag, the element
						// is empty and both tags are deleted together. Otherwise the caret only
						// moves in front of the open tag.
						int idx = idxPrior + 1;
						while (idx < ranges.length) {
							TagStyleRange sr = (TagStyleRange) ranges[idx];
							if (sr.length == 0) {
								idx += 1;

							} else if (sr.isCloseStyle() && sr.complementTagOf(srPrior)) {
								pane.setCaretOffset(sr.start + sr.length);
								while (pane.getCaretOffset() > srPrior.start) {
									pane.invokeAction(ST.DELETE_PREVIOUS);
								}
								break; // break both while loops

							} else { // not close tag, not skippable
								pane.setCaretOffset(srPrior.start);
								break; // break only inner while
							}
						}
						break;

					case 2: // close tag
						// If the close tag's nearest earlier non-empty range is its own open tag,
						// everything from the caret back to that open tag is deleted.
						idx = idxPrior - 1;
						while (idx >= 0) {
							TagStyleRange sr = (TagStyleRange) ranges[idx];
							if (sr.length == 0) {
								idx -= 1;

							} else if (sr.isOpenStyle() && sr.complementTagOf(srPrior)) {
								while (pane.getCaretOffset() > sr.start) {
									pane.invokeAction(ST.DELETE_PREVIOUS);
								}
								break; // break both while loops

							} else { // not open tag, not skippable
								pane.setCaretOffset(srPrior.start);
								break; // break only inner while
							}
						}
						break;

					case 3:
					case 5:
					case 6:
					case 7:
					case 8:
						// These styles are removed as a unit, one character at a time back to the
						// range start.
						while (pane.getCaretOffset() > srPrior.start) {
							pane.invokeAction(ST.DELETE_PREVIOUS);
						}
						break;

					default:
						break;
				}

			} else { // never happens?
				StyledHtml.logger.error("Invalid offset? [style=" + srCurr.style + ", relOffset=" + srCurr.start
						+ ":" + offset + ":" + (srCurr.start + srCurr.length) + "]");
			}
		}
		// A caret left at an invalid place, such as in front of a block's open tag, is walked out
		// back, as the arrow keys do.
		TagStyleRange sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
		if (!validPosition(sr, pane.getCaretOffset())) {
			adjustPosition(pane, 1, false);
		}
		// Rebuilds list numbering and bullets after the deletion.
		tidyPresentation();
	}

	/** Removes default verify event handling of tab characters. */
	public void processTabKey(StyledHtml pane, VerifyEvent event) {
		event.doit = false;
	}

	public void processEnterKey(StyledHtml pane, VerifyEvent event) {
		if (inList(pane)) {
			pane.cmdListItem();
		} else {
			pane.cmdBreak();
		}
		event.doit = false;
	}

	/**
	 * Moves the caret until a valid position is reached; direction 1 moves back, 2 moves forward,
	 * one character a step.
	 */
	public void adjustPosition(StyledHtml pane, int direction, boolean select) {
		TagStyleRange sr;

		switch (direction) {
			case 1:
				// Direction 1 walks back but never past offset 1. If no valid position is met, the
				// caret stops at 1.
				if (pane.getCaretOffset() == 0) {
					pane.setCaretOffset(1);
				}
				while (pane.getCaretOffset() > 1) {
					stepCaret(pane, -1, select);
					sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
					if (pane.debug)
						StyledHtml.logger.debug("Pos [prev=" + sr.decodeStyle() + "]");
					if (validPosition(sr, pane.getCaretOffset()))
						break;
				}
				break;

			case 2:
				// Direction 2 starts from at most charCount - 2, so at least one step is taken,
				// and it never goes beyond charCount - 1.
				if (pane.getCaretOffset() >= pane.getCharCount() - 1) {
					pane.setCaretOffset(pane.getCharCount() - 2);
				}
				while (pane.getCaretOffset() < pane.getCharCount() - 1) {
					stepCaret(pane, 1, select);
					sr = (TagStyleRange) pane.getStyleRangeForOffset(pane.getCaretOffset());
					if (pane.debug)
						StyledHtml.logger.debug("Pos [next=" + sr.decodeStyle() + "]");
					if (validPosition(sr, pane.getCaretOffset()))
						break;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Moves the caret one character; when selecting, the selection keeps its anchor. The column
	 * actions would step by grapheme cluster, and on GTK a tag's zero-width marker joins the
	 * cluster of the character before it.
	 */
	private void stepCaret(StyledHtml pane, int step, boolean select) {
		int caret = pane.getCaretOffset();
		if (select) {
			Point sel = pane.getSelection();
			int anchor = caret == sel.x ? sel.y : sel.x;
			pane.setSelectionRange(anchor, caret + step - anchor);
		} else {
			pane.setCaretOffset(caret + step);
		}
	}

	/** Verifies current caret location for various insertion or deletion operations */
	public boolean validPosition(TagStyleRange sr, int offset) {
		boolean content = sr.isContentStyle();
		boolean start = (sr.start == offset);
		boolean lineStart = pane.getOffsetAtLine(pane.getLineAtOffset(offset)) == offset;
		boolean badOpen = sr.isOpenStyle() && (sr.isListItem() || sr.isBlockAttr() && lineStart);
		boolean badClose = sr.isListType() && sr.isCloseStyle();
		TagStyleRange srPrev = (TagStyleRange) pane.getStyleRangeForOffset(offset - 1);
		boolean badEnd = sr.isMarkerStyle() && srPrev != null && srPrev.containsBlockType(2);

		// Content ranges accept the caret anywhere. Any other range accepts it only at its first
		// offset, and never at a list item's open tag, a block's open tag that starts a line (text
		// typed there lands before the block), a list's close tag or the document's end marker
		// after a block. A caret inside a tag's placeholder is therefore invalid, and
		// adjustPosition walks it out.
		boolean valid = content || (start && !(badOpen || badClose || badEnd));
		return valid;
	}
}
