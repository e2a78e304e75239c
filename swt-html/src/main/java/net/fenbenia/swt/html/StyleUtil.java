package net.fenbenia.swt.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fenbenia.swt.StyledHtml;
import net.fenbenia.swt.utils.SpCharConversion;
import net.fenbenia.swt.utils.Tag;
import net.fenbenia.swt.utils.TextUtils;

import org.antlr.v4.runtime.Token;

/**
 * Utilities for populating the list of {@link TagStyleRange TagStyleRange}.
 */
public class StyleUtil implements Style {

	// Current document part: 0 header, 1 body, 2 trailer
	private static int docPart;
	/**
	 * This state is static and shared by every method, so it holds one document at a time. init
	 * must run before any tag or add call.
	 */
	private static StyledHtml pane;
	private static ArrayList<String> styleSheets;

	// Content of all document <style> blocks
	private static StringBuilder docStyle;

	// Set of {@link TagStyleRange}s representing the html tag tree
	private static ArrayList<TagStyleRange> htmlList;
	// Set of {@link TagStyleRange}s representing the body tag tree
	private static ArrayList<TagStyleRange> styleList;
	// Raw text only content (constructed under unification)
	private static StringBuilder content;

	// Indicates current parsing position inside a <style> block
	private static boolean inDocStyle;

	/*
	 * Hide the utility constructor.
	 */
	private StyleUtil() {}

	/**
	 * A value-less attribute is stored as an empty string, not null, which its readers rely on.
	 * rebuildHtmlTag writes it as a bare key.
	 */
	public static void put(LinkedHashMap<String, String> list, Token key, Token value) {
		list.put(key.getText(), value != null ? value.getText() : "");
	}

	/**
	 * Reconstruct an html tag string from the details of the given {@link TagStyleRange} object.
	 *
	 * @param sr the styled range
	 * @return the reconstructed html tag string
	 */
	public static String rebuildHtmlTag(TagStyleRange sr) {
		// Rebuilds source text from the style code. Codes 0 (marker) and 4 (text) fall to the
		// default and yield "", so text ranges keep an empty sourceContent.
		StringBuilder sb = new StringBuilder();
		switch (sr.style) {
		case 1: // opening tag
		case 3: // empty tag

			// Attributes are written in insertion order with their values as stored, quotes
			// included. For example, type a with href="\"x\"" gives <a href="x">, and type img
			// with src="\"a.png\"" as an empty tag gives <img src="a.png" />.
			sb.append(sr.tagPrefix);
			sb.append("<" + sr.type);
			if (sr.attrs != null) {
				for (String key : sr.attrs.keySet()) {
					sb.append(" ");
					String val = sr.attrs.get(key);
					if (val == null || val.isEmpty()) sb.append(key);
					else sb.append(key + "=" + val);
				}
			}
			sb.append(sr.isEmptyStyle() ? " />" : ">");
			sb.append(sr.tagSuffix);
			break;

		case 2: // closing tag
			sb.append(sr.tagPrefix);
			sb.append("</" + sr.type + ">");
			sb.append(sr.tagSuffix);
			break;

		// Codes 5 to 8 echo the original text between the prefix and suffix.
		case 5: // whitespace
			sb.append(sr.tagPrefix);
			sb.append(sr.tag);
			sb.append(sr.tagSuffix);
			break;

		case 6: // special character
			sb.append(sr.tagPrefix);
			sb.append(sr.tag);
			sb.append(sr.tagSuffix);
			break;

		case 7: // eol
			sb.append(sr.tagPrefix);
			sb.append(sr.tag);
			sb.append(sr.tagSuffix);
			break;

		case 8: // doctype
			sb.append(sr.tagPrefix);
			sb.append(sr.tag);
			sb.append(sr.tagSuffix);
			break;

		default: // ignore others
		}
		return sb.toString();
	}

	/**
	 * Initialize the content storage static class globals.
	 *
	 * @param pane the supported {@link StyledHtml} widget
	 * @param styleSheets the file-based style sheets active for this document
	 * @param docStyle the collaborated document embedded style sheets
	 * @param htmlList the html content / style range list
	 * @param styleList the <body> content / style range list
	 * @param content content free of any styling tags
	 */
	public static void init(StyledHtml pane, ArrayList<String> styleSheets, StringBuilder docStyle,
			ArrayList<TagStyleRange> htmlList, ArrayList<TagStyleRange> styleList, StringBuilder content) {
		// Buffers are shared with the caller, not copied. Appends land in the caller's objects.
		StyleUtil.pane = pane;
		StyleUtil.styleSheets = styleSheets;
		StyleUtil.docStyle = docStyle;
		StyleUtil.htmlList = htmlList;
		StyleUtil.styleList = styleList;
		StyleUtil.content = content;

		// docPart becomes 1 when <body> opens and 2 when </body> closes. Header and trailer items
		// go to htmlList, and body items go to styleList.
		docPart = 0;
		inDocStyle = false;
	}

