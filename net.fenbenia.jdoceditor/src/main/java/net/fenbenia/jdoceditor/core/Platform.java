package net.fenbenia.jdoceditor.core;

import java.util.Map;

import net.fenbenia.jdoceditor.JDocEditorPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.SourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.formatter.DefaultCodeFormatter;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Static helpers for workbench, document and Java model access; the class cannot be instantiated.
 */
public class Platform {

	private static final Logger logger = Logger.getLogger(Platform.class);
	private static final boolean debug = false;

	/**
	 * This is the host line separator, used for formatter output when the content has no line
	 * delimiter of its own.
	 */
	public static final String eol = System.getProperty("line.separator");

	private Platform() {
	}

	/**
	 * Format the JavaDoc content.
	 * 
	 * @param content
	 * @param indent
	 * @return formated content
	 */
	public static String format(String content, int indent) {

		// Uses the selected project's options, including inherited ones, when a project is
		// returned, and otherwise the workspace options.
		IJavaProject proj = Type.getSelectedProject(null);
		Map<String, String> options;
		if (proj != null) {
			options = proj.getOptions(true);
		} else {
			options = JavaCore.getOptions();
		}

		DefaultCodeFormatter formatter = new DefaultCodeFormatter(options);

		int kind = CodeFormatter.K_JAVA_DOC;
		if (!content.trim().startsWith("/**")) {
			kind = CodeFormatter.K_MULTI_LINE_COMMENT;
		}

		Document jdoc = new Document(content);

		TextEdit edits = formatter.format(kind, content, 0, content.length(), indent,
				TextUtilities.determineLineDelimiter(content, eol));
		// A null edit means the formatter could not handle the text, so the input is returned
		// unformatted.
		if (edits != null) {
			try {
				edits.apply(jdoc);
			} catch (BadLocationException e) {
				// If applying the edits fails, the document text is returned as it then stands.
				e.printStackTrace();
			}
			return jdoc.get();
		} else {
			logger.error("Failed to format the JavaDoc comment.");
		}

		return content;
	}

	/**
	 * Extract the prefix: leading whitespace when the first character on the line is non-whitespace.
	 * 
	 * @param doc
	 * @param offset
	 * @return
	 */
	public static String determinePrefix(IDocument doc, int offset) {
		try {
			IRegion region = doc.getLineInformationOfOffset(offset);
			int beg = region.getOffset();
			int len = region.getLength();
			for (int idx = beg; idx < beg + len; idx++) {
				char c = doc.getChar(idx);
				if (!Character.isWhitespace(c)) {
					return doc.get(beg, idx - beg);
				}
			}
		} catch (BadLocationException e) {
			logger.error("Could not determine prefix", e);
		}
		return "";
	}

	/**
	 * find indentation level
	 * 
	 * @param prefix
	 * @return
	 */
	public static int determineIndentLevel(String prefix) {
		int level = 0;
		if (prefix.length() == 0) {
			return level;
		}
		// tabs count first
		for (int i = 0; i < prefix.length(); i++) {
			if (prefix.charAt(i) == '\t') {
				level++;
			}
		}
		if (level > 0) {
			return level;
		}

		int len = prefix.length();
		// Without tabs, spaces count 4 per level if divisible by 4, else 2 per level if even, and
		// an odd count gives 0. For example, 8 spaces give 2, 6 give 3, and 5 give 0.
		if (len % 4 == 0) {
			level = len / 4;
		} else if (len % 2 == 0) {
			level = len / 2;
		}
		return level;
	}

	public static String fetch(IDocument cuDocument, int offset, int length) {
		try {
			// Returns null on a bad range, so callers must check for it.
			return cuDocument.get(offset, length);
		} catch (BadLocationException e) {
			logger.error("Failed to locate javadoc");
		}
		return null;
	}

	/**
	 * Replace JavaDoc block with new block.
	 * 
	 * @param bufText
	 * @param cuEditor
	 * @param doc
	 * @param offset
	 * @param length
	 */
	public static void restore(
			String bufText,
			ITextEditor cuEditor,
			IDocument doc,
			int offset,
			int length) {
		String delim = TextUtilities.getDefaultLineDelimiter(doc);

		String prefix = determinePrefix(doc, offset);
		int indentLevel = determineIndentLevel(prefix);

		// The text is formatted at the indent level of the line at offset. The line's own
		// whitespace is then added after every delimiter, since the first line already follows the
		// prefix in the document.
		String docText = Platform.format(bufText.trim(), indentLevel);
		docText = docText.replaceAll(delim, delim + prefix);

		try {
			int len = length;
			if (len > 0) {
				len = doc.get(offset, length).lastIndexOf('/') + 1;
			} else { // a new JavaDoc: the member follows on its own line, at its indent
				docText += delim + prefix;
			}
			doc.replace(offset, len, docText);
		} catch (BadLocationException e) {
			logger.error("Could not restore JavaDoc content", e);
		}

		// force reconcile on restore to editor view
		ICompilationUnit cuUnit = Platform.getCompilationUnit(cuEditor);
		try {
			cuUnit.reconcile(
					ICompilationUnit.NO_AST,
					false,
					null,
					null);
		} catch (JavaModelException e) {
			logger.error("Failed to reconcile on restore to Editor", e);
		}
	}

