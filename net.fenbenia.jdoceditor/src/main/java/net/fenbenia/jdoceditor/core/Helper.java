package net.fenbenia.jdoceditor.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import net.fenbenia.jdoceditor.JDocEditorPlugin;
import net.fenbenia.jdoceditor.preferences.Prefs;
import net.fenbenia.jdoceditor.views.JDocView;
import net.fenbenia.swt.StyledHtml;

import org.apache.log4j.Logger;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.SourceRange;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Registers with the plugin preference store on construction; dispose must be called to
 * unregister.
 */
public class Helper implements IPropertyChangeListener {

	private static final Logger logger = Logger.getLogger(Helper.class);
	private static final boolean debug = false;

	/**
	 * The order here is the order TagComparator sorts tags into.
	 */
	private static final String[] tagList = new String[] { "see", "author", "since", "version",
			"serial", "serialField", "serialData", "deprecated", "param", "return", "throws",
			"exception"
	};

	private JDocView docView;
	private TagComparator tagComparator;

	/**
	 * Constructor for Helper.
	 * 
	 * @param docView
	 */
	public Helper(JDocView docView) {
		this.docView = docView;
		tagComparator = new TagComparator();

		// Listen to preference changes (sashes, toolbar, fonts)
		IPreferenceStore store = JDocEditorPlugin.getDefault()
				.getPreferenceStore();
		store.addPropertyChangeListener(this);
	}

	/**
	 * Called when the view is destroyed.
	 */
	public void dispose() {
		// Stop listening to preference changes
		IPreferenceStore store = JDocEditorPlugin.getDefault()
				.getPreferenceStore();
		store.removePropertyChangeListener(this);
	}

	/**
	 * PropertyChangeListener interface.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Font changes take no action here.
		if (!event.getProperty().equals("jdoceditor.editorFontPreference")) {
			if (event.getProperty().equals("jdoceditor.editorWidthPreference")) {
				updateSashWidth();
			} else if (event.getProperty().equals("jdoceditor.dictionary")) {
				updateDictionary();
			} else if (event.getProperty().equals("jdoceditor.toolbarLocation")) {
				updateCoolBarLocation();
			} else if (event.getProperty().equals("jdoceditor.editorStyleSheetPath")) {
				updateEditorStyleSheet();
			} else if (event.getProperty().equals("jdoceditor.editorUndoRedoLimit")) {

			}
		}
	}

	/**
	 * Update editor width.
	 */
	public void updateSashWidth() {
		int width = Prefs.getInt("jdoceditor.editorWidthPreference");
		docView.area.setSashOffset(width);
	}

	/**
	 * Update CoolBar location.
	 */
	public void updateCoolBarLocation() {
		boolean locAbove = Prefs.matches(
				"jdoceditor.toolbarLocation",
				"jdoceditor.toolbarLocationAbove");
		docView.area.setToolBarLocation(locAbove);
	}

	/**
	 * Update used StyleSheet.
	 */
	public void updateEditorStyleSheet() {

		// Both panes rebuild their query engines before sheets are added. The default sheet goes
		// first so the user sheet layers over it, and then the panes reload.
		docView.area.getStyledHtmlLeft().initCssQueryEngine();
		docView.area.getStyledHtmlRght().initCssQueryEngine();

		// load and add default stylesheet
		loadDefaultStyleSheet();

		// load user defined stylesheet on top of default...
		String cssPath = Prefs.getString("jdoceditor.editorStyleSheetPath");
		if (cssPath.length() > 0) {
			docView.area.getStyledHtmlLeft().addStyleSheet(cssPath);
			docView.area.getStyledHtmlRght().addStyleSheet(cssPath);
		}

		docView.area.getStyledHtmlLeft().reload();
		docView.area.getStyledHtmlRght().reload();
	}

