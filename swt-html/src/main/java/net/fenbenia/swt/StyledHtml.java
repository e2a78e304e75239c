package net.fenbenia.swt;

import java.io.IOException;
import java.io.InputStreamReader;

import net.fenbenia.swt.action.Key;
import net.fenbenia.swt.dialogs.ImageDialog;
import net.fenbenia.swt.dialogs.LinkDialog;
import net.fenbenia.swt.dialogs.SpCharDialog;
import net.fenbenia.swt.event.StyledCommandEvent;
import net.fenbenia.swt.event.StyledCommandListener;
import net.fenbenia.swt.event.StyledHtmlEvent;
import net.fenbenia.swt.event.StyledHtmlListener;
import net.fenbenia.swt.html.AttributeList;
import net.fenbenia.swt.html.Style;
import net.fenbenia.swt.html.StyleUtil;
import net.fenbenia.swt.html.StyledHelper;
import net.fenbenia.swt.html.TagStyleRange;
import net.fenbenia.swt.utils.SpCharConversion;
import net.fenbenia.swt.utils.Tag;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * An HTML syntax styled text field with an extensible command set for enabling applications to tailor styling
 * options.
 * <p>
 * StyledHtml combines presentation styling with content sourcing.
 */
public class StyledHtml extends StyledSupport implements Style, StyledCommandListener {

	static public final Logger logger = Logger.getLogger(StyledHtml.class);
	public boolean debug = false;

	public final static String zwsp = "&#8204;";
	static public String zwch = "";
	static public final String tab = "\t";

	static public String eol;
	static public Color linkColor;
	static public Color hrColor;

	private Clipboard clipboard;
	private boolean htmlContent;

	public StyledHelper helper;
	private ImageDialog imageDialog;
	private LinkDialog urlDialog;
	private SpCharDialog spCharDialog;
	private StyledPopupController styledPopup;
	private boolean spellActive;

	private Color shadow;
	private boolean cleanerActive;

