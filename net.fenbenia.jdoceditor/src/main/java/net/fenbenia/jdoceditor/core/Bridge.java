/*
 * Moves JavaDoc text in both directions between a compilation unit document and a styled HTML
 * editor. transferToView reads a source range, turns the comment into an HTML body holding the
 * description and then a paragraph of tags, and shows it in the editor. transferToEditor reads the
 * editor's HTML back, rebuilds a JavaDoc comment with the unit's line ending and hands it to
 * Platform.restore. The connection state guards each direction: view transfers need EDITOR_DRIVEN
 * and editor transfers need VIEW_DRIVEN. The public editor field must be set before either
 * transfer.
 */
package net.fenbenia.jdoceditor.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenbenia.jdoceditor.preferences.Prefs;
import net.fenbenia.jdoceditor.views.JDocView;
import net.fenbenia.swt.StyledHtml;

import org.apache.log4j.Logger;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

public class Bridge {

	private static final Logger logger = Logger.getLogger(Bridge.class);
	private static final boolean debug = false;

	private static final String LnEnds = "\\r\\n|[\\r\\n\\u0085\\u2028\\u2029]";
	private static final String regex = "<span class=\"tags\">\\s*(@[a-zA-Z_ 0-9]+)</span>";
	private static final Pattern pat = Pattern.compile(regex);

	private JDocView jDocView;

	public StyledHtml editor;

	private int connectionState = OPEN_CIRCUIT;

	public static final int OPEN_CIRCUIT = 0;
	public static final int VIEW_DRIVEN = 1;
	public static final int EDITOR_DRIVEN = 2;
	public static final int UNDEFINED = -1;

	public static final int MEMBER = 0;
	public static final int PACKAGE = 1;

	private int elementType;
	private boolean containsTags = false;

	public Bridge(JDocView jDocView) {
		this.jDocView = jDocView;
	}

	public int getConnectionState() {
		return connectionState;
	}

	/**
	 * Any state other than the three known ones is logged and replaced by OPEN_CIRCUIT; the
	 * element type is stored unchecked.
	 */
	public void setConnectionState(int connectionState, int elementType) {
		switch (connectionState) {
			case OPEN_CIRCUIT:
			case VIEW_DRIVEN:
			case EDITOR_DRIVEN:
				break;
			default:
				logger.error("Unknown state request - setting OPEN_CIRCUIT.");
				connectionState = OPEN_CIRCUIT;
				break;
		}

		this.connectionState = connectionState;
		this.elementType = elementType;
	}

	public void transferToView(IDocument doc, ISourceRange range) {
		// A null range or a negative offset means the member has no JavaDoc, so the editor is
		// cleared.
		if (range != null && range.getOffset() > -1) {
			transferToView(doc, range.getOffset(), range.getLength());
		} else {
			editor.clear();
		}
	}

	public void transferToView(IDocument doc, int offset, int length) {
		if (connectionState != EDITOR_DRIVEN) {
			logger.error("Restore to editor attempted while not editor_driven.");
			editor.clear();
			return;
		}

		String content = "";
		try {
			content = doc.get(offset, length);
		} catch (BadLocationException e) {
			logger.error("Could not extract JavaDoc content", e);
		}

		containsTags = false; // until filterToHtml finds tags in this member's JavaDoc
		if (content != null && content.length() > 0) {
			content = filterToHtml(content);
		} else {
			content = "<body></body>"; // no JavaDoc yet: an empty body, which typing fills
		}

		editor.setText(content);
	}

	private String filterToHtml(String content) {
		String construct = content.replaceFirst("/\\*\\*", "").trim();

		// strip ending comment separator
		int len = construct.length();
		if (construct.charAt(len - 1) == '/' && construct.charAt(len - 2) == '*') {
			construct = construct.substring(0, len - 2);
		}
		StringBuffer sbCmt = new StringBuffer(); // comment
		StringBuffer sbTag = new StringBuffer(); // tags

		boolean inTags = false;
		containsTags = false;

		String[] lines = construct.split(LnEnds);
		for (String ln : lines) {

			ln = ln.replaceFirst("^\\s*\\*\\s*", "");
			ln = ln.trim();

			// The first tag opens the tag paragraph and each later tag follows a <br /> and the
			// view line ending; untagged lines after a tag continue it, while earlier lines join
			// the description with single spaces.
			if (ln.startsWith("@")) {
				if (!inTags) {
					sbTag.append("<p>");
					inTags = true;
					containsTags = true;
				} else {
					sbTag.append("<br />" + jDocView.shEol);
				}
				if (Prefs.getBoolean("jdoceditor.tagEnable")) {
					addSpanTags(sbTag, ln);
				} else {
					sbTag.append(ln);
				}

			} else if (inTags) {
				if (ln.length() > 0) sbTag.append(" "); // the empty line before */ adds no space
				sbTag.append(ln);

			} else {
				sbCmt.append(ln);
				sbCmt.append(" ");
			}
		}

		if (inTags) {
			sbTag.append("</p>");
		}

		construct = "<body>" + sbCmt.toString().trim() + sbTag.toString() + "</body>";
		return construct;
	}