	/**
	 * Load default stylesheet from jar.
	 */
	@SuppressWarnings("resource")
	private void loadDefaultStyleSheet() {
		URL url = JDocEditorPlugin.class.getClassLoader().getResource("default.css");
		try {
			// Each pane gets its own stream, since a reader can be read only once.
			docView.area.getStyledHtmlLeft().addStyleSheet(
					new InputStreamReader(url.openStream()));
			docView.area.getStyledHtmlRght().addStyleSheet(
					new InputStreamReader(url.openStream()));
		} catch (IOException e) {
			logger.error("Failed to open default stylesheet");
		}
	}

	/**
	 * Update dictionary.
	 */
	public void updateDictionary() {
		String dictionary = Prefs.getString("jdoceditor.dictionary");
		// An empty setting leaves the current dictionary in place. Only the left pane is spell
		// checked.
		if (dictionary.length() > 0) {
			docView.area.getStyledHtmlLeft().setSpellDictionary(dictionary);
		}
	}

	/**
	 * @return true, if new comment may be added
	 */
	public boolean newCommentConfirmation() {
		String title = "JDocEditor: New comment confirmation";
		String msg = "Generate and insert new JavaDoc comment?";
		if (MessageDialog.openConfirm(docView.getSite().getShell(), title, msg)) {
			return true;
		}
		return false;
	}

	/**
	 * Determine offset for tag insert.
	 * 
	 * @param docView
	 * @param jDoc
	 * @param html
	 * @param pos
	 */
	public int determineTagRelativeLocation(JDocView docView, String jDoc, StyledHtml html, Point pos) {

		int tagPos = jDoc.lastIndexOf(" */");
		int offset = -1;

		try {
			// Only the vertical position matters, so the column is fixed inside the line. This
			// changes the caller's Point.
			pos.x = 10;
			offset = html.getOffsetAtLocation(pos);
		} catch (IllegalArgumentException xcp) {
			// ignore, out of range error
		}

		// A click off the text, or at offset 0, keeps the default position.
		if (offset > 0) {
			int lnIdx = html.getLineAtOffset(offset);
			// the tag markers (zero-width) are left out, so a line that shows a tag starts with @
			String line = html.getLine(lnIdx).replace(StyledHtml.zwch, "");
			if (line.startsWith("@")) {
				line = Util.firstWord(line);
				// The insert point is after the line holding the first occurrence of that word in
				// jDoc. When a tag repeats, this need not be the clicked line. If the word or a
				// following line end is not found, the default is kept.
				offset = jDoc.indexOf(line);
				if (offset > -1) {
					offset = jDoc.indexOf(docView.cuEol, offset);
					if (offset > -1) {
						offset += docView.cuEol.length();
					}
				}
				if (offset > -1) {
					tagPos = offset;
				}
			}
		}

		return tagPos;
	}

	/**
	 * Returns the length of a leading multi-line comment, if found. Zero indicates no leading multi-line
	 * comment found. Otherwise, the returned length indicates the offset past the comment termination
	 * (treating leading white space after the termination as part of the comment).
	 * 
	 * @param docView
	 * @param body
	 * @return 0 if no leading comment is found, else the offset past the comment termination
	 * @throws StringIndexOutOfBoundsException if the comment terminates at the end of the body
	 */
	public int determineMLCommentLength(JDocView docView, String body) {

		int adj = 0;
		if (body.startsWith("/*")) {
			adj = body.indexOf("*/");
			if (adj == -1) {
				return 0;
			}
			adj += 2;

			do {
				if (!Character.isWhitespace(body.charAt(adj))) {
					return adj;
				}
				adj++;
			} while (adj < body.length());
		}
		return 0;
	}