	/**
	 * Tag the document doctype element.
	 * 
	 * @param tag the html tag
	 */
	public static void tagDocType(String tag) {
		TagStyleRange sr = new TagStyleRange();
		sr.define(8, null, null, tag);
		sr.location = docPart;
		if (docPart == 1) styleList.add(sr);
		else htmlList.add(sr);
	}

	/**
	 * Tag the opening element of the general format <tag attrs>.
	 * 
	 * @param tag the html tag
	 * @param tagType the element type
	 * @param attrList the tag attributes
	 */
	public static void tagOpen(String tag, String tagType, LinkedHashMap<String, String> attrList) {

		// Unknown tag types are kept as plain text, so their markup shows up in the content.
		if (Tag.getTag(tagType).equals(Tag.UNKNOWN)) {
			addText(tag);

		} else {
			// Create the single open tag element
			TagStyleRange sr = new TagStyleRange();
			sr.define(1, tagType, attrList, tag);

			// Collect the located tag
			boolean addMarker = false;
			if (docPart == 1) {
				// Body tags carry the converted marker as styled content, so each one adds that
				// marker to the built content.
				sr.styledContent = SpCharConversion.getUnicode("&#8204;");
				sr.location = docPart;
				styleList.add(sr);

			} else {
				sr.location = docPart;
				htmlList.add(sr);

				// Process style attributes
				if (tagType.equals(Tag.LINK.value())) {
					processCssRef(attrList);

				} else if (tagType.equals(Tag.STYLE.value())) {
					if (attrList != null) {
						// Quotes are trimmed before comparing. A style tag without type="text/css"
						// does not start capturing into docStyle.
						String type = TextUtils.trimQuotes(attrList.get("type"));
						if (type != null && type.equals("text/css")) inDocStyle = true;
					}

				} else if (tagType.equals(Tag.BODY.value())) {
					// The body tag itself was already added to htmlList. Switching to part 1 here
					// sends the marker below to styleList as its first item.
					docPart = 1;
					addMarker = true;
				}
			}
			if (addMarker) addMarker("&#8204;");
		}
	}

	/**
	 * Tag the closing element of the general format </tag>.
	 * 
	 * @param tag the html tag
	 * @param tagType the element type
	 */
	public static void tagClose(String tag, String tagType) {
		if (Tag.getTag(tagType).equals(Tag.UNKNOWN)) {
			addText(tag);

		} else {
			// The marker is added while still in the body, so it becomes the last item of
			// styleList. The </body> tag then goes to htmlList as trailer.
			if (tagType.equals(Tag.BODY.value())) {
				addMarker("&#8204;");
				docPart = 2;
			}

			// Create the single close tag element
			TagStyleRange sr = new TagStyleRange();
			sr.define(2, tagType, null, tag);

			// Collect the located tag
			sr.location = docPart;
			if (docPart == 1) {
				sr.styledContent = SpCharConversion.getUnicode("&#8204;");
				styleList.add(sr);
			} else {
				// Any close tag outside the body ends style capture, not only </style>.
				inDocStyle = false;
				htmlList.add(sr);
			}
		}
	}

	/**
	 * Tag the empty element of the format <tag attrs />.
	 * 
	 * @param tag the html tag
	 * @param tagType the element type
	 * @param attrList the tag attributes
	 */
	public static void tagEmpty(String tag, String tagType, LinkedHashMap<String, String> attrList) {
		if (Tag.getTag(tagType).equals(Tag.UNKNOWN)) {
			addText(tag);

		} else {
			// Create the single empty element
			TagStyleRange sr = new TagStyleRange();
			sr.define(3, tagType, attrList, tag);

			// Collect the located tag
			sr.location = docPart;
			if (docPart == 1) {
				sr.styledContent = SpCharConversion.getUnicode("&#8204;");
				// an image takes the object replacement character, a caret stop of its own
				if (tagType.equals(Tag.IMG.value())) sr.styledContent = TagStyleRange.OBJECT;
				styleList.add(sr);
			} else {
				// Process style attributes
				if (tagType.equals(Tag.LINK.value())) {
					processCssRef(attrList);
				}
				htmlList.add(sr);
			}
		}
	}

	/**
	 * Tag content element(s).
	 * 
	 * @param toks list of contiguous text elements
	 */
	public static void addText(List<Token> toks) {
		// Token texts are joined with no separator.
		StringBuilder sb = new StringBuilder();
		toks.forEach(tok -> {
			sb.append(tok.getText());
		});
		addText(sb.toString());
	}