	/**
	 * Resolve the fully-qualified type name of the ref'd type relative to the selected java element.
	 * 
	 * @param javaSel
	 * @param refTypeSig
	 * @return
	 */
	public static String resolveSelectedType(IJavaElement javaSel, String refTypeSig) {

		// A type resolves names in its own context, and any other member in its declaring type's.
		// Non-members and failures give "".
		if (javaSel instanceof IMember) {
			IMember member = (IMember) javaSel;

			IType declaringType = member.getDeclaringType();
			if (javaSel instanceof IType) {
				declaringType = (IType) javaSel;
			}

			try {
				return JavaModelUtil.getResolvedTypeName(refTypeSig, declaringType);
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * @param selection
	 * @return selected java element
	 */
	public static IJavaElement getSelectedElement(ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			// Only the first element of a structured selection is looked at.
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof IJavaElement) {
				return (IJavaElement) element;
			}
		}
		return null;
	}

	/**
	 * @param token
	 * @return true, if the token represents a comment
	 */
	public static boolean isComment(int token) {

		if (isCommentJavadoc(token) || isCommentMultiLine(token) || isCommentSingleLine(token)) {
			return true;
		}
		return false;
	}

	/**
	 * @param token
	 * @return true, if the token represents a single line comment
	 */
	public static boolean isCommentSingleLine(int token) {

		if (token == ITerminalSymbols.TokenNameCOMMENT_LINE) {
			return true;
		}
		return false;
	}

	/**
	 * @param token
	 * @return true, if the token represents a multi line comment
	 */
	public static boolean isCommentMultiLine(int token) {

		if (token == ITerminalSymbols.TokenNameCOMMENT_BLOCK) {
			return true;
		}
		return false;
	}

	/**
	 * @param token
	 * @return true, if the token represents a javadoc comment
	 */
	public static boolean isCommentJavadoc(int token) {

		if (token == ITerminalSymbols.TokenNameCOMMENT_JAVADOC) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the active workbench from the plug-in object
	 * 
	 * @return the active workbench
	 */
	public static IWorkbench getActiveWorkbench() {

		// Each getter in this chain returns null when a link is missing instead of throwing.
		JDocEditorPlugin plugin = JDocEditorPlugin.getDefault();
		if (plugin == null) {
			return null;
		}
		return plugin.getWorkbench();
	}

	/**
	 * Gets the active workbench window from the active workbench
	 * 
	 * @return the active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {

		IWorkbench workbench = getActiveWorkbench();
		if (workbench == null) {
			return null;
		}
		return workbench.getActiveWorkbenchWindow();
	}

	/**
	 * Gets the active workbench page from the active workbench window
	 * 
	 * @return the active workbench page
	 */
	public static IWorkbenchPage getActivePage() {

		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		return window.getActivePage();
	}

	/**
	 * Activates the specified editor in the page of its editor site.
	 * 
	 * @param activeEditor
	 */
	public static void setActivePage(final IEditorPart activeEditor) {

		// Activates the editor in its own page, and does nothing if it has no site or page.
		IEditorSite site = activeEditor.getEditorSite();
		if (site == null) {
			return;
		}
		IWorkbenchPage page = site.getPage();
		if (page == null) {
			return;
		}

		page.activate(activeEditor);
	}

	/**
	 * Gets the active IEditorPart from the active workbench page
	 * 
	 * @return the active editor
	 */
	public static IEditorPart getActiveEditor() {

		IWorkbenchPage activePage = Platform.getActivePage();
		if (activePage == null) {
			return null;
		}
		return activePage.getActiveEditor();
	}

	/**
	 * Gets the active selection provider from the active editor part
	 * 
	 * @return the active selection provider
	 */
	public static ISelectionProvider getActiveSelectionProvider() {

		// get active part
		IEditorPart activeEditor = getActiveEditor();
		if (activeEditor == null) {
			return null;
		}
		IEditorSite editorSite = activeEditor.getEditorSite();
		if (editorSite == null) {
			return null;
		}
		ISelectionProvider selectionProvider = editorSite.getSelectionProvider();
		if (selectionProvider == null) {
			return null;
		}
		return selectionProvider;
	}

	/**
	 * Gets the active document from the active editor
	 * 
	 * @return the active document
	 */
	public static IDocument getActiveDocument() {

		// get active part
		IEditorPart activeEditor = getActiveEditor();
		// Only text editors yield a document here; anything else gives null.
		if (activeEditor != null && activeEditor instanceof ITextEditor) {
			IDocumentProvider docProvider = ((ITextEditor) activeEditor).getDocumentProvider();
			if (docProvider == null) {
				return null;
			}

			IEditorInput editorInput = activeEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}
			return docProvider.getDocument(editorInput);
		}
		return null;
	}

	/**
	 * Make a compilation unit from the given editor.
	 * 
	 * @param editor
	 * @return compilation unit
	 */
	public static ICompilationUnit getCompilationUnit(ITextEditor editor) {

		// An input that is already a compilation unit is used as it is. Others go through the JDT
		// working copy manager, which gives null for inputs it does not manage.
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof ICompilationUnit) {
			return (ICompilationUnit) editorInput;
		}
		return JavaUI.getWorkingCopyManager().getWorkingCopy(editorInput);
	}