	/**
	 * Returns the length of a leading single-line comment, if found. Zero indicates no leading
	 * single-line comment found. Otherwise, the returned length indicates the offset past the comment
	 * termination (treating leading white space after the termination as part of the comment).
	 * 
	 * @param docView
	 * @param body
	 * @return 0 if no leading comment is found, else the offset past the comment termination
	 * @throws StringIndexOutOfBoundsException if the comment terminates at the end of the body
	 */
	public int determineSLCommentLength(JDocView docView, String body) {

		int adj = 0;
		if (body.startsWith("//")) {
			adj = body.indexOf(docView.cuEol);
			if (adj == -1) {
				return 0;
			}
			adj += docView.cuEol.length();

			// A // comment with no line end after it counts as no comment. With eol "\n", "// x\n
			// void f()" returns 7.
			do {
				if (!Character.isWhitespace(body.charAt(adj))) {
					return adj;
				}
				adj++;
			} while (adj < body.length());
		}
		return 0;
	}

	/**
	 * @param docView
	 * @param cuSrcRanges source ranges for the compilation unit and its current javadoc
	 * @param adj
	 * @return
	 */
	public ISourceRange[] adjustForComment(JDocView docView, ISourceRange[] cuSrcRanges, int adj) {

		// This works on the caller's array itself, so the ranges passed in are changed as well as
		// returned. An adj of zero or less leaves them untouched.
		if (adj > 0) {
			int beg = cuSrcRanges[0].getOffset() + adj;
			int len = cuSrcRanges[0].getLength() - adj;
			// Moves the member start past the skipped comment and leaves an empty Javadoc range
			// there to mark where the new comment goes. For example, member (100, 50) with adj 9
			// becomes (109, 41), with Javadoc (109, 0).
			cuSrcRanges[0] = new SourceRange(beg, len);
			cuSrcRanges[1] = new SourceRange(beg, 0);
		}

		return cuSrcRanges;
	}

	/**
	 * @param text
	 * @param tags
	 * @param ntags
	 * @return
	 */
	public String mergeTags(String text, ArrayList<String> tags, ArrayList<String> ntags) {

		// Removes from ntags each generated tag whose trimmed text is a prefix of an existing tag,
		// so tags already written are not repeated. At most one generated tag is removed per
		// existing tag. Both lists are modified.
		for (String s : tags) {
			int idx = 0;
			boolean found = false;
			for (String n : ntags) {
				if (s.startsWith(n.trim())) {
					found = true;
					break;
				}
				idx++;
			}
			if (found) {
				ntags.remove(idx);
			}
		}

		// Generated tags go first, so the stable sort keeps them ahead of existing tags of the
		// same kind. For example, existing "param a the a" and "return x" with generated "param
		// a", "param b" and "return" yield param b, param a the a, return x.
		tags.addAll(0, ntags);
		Collections.sort(tags, tagComparator);

		StringBuilder sb = new StringBuilder();
		sb.append(text.trim() + docView.cuEol);
		for (String tag : tags) {
			sb.append("@" + tag.trim() + docView.cuEol);
		}
		sb.append(" */");

		return sb.toString();
	}

	public void createNewJavaDoc(MenuEvent event) {

		// Only members without a Javadoc get a new one. A missing, unplaced or empty Javadoc range
		// counts as none.
		if (docView.cuSrcRanges[1] == null ||
				docView.cuSrcRanges[1].getOffset() == -1 ||
				docView.cuSrcRanges[1].getLength() <= 0) {

			boolean done = false;
			// Each pass refetches the shrunk member range and peels one leading comment, until the
			// body starts with something else.
			while (!done) {
				String body = Platform.fetch(
						docView.cuDocument,
						docView.cuSrcRanges[0].getOffset(),
						docView.cuSrcRanges[0].getLength());

				if (body == null) {
					return;

				} else if (body.startsWith("/*") && body.contains("(non-Javadoc)")) {
					return;
				}

				// skip leading comments so the JavaDoc goes right before the Java code
				int adj = determineSLCommentLength(docView, body);
				if (adj > 0) {
					docView.cuSrcRanges = adjustForComment(docView, docView.cuSrcRanges, adj);
					continue;
				}

				adj = determineMLCommentLength(docView, body);
				if (adj > 0) {
					docView.cuSrcRanges = adjustForComment(docView, docView.cuSrcRanges, adj);
					continue;
				}

				done = true;
			}

			docView.autoTransferEditorToView = true;
			docView.stubber.generateJavaDoc(
					docView.cuEditor,
					docView.cuDocument,
					docView.cuSrcRanges);

		}
	}