	/**
	 * Tag content element(s).
	 * 
	 * @param text raw content text
	 */
	public static void addText(String text) {
		// Create the single content element
		TagStyleRange sr = new TagStyleRange();
		// This define leaves tag and sourceContent empty. styledContent starts as "", so the
		// append leaves exactly the text.
		sr.define(4, null, null);
		sr.styledContent += text;

		// Collect the located content item
		sr.location = docPart;
		if (docPart == 1) {
			styleList.add(sr);
		} else {
			// Inside a style block, text is both captured into docStyle and kept in htmlList.
			if (inDocStyle) docStyle.append(text);
			htmlList.add(sr);
		}
	}

	/**
	 * Tag special character elements.
	 * 
	 * @param spChar special character element
	 */
	public static void addSpecial(String spChar) {
		// tag keeps the source form of the character. styledContent holds its converted form.
		TagStyleRange sr = new TagStyleRange();
		sr.define(6, null, null, spChar);
		sr.location = docPart;
		sr.styledContent = SpCharConversion.getUnicode(spChar);
		if (docPart == 1) {
			styleList.add(sr);
		} else {
			htmlList.add(sr);
		}
	}

	/**
	 * Tag special characters.
	 * 
	 * @param marker special character marker
	 */
	public static void addMarker(String marker) {
		TagStyleRange sr = new TagStyleRange();
		sr.define(0, null, null, marker);
		sr.location = docPart;
		sr.styledContent = SpCharConversion.getUnicode(marker);
		if (docPart == 1) {
			styleList.add(sr);
		} else {
			htmlList.add(sr);
		}
	}

	/**
	 * Tag spaces. Added as plain text if not in body.
	 * 
	 * @param spaces one or more spaces
	 */
	public static void addSpace(String spaces) {
		// In the body, a run of spaces of any length is styled as a single " " and the source
		// stays in tag. Outside the body, spaces become text, so style blocks capture them.
		if (docPart == 1) {
			TagStyleRange sr = new TagStyleRange();
			sr.define(5, null, null, spaces);
			sr.location = docPart;
			sr.styledContent = " ";
			styleList.add(sr);
		} else {
			addText(spaces);
		}
	}

	/**
	 * Tag end of line element.
	 * 
	 * @param eol the end of line element
	 */
	public static void addEol(String eol) {
		TagStyleRange sr = new TagStyleRange();
		sr.define(7, null, null, eol);
		sr.location = docPart;
		// Eols add no styled content unless the pre pass below replaces it.
		sr.styledContent += "";
		if (docPart == 1) {
			styleList.add(sr);
		} else {
			if (inDocStyle) docStyle.append(eol);
			htmlList.add(sr);
		}
	}

	// ---- Processing support ----