	/**
	 * Finds the IJavaElement at the given offset in the compilation unit of the given editor.
	 * Reconciles the compilation unit if needed.
	 * 
	 * @param cuEditor
	 * @param offset
	 * @return IJavaElement or null when not found
	 */
	public static IJavaElement getElementAt(ITextEditor cuEditor, int offset) {

		ICompilationUnit unit = getCompilationUnit(cuEditor);
		if (unit != null) {
			try {
				if (!unit.isConsistent()) {
					// bring the unit up to date before looking up the element
					unit.reconcile(ICompilationUnit.NO_AST, false, null, null);
				}
				// A unit still inconsistent after reconciling gives null rather than a lookup on
				// stale positions.
				if (!unit.isConsistent()) {
					logger.error("Compilation unit is not consistent; failed to reconcile");
					return null;
				}

				IJavaElement element = unit.getElementAt(offset);

				if (element != null) {
					return element;
				}

				// When nothing is found at offset, offsets before a leading package declaration
				// map to that declaration, and others (and those of an empty unit) map to null.
				element = unit.getChildren().length > 0 ? unit.getChildren()[0] : null;
				if (!(element instanceof IPackageDeclaration)) {
					return null;
				}

				int start = ((IPackageDeclaration) element).getSourceRange().getOffset();
				if (offset >= start) {
					return null;
				}

				return element;

			} catch (JavaModelException jme) {
				// Does-not-exist errors return null without logging; other model errors are
				// logged.
				if (!jme.isDoesNotExist()) {
					logger.error(jme);
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * @param member
	 * @return ISourceRange array: 0: member source range, 1: Javadoc source range
	 */
	public static ISourceRange[] getSourceRange(IMember member) {

		// Binary members have no source text, so there is nothing to return.
		if (member.isBinary()) {
			return null;
		}

		// Index 0 holds the member range and index 1 its Javadoc range; when the array is
		// returned, neither is null.
		ISourceRange[] ranges = new ISourceRange[2];
		try {
			ranges[0] = member.getSourceRange();
			if (ranges[0] == null || ranges[0].getOffset() <= -1) {
				return null;
			}
			ranges[1] = member.getJavadocRange();
			// With no Javadoc, an empty range at the member start marks where one would be
			// inserted.
			if (ranges[1] == null) {
				ranges[1] = new SourceRange(ranges[0].getOffset(), 0);
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
			return null;
		}
		return ranges;
	}

	/**
	 * @param member
	 * @param doc
	 * @return ISourceRange array: 0: member source range, 1: Javadoc source range
	 */
	public static ISourceRange[] getSourceRange(IPackageDeclaration member, IDocument doc) {
		ISourceRange[] ranges = new ISourceRange[2];
		try {
			ranges[0] = member.getSourceRange();
			if (ranges[0] == null || ranges[0].getOffset() <= -1) {
				return null;
			}
			if (ranges[0].getOffset() == 0) {
				int len = 0;
				boolean hasHeader = doc.get(0, ranges[0].getLength()).startsWith("/**");
				if (hasHeader) {
					len = doc.get(0, ranges[0].getLength()).indexOf("*/") + "*/".length();
				}
				ranges[1] = new SourceRange(0, len);
			} else {
				ranges[1] = new SourceRange(0, ranges[0].getOffset());
				ranges[0] = new SourceRange(0, ranges[0].getOffset() + ranges[0].getLength());
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
			return null;
		} catch (BadLocationException e) {
			e.printStackTrace();
			return null;
		}
		return ranges;
	}
}