	public void addJavaDocTag(MenuEvent event, Point pos, String tagType) {

		String jDoc = Platform.fetch(
				docView.cuDocument,
				docView.cuSrcRanges[1].getOffset(),
				docView.cuSrcRanges[1].getLength());
		if (jDoc == null) return;

		int offset = determineTagRelativeLocation(docView, jDoc, docView.area.getStyledHtmlLeft(), pos);
		if (offset > -1) {

			String delimiter = "";
			int lastEol = jDoc.lastIndexOf(docView.cuEol, offset);
			// a new line also when text stands before the insert point on its line
			if (lastEol == -1
					|| !jDoc.substring(lastEol, offset).replaceAll("[\\s*]", "").isEmpty()) {
				delimiter = docView.cuEol;
			}

			jDoc = jDoc.substring(0, offset) + delimiter + tagType + " " + docView.cuEol +
					jDoc.substring(offset);

			// move JavaDoc to viewer, update underlying document if necessary
			docView.autoTransferEditorToView = true;
			Platform.restore(
					jDoc, docView.cuEditor, docView.cuDocument, docView.cuSrcRanges[1].getOffset(),
					docView.cuSrcRanges[1].getLength());
		} else {
			logger.error("Failed to find valid tagPos");
		}
	}

	public void repairJavaDoc(MenuEvent event, Point pos) {

		String jDoc = Platform.fetch(
				docView.cuDocument,
				docView.cuSrcRanges[1].getOffset(),
				docView.cuSrcRanges[1].getLength());
		if (jDoc == null) return;

		// Split the JavaDoc into its leading text and its tags
		String[] lines = jDoc.substring(0, jDoc.lastIndexOf("*/")).split("\\s*\\*\\s*@");
		ArrayList<String> tags = new ArrayList<String>();
		tags.addAll(Arrays.asList(lines));

		String text = tags.remove(0);

		// Initialize and parse new JavaComment section
		String jd = docView.stubber.createComment(
				docView.cuEditor, docView.cuDocument, docView.cuSrcRanges);
		String[] nlines = jd.substring(0, jd.lastIndexOf("*/")).split("\\s*\\*\\s*@");
		ArrayList<String> ntags = new ArrayList<String>();
		ntags.addAll(Arrays.asList(nlines));
		// The existing description is kept; only tags missing from it are taken from the generated
		// comment.
		ntags.remove(0); // drop generated text, keep current text

		jDoc = mergeTags(text, tags, ntags);

		// move JavaDoc to viewer, update underlying document if necessary
		docView.autoTransferEditorToView = true;
		Platform.restore(
				jDoc, docView.cuEditor, docView.cuDocument, docView.cuSrcRanges[1].getOffset(),
				docView.cuSrcRanges[1].getLength());
	}

	/**
	 * A tag ranks by the first tagList entry it starts with. Tags matching no entry rank 12, after
	 * all others. Equal ranks compare as 0, and Collections.sort is stable, so their order is
	 * kept.
	 */
	class TagComparator implements Comparator<String> {

		@Override
		public int compare(String s1, String s2) {

			// order by position of the matching tag in the tag list
			int l = 0;
			for (String tag : tagList) {
				if (s1.startsWith(tag)) {
					break;
				}
				l++;
			}

			int r = 0;
			for (String tag : tagList) {
				if (s2.startsWith(tag)) {
					break;
				}
				r++;
			}

			if (l < r) return -1;
			else if (l > r) return 1;

			return 0;
		}
	}

}