	/**
	 * Unify the tagged styles.
	 */
	public static void unify() {
		// The passes run in order over styleList, and each depends on the one before. Start
		// offsets in the last pass count from content's current length.
		boolean inPre = false;
		int idx, jdx;

		/**
		 * Preformat by plain text formatting: inside pre, eols become real line breaks and
		 * whitespace runs keep their original text
		 */
		for (idx = 0; idx < styleList.size(); idx++) {
			// Pre tracking is a flag, not a depth. The first </pre> ends it even when pre tags are
			// nested.
			TagStyleRange sr = styleList.get(idx);
			if (sr.isOpenStyle() && sr.type.equals(Tag.PRE.value())) inPre = true;
			else if (sr.isCloseStyle() && sr.type.equals(Tag.PRE.value())) inPre = false;
			else if (sr.isEolStyle() && inPre) sr.styledContent = StyledHtml.eol;
			else if (sr.isWhSpaceStyle() && inPre) sr.styledContent = sr.tag;
		}

		/**
		 * AddBreaks: enforce 1 EOL at breaking tags, enforce 2 EOLs at separator tags
		 */
		int contiguousEolCount = 0;
		// The counter counts eols added since the last text range. Only text ranges reset it. For
		// example, a separator right after text gets two eols, and a breaking tag straight after
		// it gets none.
		for (idx = 0; idx < styleList.size(); idx++) {
			TagStyleRange sr = styleList.get(idx);
			if ((sr.isOpenStyle() || sr.isEmptyStyle() || sr.isCloseStyle()) && sr.isBreaksAttr()) {
				if (sr.isSeparator() && contiguousEolCount < 2) {
					// Adds 2 minus the current count. With a count of 1, one eol is added.
					for (jdx = contiguousEolCount; jdx < 2; jdx++) {
						sr.styledContent += StyledHtml.eol;
						contiguousEolCount++;
					}
				} else if (contiguousEolCount < 1) {
					sr.styledContent += StyledHtml.eol;
					contiguousEolCount++;
				}

			} else if (sr.isTextStyle()) {
				contiguousEolCount = 0;
			}
		}

		/**
		 * AddSpaces: drop spaces that follow a break or another space
		 */
		boolean lastTagBreaks = true;
		boolean lastTagContent = false;
		boolean lastTagSpace = false;

		for (idx = 0; idx < styleList.size(); idx++) {
			TagStyleRange sr = styleList.get(idx);

			// Inline tags, eols and markers leave the flags as they are. A space after them is
			// judged by what came before.
			if (sr.isContentStyle()) {
				lastTagBreaks = false;
				lastTagContent = true;
				lastTagSpace = false;

			} else if (sr.isBreaksAttr()) {
				lastTagBreaks = true;
				lastTagContent = false;
				lastTagSpace = false;

			} else if (sr.isWhSpaceStyle() && sr.styledContent.equals(" ")) {
				// sr is a space; prev sr may be
				// break, space, or content
				if (lastTagBreaks || lastTagSpace) {
					// sr is needless; remove
					sr.styledContent = "";

				} else if (lastTagContent) {
					// keep sr as a single space
					if (sr.sourceContent.equals(" ")) {
						// A single space between two text ranges: merge the following text into the
						// preceding one and remove the space and the following range.
						TagStyleRange prevSR = (idx > 0) ? styleList.get(idx - 1) : sr;
						TagStyleRange nextSR = (idx < styleList.size() - 1) ? styleList.get(idx + 1) : sr;

						if (prevSR.isTextStyle() && nextSR.isTextStyle()) {
							prevSR.styledContent += " " + nextSR.styledContent;
							// Removes the space and then the following text, which shifted into
							// the same index. For example, "a", " ", "b" becomes "a b". The idx--
							// makes the loop look at the item after "b" next.
							styleList.remove(idx);
							styleList.remove(idx);
							idx--;
						}

					} else {
						// A longer run, kept as one space, makes the next space redundant.
						lastTagBreaks = false;
						lastTagContent = false;
						lastTagSpace = true;
					}
				}
			}
		}

		/**
		 * MergeLWsp pull all whitespace runs into tags pull whitespace following break tag into following tag
		 */
		for (idx = styleList.size() - 1; idx >= 0 && idx < styleList.size(); idx--) {
			TagStyleRange srL = null;
			TagStyleRange srC = null;
			TagStyleRange srT = null;

			// pull any leading whitespace into following tag
			srC = styleList.get(idx);
			if (srC.isOpenStyle() || srC.isEmptyStyle() || srC.isCloseStyle()) {
				// srC is a tag
				if (idx > 0) {
					srL = styleList.get(idx - 1);
					if (srL.isWhSpaceStyle() && srL.styledContent.length() == 0) {
						// Empty whitespace is folded into the tag's prefix and sourceContent, so
						// the source text stays rebuildable while the zero-width range goes away.
						srC.tagPrefix = srL.sourceContent + srC.tagPrefix;
						srC.sourceContent = srL.sourceContent + srC.sourceContent;
						styleList.remove(idx - 1);
						// idx++ cancels the loop's idx-- after a removal, so nearby items are
						// examined again.
						idx++;
						continue;
					}
				}
				// pull trailing eolSp into tag preceding
				if (idx + 1 < styleList.size()) {
					srT = styleList.get(idx + 1);
					if ((srT.isEolStyle() || srT.isWhSpaceStyle()) && srT.styledContent.length() == 0) {
						srC.tagSuffix = srC.tagSuffix + srT.sourceContent;
						srC.sourceContent = srC.sourceContent + srT.sourceContent;
						styleList.remove(idx + 1);
						idx++;
					}
				}
			}
		}

		/**
		 * Build the list as StyleRanges having pure content, start & length
		 */
		for (TagStyleRange sr : styleList) {
			// Empty ranges get length 0 and share the next start. For example, "ab", "" and "cd"
			// get starts 0, 2, 2 and lengths 2, 0, 2.
			sr.start = content.length();
			sr.length = sr.styledContent.length();
			content.append(sr.styledContent);
		}
	}

	// ---- Support ----

	private static void processCssRef(LinkedHashMap<String, String> attrList) {
		// The type must be exactly text/css and the rel exactly stylesheet after quote trimming,
		// and an href must be present. Repeated links add the href again.
		String type = TextUtils.trimQuotes(attrList.get("type"));
		String rel = TextUtils.trimQuotes(attrList.get("rel"));
		String href = TextUtils.trimQuotes(attrList.get("href"));
		if (type != null && type.equals("text/css") && rel != null && rel.equals("stylesheet") && href != null) {
			styleSheets.add(href);
		}
	}
}