	/**
	 * The constructor.
	 * <p>
	 * @param parent the parent composite
	 */
	public StyledHtml(Composite parent, int style) {
		super(parent, style);

		// These statics are assigned on every construction, so the last widget built sets the
		// values that every instance shares.
		zwch = SpCharConversion.getUnicode(zwsp);
		eol = getLineDelimiter();
		// The colours are system colours owned by the display and are not disposed here.
		linkColor = getDisplay().getSystemColor(SWT.COLOR_BLUE);
		hrColor = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		shadow = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

		clipboard = new Clipboard(getDisplay());

		// override the Ctrl-I key binding
		int ctrl_I = 'I';
		int NOTHING = 16777216;
		// This takes Ctrl-I away from any built-in binding, so the keyReleased listener below can
		// use it for italic.
		setKeyBinding(ctrl_I | SWT.CTRL, NOTHING);

		helper = new StyledHelper(this);
		createStyleListeners();

		// The helper and listeners must exist before this call, because setText uses the helper
		// and fires events.
		setText(helper.genDefaultHtmlDocument());
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				// The clipboard belongs to this widget and is released when the widget is
				// disposed.
				clipboard.dispose();
				clipboard = null;
			}
		});
	}

	/**
	 * Purges the editor of all content and styling.
	 */
	public void clear() {
		setText(helper.genDefaultHtmlDocument());
	}

	public void reload() {
		// Rebuilds the presentation by regenerating the HTML and parsing it again.
		setHtml(getHtml());
	}

	public void initCssQueryEngine() {
		helper.initCssQueryEngine();
	}

	/**
	 * Sets the entire HTML content for the editor and parses the document for display. Text that is not a full HTML
	 * document is wrapped in a {@code <body>} element.
	 */
	@Override
	public void setText(String srcText) {
		String text = srcText;
		boolean result;

		// Detection is by an exact, case-sensitive prefix with no trimming. " <html>" or "<HTML>"
		// is therefore wrapped in a body element. A null argument throws.
		if (text.startsWith("<!") || text.startsWith("<html>") || text.startsWith("<body>")) {
			htmlContent = true;
			result = helper.setText(text);

		} else {
			htmlContent = false;
			result = helper.setText("<body>" + text + "</body>");
		}
		if (debug) logger.debug("SetText [styledContent=" + htmlContent + "]");

		if (result) {
			// The text is set before the style ranges, because the ranges index into it. Tidying
			// runs before the repair so the repair sees the final spacing.
			super.setText(helper.getInitialText());
			super.setStyleRanges(helper.getInitialStyleRanges());

			helper.tidyPresentation(); // adjust presentation spacing

			helper.repairStyleRanges(this);
		} else {
			// text that fails to parse is replaced by an empty document, which notifies listeners
			setText(helper.genDefaultHtmlDocument());
			return;
		}

		sendTextSetEvent();
	}

	public boolean isHtmlContent() {
		return htmlContent;
	}

	public int getHtmlContentOffset() {
		return helper.getHtmlHeader().length();
	}

	/**
	 * Gets the presentation text string.
	 */
	@Override
	public String getText() {
		return super.getText();
	}

	/**
	 * Gets the full HTML content string.
	 */
	public String getHtml() {
		return helper.retrieveHtml();
	}

	public void setHtml(String text) {
		setText(text);
	}

	/**
	 * Gets the full presentation text string after removal of zero-width characters
	 */
	public String getCleanText() {
		// Strips the marker character that the commands insert at tag positions.
		String mark = String.valueOf('\u200c');
		return super.getText().replaceAll(mark, "");
	}

	/**
	 * Adds the specified CSS style sheet.
	 * 
	 * @param cssPath to a valid CSS file.
	 */
	public void addStyleSheet(String cssPath) {
		try {
			helper.processCss(cssPath);

		} catch (IOException e) {
			logger.error("Failed to load [css=" + cssPath + "]", e);
		}
	}

	public void addStyleSheet(InputStreamReader reader) {
		try {
			helper.processCss(reader);

		} catch (IOException e) {
			logger.error("Failed to load css from reader", e);
		}
	}

	@Override
	public void copy() {
		super.copy();
	}

	@Override
	public void copy(int clipboardType) {
		super.copy(clipboardType);
	}

	/**
	 * Cuts the styled selection text to the clipboard. The cut text loses its styling on paste.
	 * <p>
	 * The text is now available in the system clipboard as standard text. The text can be pasted but the style and
	 * formatting will be lost.
	 */
	public void cut() {
		if (getSelectionCount() > 0) {
			copy(DND.CLIPBOARD);

			Point sel = getSelection();
			setSelection(sel.y);

			// The deletion is done with backspaces from the selection end until the caret reaches
			// the start, so tag boundaries are handled as they are when typing.
			while (getCaretOffset() > sel.x) {
				helper.processBackSpaceKey(this, null);
			}
		}
	}

	/**
	 * Pastes the plain text content from the system clipboard to the styled text field. The pasted text takes on the
	 * styling in effect at the insertion point.
	 */
	public void paste() {
		TextTransfer plainTextTransfer = TextTransfer.getInstance();
		String text = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
		if (text == null) return;
		if (text != null && text.length() > 0) {
			// Zero-width markers copied out of the editor are stripped. If the clipboard held only
			// markers, nothing is pasted.
			text = text.replaceAll(zwch, "");
			if (text.length() == 0) return;
		}
		// The text is captured before the selection is deleted, so the modify event can report
		// what was replaced.
		String replacedText = getSelectionText();

		if (getSelectionCount() > 0) {
			// delete the selection text
			Point sel = getSelection();
			setSelection(sel.y);

			while (getCaretOffset() > sel.x) {
				helper.processBackSpaceKey(this, null);
			}
		}

		int offset = getCaretOffset();
		// getText(offset, offset) returns the single character at the caret. If that character is
		// a marker, the pasted text gets a new range that copies the preceding range's attributes.
		if (getText(offset, offset).equals(zwch)) {
			// dot is in a null text block
			TagStyleRange srNew = new TagStyleRange(4, null, null, null);

			// get copy of prev text range attributes into new range
			int idx = getStyleRangeIndexForOffset(offset);
			TagStyleRange srPrev = (TagStyleRange) getStyleRanges(true)[idx - 1];

			helper.copyAttributes(srNew, srPrev);
			helper.assertHtmlAttributes(this, srNew);

			srNew.start = offset;
			srNew.length = text.length();

			addStyleRange(offset, text, srNew);
			setCaretOffset(offset + text.length());
			sendTextModifyEvent(offset, text.length(), replacedText);

		} else {
			// dot is in an existing text block
			TagStyleRange sr = (TagStyleRange) getStyleRangeAtOffset(offset);
			// Only a text range is widened. Otherwise the paste is abandoned before anything is
			// inserted.
			if (!sr.isTextStyle()) {
				logger.error("Unexpected non-text style range");
				return;
			}

			insert(offset, text);

			// The pasted text joins the range at the caret, which is widened by the pasted length
			// so the new text takes its styling.
			sr.length += text.length();
			setStyleRange(sr);

			setCaretOffset(offset + text.length());
			sendTextModifyEvent(offset, text.length(), replacedText);
		}
	}

	/**
	 * Move caret left by one character and assert pos.
	 */
	synchronized
	public void cmdCaretLeft() {
		invokeAction(ST.COLUMN_PREVIOUS);

		TagStyleRange sr = (TagStyleRange) getStyleRangeForOffset(getCaretOffset());
		// If the move lands on a position the helper rejects, the caret is adjusted. The direction
		// argument differs from the one in cmdCaretRight.
		if (!helper.validPosition(sr, getCaretOffset())) {
			helper.adjustPosition(this, 1, false);
		}
	}

	/**
	 * Move caret right by one character and assert pos.
	 */
	synchronized
	public void cmdCaretRight() {
		invokeAction(ST.COLUMN_NEXT);

		TagStyleRange sr = (TagStyleRange) getStyleRangeForOffset(getCaretOffset());
		if (!helper.validPosition(sr, getCaretOffset())) {
			helper.adjustPosition(this, 2, false);
		}
	}

	@Override
	public void htmlCommand(StyledCommandEvent event) {
		String key = event.getKey();
		if (debug) logger.debug("Command: " + key);

		// Keys must match exactly, including case. An unknown key is only logged.
		if (key.equals(Key.BOLD)) {
			cmdBold();

		} else if (key.equals(Key.ITALIC)) {
			cmdItalic();

		} else if (key.equals(Key.UNDERLINE)) {
			cmdUnderline();

		} else if (key.equals(Key.STRIKE)) {
			cmdStrikeout();

		} else if (key.equals(Key.SUP)) {
			cmdSuperScript();

		} else if (key.equals(Key.SUB)) {
			cmdSubScript();

		} else if (key.equals(Key.ORDERED)) {
			cmdOrdered();

		} else if (key.equals(Key.UNORDERED)) {
			cmdUnordered();

		} else if (key.equals(Key.LIST_ITEM)) {
			cmdListItem();

		} else if (key.equals(Key.BREAK)) {
			cmdBreak();

		} else if (key.equals(Key.PARA)) {
			cmdPara();

		} else if (key.equals(Key.LEFT)) {
			cmdLeft();

		} else if (key.equals(Key.RIGHT)) {
			cmdRight();

		} else if (key.equals(Key.CENTER)) {
			cmdCenter();

		} else if (key.equals(Key.JUSTIFY)) {
			cmdJustify();

		} else if (key.equals(Key.H_RULE)) {
			cmdHRule();

		} else if (key.equals(Key.CODE)) {
			cmdCode();

		} else if (key.equals(Key.PREFORMAT)) {
			cmdPreformat();

		} else if (key.equals(Key.SPELL)) {
			cmdSpell();

		} else if (key.equals(Key.IMAGE)) {
			cmdImage();

		} else if (key.equals(Key.CLEAR_STYLES)) {
			cmdClearStyles();

		} else if (key.equals(Key.REFRESH)) {
			cmdRefresh();

		} else if (key.equals(Key.URL)) {
			cmdUrl();

		} else if (key.equals(Key.H1)) {
			cmdHeading(1);

		} else if (key.equals(Key.H2)) {
			cmdHeading(2);

		} else if (key.equals(Key.H3)) {
			cmdHeading(3);

		} else if (key.equals(Key.H4)) {
			cmdHeading(4);

		} else if (key.equals(Key.H5)) {
			cmdHeading(5);

		} else if (key.equals(Key.H6)) {
			cmdHeading(6);
		} else if (key.equals(Key.SPCHAR)) {

			cmdSpChar();
		} else if (key.equals(Key.CLEANER)) {

			cmdCleaner();
		} else {

			logger.error("Unknown command: " + key);
		}
	}

	/**
	 * Toggles the bold style for the selected text or at the insertion point.
	 */
	public void cmdBold() {
		doCmd(Key.BOLD);
	}

	/**
	 * Toggles the italic style for the selected text or at the insertion point.
	 */
	public void cmdItalic() {
		doCmd(Key.ITALIC);
	}

	/**
	 * Toggles the under-line feature for the selected text or at the insertion point.
	 */
	public void cmdUnderline() {
		doCmd(Key.UNDERLINE);
	}

	/**
	 * Toggles the strike-out feature for the selected text or at the insertion point.
	 */
	public void cmdStrikeout() {
		doCmd(Key.STRIKE);
	}

	/**
	 * Toggles the super-script feature for the selected text or at the insertion point.
	 */
	public void cmdSuperScript() {
		doCmd(Key.SUP);
	}

	/**
	 * Toggles the sub-script feature for the selected text or at the insertion point.
	 */
	public void cmdSubScript() {
		doCmd(Key.SUB);
	}

	/**
	 * Toggles the code format for the selected text or at the insertion point.
	 */
	public void cmdCode() {
		doCmd(Key.CODE);
	}

	private void doCmd(String key) {
		// The caret is never left on the last character, because the mouse and key handlers pull
		// it back. An offset at or past it means there is no editable position, so nothing is
		// done.
		if (getCaretOffset() >= getCharCount()) return;

		Point pos = getSelectionRange();
		int beg = pos.x;
		int len = pos.y;

		if (len > 0) {
			Point whole = wholeElement(beg, len);
			beg = whole.x;
			len = whole.y;
			if (helper.containsStyle(this, key, beg, len)) {
				removeStyleable(key, beg, len);
			} else {
				addStyleable(key, beg, len);
			}
		} else {
			// At the end of the style's run the caret steps out past its closing tag.
			TagStyleRange srAt = (TagStyleRange) getStyleRangeAtOffset(beg);
			if (srAt.contains(2, helper.getTagType(key))) {
				setCaretOffset(beg + srAt.length);
				sendCmdAppliedEvent();
				return;
			}
			// Elsewhere the style at the caret is the one of the character before it.
			if (helper.containsStyle(key, getStyleRangeAtOffset(beg - 1))) {
				TagStyleRange sr = helper.makeTag(2, helper.getTagType(key), null);
				// The second tag goes at beg + 1, so these offsets assume the first tag takes one
				// character. The caret ends between the two tags, and the kind order is swapped
				// when the style already applies at the caret.
				addStyleRange(beg, sr.styledContent, sr);

				sr = helper.makeTag(1, helper.getTagType(key), null);
				addStyleRange(beg + 1, sr.styledContent, sr);

			} else {
				TagStyleRange sr = helper.makeTag(1, helper.getTagType(key), null);
				addStyleRange(beg, sr.styledContent, sr);

				sr = helper.makeTag(2, helper.getTagType(key), null);
				addStyleRange(beg + 1, sr.styledContent, sr);
			}
			setCaretOffset(beg + 1);
			helper.repairStyleRanges(this);
		}

		sendCmdAppliedEvent();
	}

	private void addStyleable(String key, int beg, int len) {
		setSelection(beg, beg); // collapse selection range to start

		boolean begStyleSet =
			beg > 0 ? helper.containsStyle(key, getStyleRangeAtOffset(beg - 1)) : false;
		// an opening tag of the style after the selection starts a run of its own
		TagStyleRange srAfter = (TagStyleRange) getStyleRangeAtOffset(beg + len);
		boolean endStyleSet = helper.containsStyle(key, srAfter) && !srAfter.contains(1, helper.getTagType(key));

		if (!endStyleSet) {
			TagStyleRange sr = helper.makeTag(2, helper.getTagType(key), null);
			// The tag at the selection end is inserted before the one at beg, because an insert at
			// beg would move the end offset. A tag is skipped when the neighbouring character
			// already has the style, so the new run joins the existing one.
			addStyleRange(beg + len, sr.styledContent, sr);
		}
		if (!begStyleSet) {
			TagStyleRange sr = helper.makeTag(1, helper.getTagType(key), null);
			addStyleRange(beg, sr.styledContent, sr);
		}

		helper.repairStyleRanges(this);

		// When a tag went in at beg, the selected text moved right by one. With beg 10, len 5 and
		// no styled neighbours, tags land at 15 and then 10, and the selection becomes 11..16.
		if (begStyleSet) {
			setSelectionRange(beg, len);
		} else {
			setSelectionRange(beg + 1, len);
		}
	}

	private void removeStyleable(String key, int beg, int len) {
		setSelection(beg, beg); // collapse selection range to start

		boolean begStyleSet = helper.containsStyle(key, getStyleRangeAtOffset(beg - 1));
		boolean endStyleSet = helper.containsStyle(key, getStyleRangeAtOffset(beg + len - 1));

		// The style's own tags right beside the selection are removed with it, instead of closing
		// and reopening the style there.
		if (((TagStyleRange) getStyleRangeAtOffset(beg - 1)).contains(1, helper.getTagType(key))) {
			begStyleSet = false;
			beg--;
			len++;
		}
		if (((TagStyleRange) getStyleRangeAtOffset(beg + len)).contains(2, helper.getTagType(key))) {
			endStyleSet = false;
			len++;
		}
		int modLen = len;

		StyleRange[] rangesArray = getStyleRanges(beg, len, true);
		// Ranges are removed from the last to the first, and modLen loses each removed tag's
		// length. With len 7 and two one-character tags inside, modLen ends at 5, and that is used
		// to place the tag after the text.
		for (int idx = rangesArray.length - 1; idx >= 0; idx--) {
			TagStyleRange sr = (TagStyleRange) rangesArray[idx];

			if (sr.contains(1, helper.getTagType(key))
				|| sr.contains(2, helper.getTagType(key))) {
				removeStyleRange(sr);
				modLen -= sr.length;
			}
		}

		if (endStyleSet) {
			TagStyleRange sr = helper.makeTag(1, helper.getTagType(key), null);
			addStyleRange(beg + modLen, sr.styledContent, sr);
		}
		if (begStyleSet) {
			TagStyleRange sr = helper.makeTag(2, helper.getTagType(key), null);
			addStyleRange(beg, sr.styledContent, sr);
		}

		helper.repairStyleRanges(this);

		if (!begStyleSet) {
			setSelectionRange(beg, modLen);
		} else {
			setSelectionRange(beg + 1, modLen);
		}
	}

	/**
	 * A selection of an inline element's whole text takes in the element's tags, the user's
	 * selection often holding one of them, so that the tags put around it nest. Otherwise the tag
	 * markers at the selection's ends whose partner lies outside it, such as a block's tags in a
	 * selected line, hold none of its text and are left out, and an inline tag beside the selection
	 * whose partner lies inside it is taken in. Gives the new start and length.
	 */
	private Point wholeElement(int beg, int len) {
		int end = beg + len;
		TagStyleRange first = (TagStyleRange) getStyleRangeForOffset(beg);
		if (!first.isOpenStyle() && beg > 0) first = (TagStyleRange) getStyleRangeForOffset(beg - 1);
		boolean inline = first.isInlineAttr();
		TagStyleRange last = (TagStyleRange) getStyleRangeForOffset(end - 1);
		while (last.start > beg
			&& (last.isOpenStyle() || last.isCloseStyle() && !(inline && first.complementTagOf(last)))) {
			end = last.start;
			last = (TagStyleRange) getStyleRangeForOffset(end - 1);
		}
		if (!last.isCloseStyle()) last = (TagStyleRange) getStyleRangeForOffset(end);
		if (inline && first.complementTagOf(last)) {
			return new Point(first.start, last.start + last.length - first.start);
		}
		while (last != null && last.start == end && last.isCloseStyle() && partnerWithin(last, beg, end)) {
			end += last.length;
			last = (TagStyleRange) getStyleRangeForOffset(end);
		}
		first = (TagStyleRange) getStyleRangeForOffset(beg);
		while ((first.isOpenStyle() || first.isCloseStyle()) && first.start + first.length < end) {
			beg = first.start + first.length;
			first = (TagStyleRange) getStyleRangeForOffset(beg);
		}
		while (beg > 0) {
			first = (TagStyleRange) getStyleRangeForOffset(beg - 1);
			if (!first.isOpenStyle() || !partnerWithin(first, beg, end)) break;
			beg = first.start;
		}
		return new Point(beg, end - beg);
	}

	/** Whether an inline tag's partner lies between beg and end. */
	private boolean partnerWithin(TagStyleRange tag, int beg, int end) {
		if (!tag.isInlineAttr()) return false;
		for (StyleRange sr : getStyleRanges(beg, end - beg, true)) {
			if (tag.complementTagOf((TagStyleRange) sr)) return true;
		}
		return false;
	}

	/**
	 * Adds an ordered (numbered) list at the current insertion point.
	 */
	public void cmdOrdered() {
		insertList(Key.ORDERED);
	}

	/**
	 * Adds an unordered (bullet) list at the current insertion point.
	 */
	public void cmdUnordered() {
		insertList(Key.UNORDERED);
	}

	private void insertList(String listStyle) {
		if (getCaretOffset() >= getCharCount()) return;
		if (getSelectionRange().y != 0) return;
		if (helper.inUrl(this)) return;

		int dot = getCaretOffset();
		int beg = getCurrentLineOffset();
		int end = getCurrentLineEndOffset();

		if (end == getCharCount()) end--; // keep the end before the document end
		TagStyleRange srEnd = (TagStyleRange) getStyleRangeForOffset(end);
		if (srEnd != null && !srEnd.isContentStyle()) end = srEnd.start; // and before a tag at the line end

		// Existing text is kept inside the new item only when the line is not empty and the caret
		// is before its end.
		boolean includeText = beg < end && dot < end;

		TagStyleRange[] ranges = new TagStyleRange[] { //
			helper.makeTag(2, Tag.LI.value(), null, eol, null, eol), //
				helper.makeTag(2, helper.getTagType(listStyle), null, null, null, eol)};

		String styledContent = "";
		for (TagStyleRange sr : ranges) {
			styledContent += sr.styledContent;
		}

		if (includeText) {
			// The trailing pair goes in first, at the line end or at the caret. The leading pair
			// is then inserted at dot, so it does not shift the trailing pair and lands ahead of
			// it.
			addStyleRanges(end, styledContent, ranges);

		} else {
			addStyleRanges(dot, styledContent, ranges);
		}

		ranges[0] = helper.makeTag(1, helper.getTagType(listStyle), null, eol, eol, eol);
		ranges[1] = helper.makeTag(1, Tag.LI.value(), null, null, tab, null);

		styledContent = "";
		for (TagStyleRange sr : ranges) {
			styledContent += sr.styledContent;
		}

		addStyleRanges(dot, styledContent, ranges);
		helper.tidyPresentation(); // adjust presentation spacing

		// The caret is placed just after the leading pair, inside the new item.
		setCaretOffset(dot + ranges[0].length + ranges[1].length);
		sendCmdAppliedEvent();
	}

	/**
	 * Adds a <code>&lt;li&gt;</code> list item tag when the insertion point is in a list.
	 */
	public void cmdListItem() {
		if (getCaretOffset() >= getCharCount()) return;
		if (getSelectionRange().y != 0) return;

		if (helper.inList(this)) { // in a list, add list item
			if (helper.inUrl(this)) return;

			int dot = getCaretOffset();
			StyleRange[] ranges = new StyleRange[] { //
				helper.makeTag(2, Tag.LI.value(), null, eol, null, eol), //
					helper.makeTag(1, Tag.LI.value(), null, null, tab, null)};

			String styledContent = "";
			for (StyleRange sr : ranges) {
				styledContent += ((TagStyleRange) sr).styledContent;
			}

			addStyleRanges(dot, styledContent, ranges);
			helper.tidyPresentation(); // adjust presentation spacing

			setCaretOffset(dot + ranges[0].length + ranges[1].length);
			sendCmdAppliedEvent();
		}
	}

	/**
	 * Adds or edits a <code>&lt;a&gt;</code> link at the current insertion point.
	 */
	public void cmdUrl() {
		if (getCaretOffset() >= getCharCount()) return;
		TagStyleRange sr = null;

		if (getSelectionCount() > 0) {
			if (helper.findUrl(this, getSelection())) {
				sr = (TagStyleRange) getStyleRangeAtOffset(getCaretOffset());
			}
		} else if (helper.inUrl(this)) {
			helper.toUrlStart(this);
			sr = (TagStyleRange) getStyleRangeAtOffset(getCaretOffset());
		}

		editUrl(sr);
	}

	private void editUrl(TagStyleRange sr) {
		if (urlDialog == null) {
			urlDialog = new LinkDialog(getShell());
		}

		if (sr != null) {
			urlDialog.setAttributes(sr.attrs);
		} else {
			urlDialog.setAttributes(null);
		}

		urlDialog.open();
		if (urlDialog.getReturnCode() == 0) {
			if (sr == null) {
				// A new link is made through the generic tag path. The caret is then moved to its
				// start so that the range fetched next is the link tag.
				doCmd(Key.URL);
				helper.toUrlStart(this);
				sr = (TagStyleRange) getStyleRangeAtOffset(getCaretOffset());
			}
			// The source tag is rebuilt from the edited attributes, so the HTML output matches the
			// dialog.
			sr.attrs = urlDialog.getAttributes().getAttrMap();
			sr.hyperlink = true;
			sr.sourceContent = StyleUtil.rebuildHtmlTag(sr);

			setStyleRange(sr);
			sendCmdAppliedEvent();
		}
	}

	/**
	 * Adds a break tag to the current insertion point.
	 */
	public void cmdBreak() {
		if (getCaretOffset() >= getCharCount()) return;
		if (getSelectionCount() > 0) return;
		if (helper.inUrl(this)) return;

		int dot = getCaretOffset();
		TagStyleRange sr = helper.makeTag(3, Tag.BR.value(), null, eol, null, eol);
		addStyleRange(dot, sr.styledContent, sr);

		setCaretOffset(dot + sr.styledContent.length());
		sendCmdAppliedEvent();
	}

	/**
	 * Adds a paragraph tag to the current insertion point or around the current selection.
	 */
	public void cmdPara() {
		if (getCaretOffset() >= getCharCount()) return;

		if (getSelectionCount() == 0) {
			if (helper.inUrl(this)) return;
			if (helper.inHeader(this) != 0) return;

			// add new empty paragraph element as directed
			int dot = getCaretOffset();
			int dotAdjusted = dot;

			StyleRange[] ranges = new StyleRange[2];
			// The caret goes after both inserted tags when a paragraph is split, and only after
			// the first tag when a new paragraph is opened.
			if (helper.inPara(this)) { // in a paragraph, close previous
				ranges[0] = helper.makeTag(2, Tag.P.value(), null, eol, eol, eol);
				ranges[1] = helper.makeTag(1, Tag.P.value(), eol + eol, null, eol, eol);
				dotAdjusted += ranges[0].length + ranges[1].length;

			} else { // not in a paragraph, open one
				ranges[0] = helper.makeTag(1, Tag.P.value(), eol + eol, null, eol, eol);
				ranges[1] = helper.makeTag(2, Tag.P.value(), null, eol, eol, eol);
				dotAdjusted += ranges[0].length;
			}

			String styledContent = "";
			for (StyleRange sr : ranges) {
				styledContent += ((TagStyleRange) sr).styledContent;
			}

			addStyleRanges(dot, styledContent, ranges);
			setCaretOffset(dotAdjusted);

			sendCmdAppliedEvent();

		} else { // caret selection active
			int beg = getSelection().x;
			int end = getSelection().y;

			if (helper.inUrl(this, beg) || helper.inUrl(this, end)) return;
			if (helper.inHeader(this, beg) != 0 || helper.inHeader(this, end) != 0) return;

			// collapse the selection to its start
			setSelection(beg, beg);

			int bIdx = helper.inPara(this, beg);
			int eIdx = helper.inPara(this, end);

			String styledContent = "";

			if (bIdx == eIdx) { // start and end points within same or no paragraph
				if (bIdx < 0) { // neither start nor end point is in a paragraph
					StyleRange range = null;

					range = helper.makeTag(2, Tag.P.value(), null, eol, eol, eol);
					styledContent = ((TagStyleRange) range).styledContent;
					addStyleRange(end, styledContent, range);

					range = helper.makeTag(1, Tag.P.value(), eol + eol, null, eol, eol);
					styledContent = ((TagStyleRange) range).styledContent;
					addStyleRange(beg, styledContent, range);

					setCaretOffset(beg + range.length);

				} else { // start and end points both in same paragraph
					StyleRange[] ranges;

					ranges = new StyleRange[2];
					ranges[0] = helper.makeTag(2, Tag.P.value(), null, eol, eol, eol);
					ranges[1] = helper.makeTag(1, Tag.P.value(), eol + eol, null, eol, eol);

					for (StyleRange sr : ranges) {
						styledContent += ((TagStyleRange) sr).styledContent;
					}

					// The same pair is inserted at end and then at beg. This splits the paragraph
					// into three, with the selection in the middle one, and doing end first keeps
					// beg valid.
					addStyleRanges(end, styledContent, ranges);

					ranges[0] = helper.makeTag(2, Tag.P.value(), null, eol, eol, eol);
					ranges[1] = helper.makeTag(1, Tag.P.value(), eol + eol, null, eol, eol);

					styledContent = "";
					for (StyleRange sr : ranges) {
						styledContent += ((TagStyleRange) sr).styledContent;
					}

					addStyleRanges(beg, styledContent, ranges);
					setCaretOffset(beg + ranges[0].length + ranges[1].length);
				}

				helper.repairStyleRanges(this);
				sendCmdAppliedEvent();
			}
		}
	}

	/**
	 * Adds a horizontal rule to the current insertion point.
	 */
	public void cmdHRule() {
		if (getCaretOffset() >= getCharCount()) return;
		if (getSelectionCount() > 0) return;
		if (helper.inUrl(this)) return;

		TagStyleRange sr = helper.makeTag(3, Tag.HR.value(), eol, eol, eol, eol);
		addStyleRange(getCaretOffset(), sr.styledContent, sr);

		// sr.start is read after the insert, so it holds the offset that addStyleRange gave the
		// range.
		setCaretOffset(sr.start + sr.length);
		sendCmdAppliedEvent();
	}

	/**
	 * Displays a dialog for #code entry of special characters and adds the new code to the current insertion point.
	 */
	public void cmdSpChar() {
		if (getCaretOffset() >= getCharCount()) return;

		if (spCharDialog == null) {
			spCharDialog = new SpCharDialog(getShell());
		}

		spCharDialog.open();
		if (spCharDialog.getReturnCode() == 0) {
			String codes = spCharDialog.getCode();
			for (int idx = 0; idx < codes.length(); idx++) {

				String spChar = SpCharConversion.getCharReference(codes.charAt(idx));
				TagStyleRange sr = new TagStyleRange(6, null, null, spChar);

				// add special char code present to the source
				sr.styledContent = SpCharConversion.getUnicode(spChar);
				addStyleRange(getCaretOffset(), sr.styledContent, sr);
				// Each code becomes its own one-character range, and the caret moves past it
				// before the next code is added.
				setCaretOffset(getCaretOffset() + 1);
				helper.repairStyleRanges(this);

				sendTextModifyEvent(sr.start, sr.sourceContent.length(), sr.sourceContent);
			}
		}
	}

	/**
	 * Adds paired heading (&lt;h#&gt;...&lt;/h#&gt;) tags surrounding the current selection or at the current
	 * insertion point.
	 */
	public void cmdHeading(int level) {
		if (getCaretOffset() >= getCharCount()) return;

		int dotBeg = getCaretOffset();
		int dotEnd = dotBeg;
		if (getSelectionCount() > 0) {
			dotBeg = getSelection().x;
			dotEnd = getSelection().y;
			setSelection(dotBeg);
		}

		String style = "h" + String.valueOf(level);
		TagStyleRange srBeg = helper.makeTag(1, style, eol + eol, null, eol, null);
		TagStyleRange srEnd = helper.makeTag(2, style, null, eol + eol, null, eol);

		addStyleRange(dotEnd, srEnd.styledContent, srEnd); // do end first
		addStyleRange(dotBeg, srBeg.styledContent, srBeg);

		setCaretOffset(dotBeg + srBeg.length);
		helper.repairStyleRanges(this);

		sendCmdAppliedEvent();
	}

	/**
	 * Adds paired preformatted (&lt;pre&gt;...&lt;/pre&gt;) tags surrounding the current selection or at the current
	 * insertion point.
	 */
	public void cmdPreformat() {
		if (getCaretOffset() >= getCharCount()) return;

		int dotBeg = getCaretOffset();
		int dotEnd = dotBeg;
		if (getSelectionCount() > 0) {
			dotBeg = getSelection().x;
			dotEnd = getSelection().y;
			setSelection(dotBeg);
		}

		String style = Tag.PRE.value();
		TagStyleRange srBeg = helper.makeTag(1, style, eol + eol, null, eol, eol);
		TagStyleRange srEnd = helper.makeTag(2, style, null, eol + eol, eol, eol);

		addStyleRange(dotEnd, srEnd.styledContent, srEnd); // do end first
		addStyleRange(dotBeg, srBeg.styledContent, srBeg);

		setCaretOffset(dotBeg + srBeg.length);
		helper.repairStyleRanges(this);

		sendCmdAppliedEvent();
	}

	/**
	 * Sets the preferred text block alignment to left.
	 */
	public void cmdLeft() {
		cmdBlockAlign(Key.LEFT);
	}

	/**
	 * Sets the preferred text block alignment to right.
	 */
	public void cmdRight() {
		cmdBlockAlign(Key.RIGHT);
	}

	/**
	 * Sets the preferred text block alignment to center.
	 */
	public void cmdCenter() {
		cmdBlockAlign(Key.CENTER);
	}

	/**
	 * Sets the preferred text block alignment to justified.
	 */
	public void cmdJustify() {
		cmdBlockAlign(Key.JUSTIFY);
	}

	private void cmdBlockAlign(String alignment) {
		if (helper.inPara(this)) {
			TagStyleRange srBeg = helper.findBlockBeg(this);
			if (srBeg != null) {
				helper.changeStyleAlignment(srBeg, alignment);
				srBeg.sourceContent = StyleUtil.rebuildHtmlTag(srBeg);
				// The paragraph's opening range gets a rebuilt source tag, so the alignment
				// reaches the HTML.
				setStyleRange(srBeg);
				helper.repairStyleRanges(this);
				sendCmdAppliedEvent();
			}
		}
	}

	public void cmdCleaner() {
		cleanerActive = !cleanerActive;
	}

	public boolean isCleanerEnabled() {
		return cleanerActive;
	}

	public void cmdSpell() {
		// Spell checking can only be turned on while a dictionary is loaded. Otherwise it is
		// forced off.
		if (styledPopup.isDictionaryLoaded()) {
			spellActive = !spellActive;
			styledPopup.setSpellEnabled(spellActive);
		} else {
			spellActive = false;
		}
	}

	public void setSpellDictionary(String dictionary) {
		styledPopup.loadDictionary(dictionary);
	}

	public boolean isSpellActive() {
		return spellActive;
	}

	public void addMenuAdapter(IStyledPopupAdapter adapter) {
		styledPopup.addMenuAdapter(adapter);
	}

	/**
	 * Adds an image to the document and style range at the current insertion point, or edits the image already
	 * there.
	 */
	public void cmdImage() {
		if (getCaretOffset() >= getCharCount()) return;
		// A selection is collapsed to its start, and the image is placed or edited there.
		if (getSelectionCount() > 0) {
			setCaretOffset(getSelection().x);
		}

		if (imageDialog == null) {
			imageDialog = new ImageDialog(getShell());
		}

		if (helper.inImage(this)) {
			TagStyleRange sr = (TagStyleRange) getStyleRangeAtOffset(getCaretOffset());
			imageDialog.setAttributes(sr.attrs);
		} else {
			imageDialog.setAttributes(null);
		}

		imageDialog.open();
		if (imageDialog.getReturnCode() == 0) {
			cmdImage(imageDialog.getAttributes());
		}
	}

	/**
	 * Updates the attributes for the image at the caret position, inserting a new image tag if none is there.
	 * 
	 * @param attrList the new attributes
	 */
	private void cmdImage(AttributeList attrList) {
		TagStyleRange sr;

		if (helper.inImage(this)) {
			sr = (TagStyleRange) getStyleRangeAtOffset(getCaretOffset());

		} else {
			sr = helper.makeTag(3, Tag.IMG.value(), null);
			sr.styledContent = TagStyleRange.OBJECT;

			// The caret is put back on the new image, so the inImage check below finds it and the
			// range is updated.
			int dot = getCaretOffset();
			addStyleRange(dot, sr.styledContent, sr);
			setCaretOffset(dot);
		}

		sr.attrs = attrList.getAttrMap();
		sr.sourceContent = StyleUtil.rebuildHtmlTag(sr);
		helper.addImageToStyle(sr, attrList);

		if (helper.inImage(this)) setStyleRange(sr);
		// The redraw triggers the paint-object listener, which draws the image.
		redraw();

		sendCmdAppliedEvent();
	}

	/**
	 * Clears all applied styles for the selected text.
	 * <p>
	 * Removal of applied styles is accomplished by inserting zero-width characters carrying the closing and
	 * re-opening style tags immediately adjacent to the selection.
	 */
	public void cmdClearStyles() {
		if (getCaretOffset() >= getCharCount()) return;

		Point pos = getSelectionRange();
		int beg = pos.x;
		int len = pos.y;
		int end = beg + len;

		setSelection(beg); // collapse selection
		TagStyleRange sr = (TagStyleRange) getStyleRangeAtOffset(end - 1);
		setCaretOffset(end);

		// The markers for the end reopen the styles of the last selected character, which the tags
		// after the selection close, and each is inserted at the same offset. They go in before
		// the markers at beg, so beg is still the original selection start at this point. The
		// paragraph stays whole.
		if (sr.rise < 0) addStyleRange(end, zwch, helper.makeTag(1, Tag.SUB.value(), null));
		if (sr.rise > 0) addStyleRange(end, zwch, helper.makeTag(1, Tag.SUP.value(), null));
		if (sr.strikeout) addStyleRange(end, zwch, helper.makeTag(1, Tag.STRIKE.value(), null));
		if (sr.underline) addStyleRange(end, zwch, helper.makeTag(1, Tag.U.value(), null));
		if ((sr.fontStyle & SWT.ITALIC) > 0) addStyleRange(end, zwch, helper.makeTag(1, Tag.I.value(), null));
		if ((sr.fontStyle & SWT.BOLD) > 0) addStyleRange(end, zwch, helper.makeTag(1, Tag.B.value(), null));

		int lev = helper.inHeader(this);
		if (lev > 0) addStyleRange(end, zwch, helper.makeTag(1, "h" + String.valueOf(lev), null));

		int idx;
		// The markers for the start are built from the style just before the selection, not the
		// style inside it.
		sr = (TagStyleRange) getStyleRangeAtOffset(beg - 1);

		setCaretOffset(beg);
		if (sr.rise < 0) addStyleRange(beg++, zwch, helper.makeTag(2, Tag.SUB.value(), null));
		if (sr.rise > 0) addStyleRange(beg++, zwch, helper.makeTag(2, Tag.SUP.value(), null));
		if (sr.strikeout) addStyleRange(beg++, zwch, helper.makeTag(2, Tag.STRIKE.value(), null));
		if (sr.underline) addStyleRange(beg++, zwch, helper.makeTag(2, Tag.U.value(), null));
		if ((sr.fontStyle & SWT.ITALIC) > 0) addStyleRange(beg++, zwch, helper.makeTag(2, Tag.I.value(), null));
		if ((sr.fontStyle & SWT.BOLD) > 0) addStyleRange(beg++, zwch, helper.makeTag(2, Tag.B.value(), null));

		lev = helper.inHeader(this);
		if (lev > 0) addStyleRange(beg++, zwch, helper.makeTag(2, "h" + String.valueOf(lev), null));

		// remove zwch within the selection
		if (len > 0) {
			// beg has already moved past the markers added at the start, so this scans just the
			// originally selected text. It goes backwards so that deleting one character does not
			// shift the indices still to be visited.
			for (idx = beg + len - 1; idx >= beg; idx--) {
				if (getText(idx, idx).equals(zwch)) {
					replaceTextRange(idx, 1, "");
				}
			}
		}

		helper.repairStyleRanges(this);

		sendCmdAppliedEvent();
	}

	/**
	 * Repairs the content of the styled text widget to be consistent with the documented source.
	 * <p>
	 * Intended for missed or faulty texting manipulation.
	 */
	public void cmdRefresh() {
		if (getCaretOffset() >= getCharCount()) return;

		helper.tidyPresentation(); // adjust presentation spacing
		helper.repairStyleRanges(this);

		sendTextSetEvent();
	}

	// ===================================================================

	private void createStyleListeners() {
		styledPopup = new StyledPopupController(this);

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				sendDblClickEvent(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				handleMouseUp(e);
			}
		});

		addVerifyKeyListener(new VerifyKeyListener() {

			public void verifyKey(VerifyEvent e) {
				handleVerifyKey(e);
			}
		});

		addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Ctrl plus a letter gives a control character from 1 to 26. Adding 64 gives back
				// the upper-case letter, so Ctrl-B gives 2 + 64 = 66, which is 'B'.
				if ((e.stateMask & SWT.CTRL) != 0 && e.character > 0 && e.character <= 31) {
					int value = e.character + 64;
					char keyValue = (char) value;

					switch (keyValue) {
					case 'B': // Ctrl-B for bold
						cmdBold();
						break;
					case 'I': // Ctrl-I for italic
						cmdItalic();
						break;
					case 'U': // Ctrl-U for underline
						cmdUnderline();
						break;
					default:
						break;
					}
				}
			}
		});

		addExtendedModifyListener(new ExtendedModifyListener() {

			public void modifyText(ExtendedModifyEvent e) {
				handleExtendedModify(e);
			}
		});

		addPaintObjectListener(new PaintObjectListener() {

			public void paintObject(PaintObjectEvent event) {
				GC gc = event.gc;
				TagStyleRange sr = (TagStyleRange) event.style;
				if (sr.image != null && sr.contains(3, Tag.IMG.value())) {
					int x = event.x;
					// The image's ascent is lined up with the line's ascent, so the image sits on
					// the text baseline.
					int y = event.y + event.ascent - sr.metrics.ascent;
					gc.drawImage(sr.image, x, y);
				}
			}
		});

		addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				StyleRange[] ranges = getStyleRanges(true);
				boolean inHRef = false;

				for (StyleRange range : ranges) {
					TagStyleRange sr = (TagStyleRange) range;

					if (sr.hyperlink) {
						// inHRef carries over to later hyperlink ranges that follow one with an
						// href, so the whole link is underlined. It resets at the first range that
						// is not a link.
						inHRef |= sr.attrs != null && sr.attrs.get("href") != null;
						if (inHRef) {
							String str = getText(sr.start, sr.start + sr.length - 1);
							Point ref = getLocationAtOffset(sr.start);
							// The underline is drawn on the bottom pixel row of the line, as wide
							// as the link text in its own font.
							int height = getLineHeight(sr.start) - 1;

							gc.setFont(sr.font);
							int width = gc.stringExtent(str).x;
							if (width > 0) {
								gc.setForeground(linkColor);
								gc.setLineWidth(1);
								gc.drawLine(ref.x, ref.y + height, ref.x + width, ref.y + height);
							}
						}
					} else {
						inHRef = false;
					}

					if (sr.contains(3, Tag.HR.value())) {
						Rectangle rec = getClientArea();

						// The rule is drawn at the marker inside the hr content, at half the line
						// height, and spans the client width less 6 pixels.
						int mark = sr.styledContent.indexOf(zwch);
						int offset = sr.start + mark;

						Point ref = getLocationAtOffset(offset);
						int height = getLineHeight(offset) / 2;

						int width = rec.width - 6;

						gc.setLineWidth(1);
						helper.drawHRule(gc, ref.x + 1, ref.y + height, width, 1, hrColor, shadow);
					}
				}
			}
		});
	}

	protected void handleMouseUp(MouseEvent event) {
		Point p = getSelection();

		// The caret and selection are kept off offset 0 and off the document end. Every editing
		// command relies on that boundary.
		if (getCaretOffset() == 0) {
			setCaretOffset(1);

			if (p.x < p.y) {
				setSelection(getCaretOffset(), p.y);
			}

		} else if (getCaretOffset() == getCharCount()) {
			setCaretOffset(getCharCount() - 1);

			if (p.x < p.y) {
				setSelection(p.x, getCaretOffset());
			}

		} else {
			StyleRange[] ranges = getStyleRanges(true);
			int offset = getCaretOffset();
			int idx = getStyleRangeIndexForOffset(offset);

			if (idx != -1) {
				TagStyleRange sr = (TagStyleRange) ranges[idx];

				// Inside a range whose style is not 4, the caret snaps to the nearer edge, and a
				// tie goes to the start. With start 20 and length 6, a click at 23 gives l = 3 and
				// r = 3, so the caret goes to 20.
				if (sr.style != 4 && offset > sr.start) {
					int l = offset - sr.start;
					int r = sr.start + sr.length - offset;
					if (l <= r) {
						setCaretOffset(sr.start);
						if (p.x < p.y) {
							setSelection(p.x, sr.start);
						}
					} else {
						setCaretOffset(sr.start + sr.length);
						if (p.x < p.y) {
							setSelection(p.x, sr.start + sr.length);
						}
					}
				}
			} else {
				if (debug) logger.error("Mouse up in unstyled range.");
			}
		}
	}

	protected void handleVerifyKey(VerifyEvent event) {
		// The caret is clamped the same way as on mouse up, before any key is processed.
		if (getCaretOffset() == 0) {
			setCaretOffset(1);
		}
		if (getCaretOffset() == getCharCount()) {
			setCaretOffset(getCharCount() - 1);
		}

		switch (event.keyCode) {
		case SWT.BS:
			// A selection is deleted one backspace at a time from its end, so each tag boundary
			// gets the helper's handling. A single modify event then covers the whole selection.
			if (getSelectionCount() > 0) {
				Point sel = getSelection();
				int start = sel.x;
				int length = sel.y - sel.x;
				String replacedText = getTextRange(start, length);

				setSelection(sel.y);
				while (getCaretOffset() > sel.x) {
					helper.processBackSpaceKey(this, event);
				}
				sendTextModifyEvent(start, length, replacedText);

			} else {
				helper.processBackSpaceKey(this, event);
				if (getCaretOffset() >= 1) {
					sendTextModifyEvent(getCaretOffset() - 1, 1, getTextRange(getCaretOffset() - 1, 1));
				}
			}
			break;

		case SWT.TAB:
			helper.processTabKey(this, event);
			break;
		case SWT.CR:
			helper.processEnterKey(this, event);
			break;

		case SWT.DEL:
			if (getSelectionCount() > 0) {
				Point sel = getSelection();
				int start = sel.x;
				int length = sel.y - sel.x;
				String replacedText = getTextRange(start, length);

				setSelection(sel.y);
				while (getCaretOffset() > sel.x) {
					helper.processBackSpaceKey(this, event);
				}
				sendTextModifyEvent(start, length, replacedText);

			} else {
				helper.processDeleteKey(this, event);
				if (getCaretOffset() <= getCharCount() - 1) {
					sendTextModifyEvent(getCaretOffset(), 1, getTextRange(getCaretOffset(), 1));
				}
			}
			break;

		case SWT.ARROW_UP:
			helper.processArrowUpKey(this, event);
			break;
		case SWT.ARROW_DOWN:
			helper.processArrowDownKey(this, event);
			break;
		case SWT.ARROW_LEFT:
			helper.processArrowLeftKey(this, event);
			break;
		case SWT.ARROW_RIGHT:
			helper.processArrowRightKey(this, event);
			break;

		case SWT.PAGE_UP:
			helper.processPageUpKey(this, event);
			break;

		case SWT.PAGE_DOWN:
			helper.processPageDownKey(this, event);
			break;
		case SWT.HOME:
			helper.processHomeKey(this, event);
			break;
		case SWT.END:
			helper.processEndKey(this, event);
			break;

		default:
			// A character typed over a selection first deletes the selection as paste() does, so
			// tag boundaries are handled; the character then goes in at the caret. Shortcuts and
			// control characters leave the selection.
			if (getSelectionCount() > 0 && event.character > 31 && event.character != SWT.DEL
				&& (event.stateMask & (SWT.CTRL | SWT.ALT)) == 0) {
				Point sel = getSelection();
				setSelection(sel.y);
				while (getCaretOffset() > sel.x) {
					helper.processBackSpaceKey(this, null);
				}
			}
			break;
		}
	}

	protected void handleExtendedModify(ExtendedModifyEvent event) {
		int offset = getCaretOffset();

		if (event.length > 0 && offset < getCharCount()) {
			TagStyleRange sr = (TagStyleRange) getStyleRangeAtOffset(offset);

			if (sr != null) {
				if (!sr.isTextStyle()) {
					int idx = getStyleRangeIndexForOffset(offset);
					TagStyleRange srPrev = (TagStyleRange) getStyleRanges(true)[idx - 1];

					// Text typed onto a non-text range goes into the preceding range if its style
					// is 4, widened by one character. Otherwise a new text range is made that
					// copies the preceding range's attributes.
					if (srPrev.style == 4) {
						srPrev.length += 1;
						setStyleRange(srPrev);

					} else { // new text range after content
						TagStyleRange srNew = new TagStyleRange(4, null, null, null);

						helper.copyAttributes(srNew, srPrev);
						helper.assertHtmlAttributes(this, srNew);

						srNew.start = event.start;
						srNew.length = event.length;

						setStyleRange(srNew);
					}
				} else {
					sr.start = event.start;
					sr.length = event.length;
					setStyleRange(sr);
				}

				sendTextModifyEvent(event.start, event.length, event.replacedText);

			} else {
				if (debug) logger.error("Unexpected null StyleRange [offset=" + offset + "]");
			}
		}
	}

	public void sendTextSetEvent() {
		// All notifications use listener type 8000 and differ only by the event id. The text-set
		// and command-applied events cover the whole document, from 0 to the character count.
		StyledHtmlEvent styledTextEvent = new StyledHtmlEvent(this, 8001, 0, getCharCount());
		notifyListeners(8000, styledTextEvent);
	}

	public void sendTextModifyEvent(int start, int length, String replacedText) {
		StyledHtmlEvent styledTextEvent = new StyledHtmlEvent(this, 8002,
			start, length, replacedText);
		notifyListeners(8000, styledTextEvent);
	}

	public void sendCmdAppliedEvent() {
		StyledHtmlEvent styledTextEvent = new StyledHtmlEvent(this, 8003, 0,
			getCharCount());
		notifyListeners(8000, styledTextEvent);
	}

	public void sendDblClickEvent(MouseEvent e) {
		if (getCaretOffset() >= getCharCount()) return;

		// The link is looked up at the clicked location, not at the caret. A click beside the text
		// has no offset and no link.
		int offset = getOffsetAtPoint(new Point(e.x, e.y));
		if (offset < 0) return;
		TagStyleRange sr = (TagStyleRange) getStyleRangeAtOffset(offset);

		if (sr.hyperlink) {
			String href = helper.getUrlHref(this);
			if (href != null) {
				StyledHtmlEvent styledTextEvent = new StyledHtmlEvent(this,
					8004, offset, href);
				notifyListeners(8000, styledTextEvent);
			}
		}
	}

	public void addStyledHtmlListener(StyledHtmlListener textListener) {
		checkWidget();
		if (textListener == null) {
			// SWT.error throws on a null listener, so nothing is registered.
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		addListener(8000, textListener);
	}

}