	private void addSpanTags(StringBuffer sbTag, String ln) {
		// Example: "@param  x  the value" collapses to "@param x the value" and becomes <span
		// class="tags">@param x</span> the value; for other tags only the tag itself is wrapped,
		// as in <span class="tags">@return</span> the sum.
		ln = ln.replaceAll("\\s+", " ");
		String[] parts = ln.split(" ", 3);
		int pNum = parts.length;

		sbTag.append("<span class=\"tags\">");
		sbTag.append(parts[0]);
		if (parts[0].equals("@param")) {
			if (pNum > 1) {
				sbTag.append(" " + parts[1]);
			}
			sbTag.append("</span>");

		} else {
			sbTag.append("</span>");
			if (pNum > 1) {
				sbTag.append(" " + parts[1]);
			}
		}
		if (pNum > 2) {
			sbTag.append(" " + parts[2]);
		}
	}

	public boolean containsTags() {
		return containsTags;
	}

	/**
	 * ranges[1] is the JavaDoc range; without one, the new text goes to the start offset of
	 * ranges[0] with a length of zero.
	 */
	public void transferToEditor(ITextEditor cuEditor, IDocument doc, ISourceRange[] ranges) {
		if (ranges[1] != null && ranges[1].getOffset() > -1) {
			transferToEditor(cuEditor, doc, ranges[1]);

		} else {
			transferToEditor(cuEditor, doc, ranges[0].getOffset(), 0);
		}
	}

	public void transferToEditor(ITextEditor cuEditor, IDocument doc, ISourceRange range) {
		transferToEditor(cuEditor, doc, range.getOffset(), range.getLength());
	}

	public void transferToEditor(ITextEditor cuEditor, IDocument doc, int offset, int length) {
		if (doc == null) {
			logger.error("Restore to document has gone missing.");
			return;
		}
		if (connectionState != VIEW_DRIVEN) {
			logger.error("Restore to buffer attempted while not view_driven.");
			return;
		}
		String bufText = filterToJavaDoc(editor.getHtml().trim());
		Platform.restore(bufText, cuEditor, doc, offset, length);
	}

	private String filterToJavaDoc(String content) {

		// Element 1 of the split is the text between the first body tag and the next one.
		String comment = content.split("</?body>")[1];
		Matcher matcher = pat.matcher(comment);
		comment = matcher.replaceAll("$1");

		// Splits at the first paragraph that starts with a tag. Part 0 is the description. Part 1
		// is the tags, with <br /> and the line end after it turned into the editor's line
		// ending. Without tags, empty paragraphs are removed.
		String[] parts = comment.split("<p>\\s*@", 2);
		if (parts.length == 1) {
			parts[0] = parts[0].trim().replaceAll("<p>\\s*</p>", "");
		} else {
			parts[0] = parts[0].trim();
			// A <br /> with an optional following line end becomes the unit's line ending, and
			// paragraph closings are dropped.
			parts[1] = "@" + parts[1].trim().replaceAll("<br />(?:" + LnEnds + ")?", jDocView.cuEol)
					.replaceAll("</p>", "");
		}

		StringBuffer sb = new StringBuffer();
		sb.append("/** ");
		// javadoc single line mode
		if (!Prefs.getBoolean("jdoceditor.singleLineDocPreference")) {
			sb.append(jDocView.cuEol);
		}
		sb.append(parts[0]);
		if (parts.length > 1) {
			sb.append(jDocView.cuEol + parts[1]);
		}
		sb.append(jDocView.cuEol);
		sb.append(" */");
		return sb.toString();
	}
}
