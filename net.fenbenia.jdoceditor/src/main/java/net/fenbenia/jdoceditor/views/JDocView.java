package net.fenbenia.jdoceditor.views;

import net.fenbenia.jdoceditor.actions.PopupAdapter;
import net.fenbenia.jdoceditor.core.Bridge;
import net.fenbenia.jdoceditor.core.Element;
import net.fenbenia.jdoceditor.core.Helper;
import net.fenbenia.jdoceditor.core.Platform;
import net.fenbenia.jdoceditor.core.Stubber;
import net.fenbenia.jdoceditor.preferences.Prefs;
import net.fenbenia.swt.event.StyledHtmlEvent;
import net.fenbenia.swt.event.StyledHtmlListener;

import org.apache.log4j.Logger;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * View for editing the Javadoc of the element selected in the active Java editor.
 */
public class JDocView extends ViewPart {
	
	private static final Logger logger = Logger.getLogger(JDocView.class);
	private static final boolean debug = false;
	
	public int elementType;			// IMember or IPackageDeclaration selected
	public JDocViewArea area;		// Area containing the view display
	public ITextEditor cuEditor;		// the editor for the selection
	private StyledText cuWidget;	// the associated CU widget
	public IDocument cuDocument;	// the associated CU document
	
	private Bridge bridge;
	public String cuEol;
	public String shEol;
	
	private WorkbenchListener workbenchListener;
	private ContentListener contentListener;
	private CursorListener cursorListener;
	private StyledListener styledListener;
	private HtmlListener htmlListener;

	public ISourceRange cuSrcRanges[];

	private Helper helper = new Helper(this);
	public Stubber stubber;
	
	public boolean autoTransferEditorToView;
	
	/**
	 * Each listener is created once so that the same instance can later be removed from the page,
	 * document and widget it was added to.
	 */
	public JDocView() {
		super();

		bridge = new Bridge(this);
		stubber = new Stubber(this);
		workbenchListener = new WorkbenchListener();
		contentListener = new ContentListener();
		cursorListener = new CursorListener();
		htmlListener = new HtmlListener();
		styledListener = new StyledListener();
	}

	@Override
	public void createPartControl(Composite parent) {
		area = new JDocViewArea(parent, SWT.NONE);
		
		// Toolbar commands and feedback act on the left, editable pane only.
		area.getCoolBar().addCommandListener(area.getStyledHtmlLeft());
		area.getCoolBar().addFeedbackListener(area.getStyledHtmlLeft());

		GridDataFactory.fillDefaults().grab(true, true).applyTo(area);
		GridLayoutFactory.fillDefaults().margins(2, 2).spacing(2, 2).applyTo(area);

		helper.updateCoolBarLocation();
		helper.updateEditorStyleSheet();
		helper.updateDictionary();

		// Deferred until after the first layout. Before that the sash form has zero width, and
		// setSashOffset would fall back to its default weights.
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				helper.updateSashWidth();
			}
		 });

		shEol = area.getStyledHtmlLeft().getLineDelimiter();

		area.getStyledHtmlRght().addStyledHtmlListener(htmlListener);
		// The bridge writes into the left pane. The right pane receives the generated element
		// text.
		bridge.editor = area.getStyledHtmlLeft();
		area.getStyledHtmlLeft().addStyledHtmlListener(styledListener);
		area.getStyledHtmlLeft().addFocusListener(styledListener);
		area.getStyledHtmlLeft().addCaretListener(styledListener);
		area.getStyledHtmlLeft().addMenuAdapter(new PopupAdapter(this));

		// Start the speller if enabled by preference
		if (Prefs.getBoolean("jdoceditor.enableSpellChecking") && Prefs.getBoolean("jdoceditor.enableSpellerOnStart")) {
			area.getStyledHtmlLeft().cmdSpell();
		}

		// Allows us to monitor events on the workbench
		getSite().getPage().addPartListener(workbenchListener);
		getSite().getPage().addSelectionListener(workbenchListener);

		// Connect to current selection and editor...when activated
		handleEditorSelectionChanged(Platform.getActiveEditor(), null);
	}

	/**
	 * Keyboard focus always goes to the left pane, the only editable one.
	 */
	@Override
	public void setFocus() {
		area.getStyledHtmlLeft().setFocus();
	}

	@Override
	public void dispose() {
		// Only drops the editor connection. The panes are not cleared because they are about to be
		// disposed.
		disconnect(false);

		getSite().getPage().removeSelectionListener(workbenchListener);
		getSite().getPage().removePartListener(workbenchListener);

		helper.dispose();
		super.dispose();
	}

	/**
	 * Selecting in an editor only connects; the element follows from later caret events. Selecting
	 * in the Outline connects to the active text editor and also loads the selected element. Any
	 * other part, or the Outline with no text editor active, disconnects and clears both panes.
	 */
	protected void handleEditorSelectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part instanceof ITextEditor) {
			ITextEditor editor = (ITextEditor) part;
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput != null) {

				IJavaElement input = JavaUI.getEditorInputJavaElement(editorInput);
				// if we are editing a Java Compilation Unit...
				if (input instanceof ITypeRoot) {
					connect(editor, input);
				}
			}
		} else if (part instanceof ContentOutline
				&& Platform.getActiveEditor() instanceof ITextEditor) {
			ITextEditor editor = (ITextEditor) Platform.getActiveEditor();
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput != null) {

				IJavaElement input = JavaUI.getEditorInputJavaElement(editorInput);
				// if we are editing a Java Compilation Unit...
				if (input instanceof ITypeRoot) {
					connect(editor, input);

					IJavaElement element = Platform.getSelectedElement(selection);
					processElementSelection(element);
				}
			}
		} else {
			disconnect(true);
		}
	}

	/**
	 * Called on every selection event, even for the same editor. Removing the old listeners first
	 * keeps each one registered only once.
	 */
	private void connect(ITextEditor editor, IJavaElement input) {
		if (cuEditor != null) {
			removeDocumentListeners();
		}

		if (editor != null) {
			cuEditor = editor;
			installDocumentListeners();
			// The state is set with the element type from the previous selection until
			// processElementSelection updates it.
			bridge.setConnectionState(Bridge.EDITOR_DRIVEN, elementType);
		}
	}

	/**
	 * OPEN_CIRCUIT is set before the panes are cleared. The transfer listeners act only while
	 * VIEW_DRIVEN, so the emptied text is never written back into the editor.
	 */
	private void disconnect(boolean clear) {
		bridge.setConnectionState(Bridge.OPEN_CIRCUIT, Bridge.UNDEFINED);
		if (clear) {
			area.clearLeft();
			area.clearRight();
		}

		if (cuEditor != null) {
			removeDocumentListeners();
		}
		cuEditor = null;
		cuSrcRanges = null;
	}

	private void installDocumentListeners() {
		cuDocument = cuEditor.getDocumentProvider().getDocument(cuEditor.getEditorInput());
		cuDocument.addDocumentListener(contentListener);
		cuWidget = (StyledText) cuEditor.getAdapter(Control.class);
		cuWidget.addMouseListener(cursorListener);
		cuWidget.addKeyListener(cursorListener);
		cuEol = cuWidget.getLineDelimiter();
	}

	private void removeDocumentListeners() {
		if (cuDocument != null) {
			cuDocument.removeDocumentListener(contentListener);
			cuDocument = null;
		}
		if (cuWidget != null) {
			cuWidget.removeMouseListener(cursorListener);
			cuWidget.removeKeyListener(cursorListener);
			cuWidget = null;
		}
	}

	/**
	 * Writing the view text into the editor changes the Javadoc length, so the stored ranges are
	 * stale. Looking the element up again at the start of the first range refreshes them. While
	 * VIEW_DRIVEN the right pane is left untouched.
	 */
	protected void updateJavaDocOffsets() {
		// Reselect the element at the start of the current source range
		IJavaElement element = Platform.getElementAt(cuEditor, cuSrcRanges[0].getOffset());
		processElementSelection(element);
	}

	/**
	 * The caret offset is a widget offset. With folding it must be mapped to a document offset.
	 * Without the extension, the start of the visible region is added: for example a caret at 35
	 * with a region starting at 1200 gives 1235.
	 */
	protected void handleCursorPositionChange() {
		ITextViewer viewer = (ITextViewer) cuEditor.getAdapter(ITextOperationTarget.class);
		int offset = cuWidget.getCaretOffset();
		if (viewer instanceof ITextViewerExtension5) {
			ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
			offset = extension.widgetOffset2ModelOffset(offset);
		} else {
			offset += viewer.getVisibleRegion().getOffset();
		}

		// Get the element at the offset...could be null if nothing there
		IJavaElement element = Platform.getElementAt(cuEditor, offset);
		processElementSelection(element);
	}

	/**
	 * A null or unsupported element clears both panes and forgets the ranges. The next valid
	 * selection then always counts as a change.
	 */
	private void processElementSelection(IJavaElement element) {
		if (element == null) {
			area.clearLeft();
			area.clearRight();
			cuSrcRanges = null;
			return;
		}

		ISourceRange ranges[] = null;
		// If this is a package declaration, get the range of it.
		if (element instanceof IPackageDeclaration) {
			ranges = Platform.getSourceRange((IPackageDeclaration) element, cuDocument);
			// The element type is set before the null-range check, so it changes even when the
			// method returns early.
			elementType = Bridge.PACKAGE;
			
		} else if (element instanceof IMember) {
			ranges = Platform.getSourceRange((IMember) element);
			elementType = Bridge.MEMBER;
			
		} else { // clear out view and return
			area.clearLeft();
			area.clearRight();
			cuSrcRanges = null;
			return;
		}

		// No ranges, just quit
		if (ranges == null) {
			return;
		}

		// Only update when the selected ranges differ from the current ones
		if (cuSrcRanges == null || !ranges[0].equals(cuSrcRanges[0]) || !ranges[1].equals(cuSrcRanges[1])) {
			cuSrcRanges = ranges;

			// Content is generated and pushed to the view only while the editor drives the
			// connection. While VIEW_DRIVEN only the ranges are recorded.
			if (bridge.getConnectionState() == Bridge.EDITOR_DRIVEN) {
				// Generate the new element
				String content = Element.generate(element);
				area.getStyledHtmlRght().setText(content);
				bridge.transferToView(cuDocument, ranges[1]);
			}
		}
	}

	/**
	 * Handles all content changes such as line breaks or adding spaces
	 * 
	 * @param offset
	 * @param length
	 * @param text
	 */
	protected void handleDocumentChanged(int offset, int length, String text) {
		// The flag is consumed by the first document change. The state switches to EDITOR_DRIVEN
		// just long enough to reload the view from the editor, then returns to VIEW_DRIVEN. The
		// ranges are forgotten, so a JavaDoc rewritten in place (sorted tags) reloads too.
		if (autoTransferEditorToView) {
			autoTransferEditorToView = false;
			cuSrcRanges = null;
			bridge.setConnectionState(Bridge.EDITOR_DRIVEN, elementType);
			handleCursorPositionChange();
			bridge.setConnectionState(Bridge.VIEW_DRIVEN, elementType);
		}
	}

	protected void handleEditorPartClosed(IWorkbenchPartReference partRef) {
		disconnect(true);
	}

	/**
	 * Tracks part and selection events of the workbench page.
	 */
	class WorkbenchListener implements ISelectionListener, IPartListener2 {
		private boolean debug = false;
		/**
		 * Selection events are ignored while this view is hidden.
		 */
		private boolean viewVisible = true; // is the view visible?

		/*
		 * @see ISelectionListener#selectionChanged(IWorkbenchPart, ISelection)
		 */
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			if (viewVisible) {
				if (debug)
					logger.debug("selectionChanged [part=" + part.getClass().getName() + "]");
				handleEditorSelectionChanged(part, selection);
			}
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			// Passing false avoids instantiating parts that are not yet restored.
			IWorkbenchPart part = partRef.getPart(false);

			if (part == JDocView.this) {
				if (debug)
					logger.debug("viewVisible [part=" + partRef.getClass().getName() + "]");

				viewVisible = true;
			}
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			if (part == JDocView.this) {
				if (debug)
					logger.debug("viewHidden [part=" + partRef.getClass().getName() + "]");
				viewVisible = false;
			}
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			if (part == cuEditor) {
				if (debug)
					logger.debug("partClosed [part=" + partRef.getClass().getName() + "]");
				handleEditorPartClosed(partRef);
			}
		}

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			// Activating any part other than the connected editor, this view or the Outline
			// disconnects and clears the view. This includes another Java editor, which reconnects
			// on its next selection event.
			if (part != cuEditor && part != JDocView.this && !(part instanceof ContentOutline)) {
				if (debug)
					logger.debug("partActivated [part=" + partRef.getClass().getName() + "]");
				handleEditorPartClosed(partRef);
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			if (part == cuEditor) {
				if (debug)
					logger.debug("partDeactivated [part=" + partRef.getClass().getName() + "]");
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			if (debug)
				logger.debug("partBroughtToTop [part=" + partRef.getClass().getName() + "]");
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
			if (debug)
				logger.debug("partInputChanged [part=" + partRef.getClass().getName() + "]");
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			if (debug)
				logger.debug("partOpened [part=" + partRef.getClass().getName() + "]");
		}
	}

	class ContentListener implements IDocumentListener, IFileBufferListener {
		private boolean debug = false;

		@Override
		public void documentChanged(DocumentEvent event) {
			if (debug)
				logger.debug("documentChanged()");
			handleDocumentChanged(event.getOffset(), event.getLength(), event.getText());
		}

		@Override
		public void bufferDisposed(IFileBuffer buffer) {
			logger.error("bufferDisposed()");
			if (buffer instanceof ITextFileBuffer) {
				bridge.setConnectionState(Bridge.OPEN_CIRCUIT, Bridge.UNDEFINED);
				removeDocumentListeners();
			}
		}

		@Override
		public void documentAboutToBeChanged(DocumentEvent event) {
			if (debug)
				logger.debug("documentAboutToBeChanged() - start");
		}

		@Override
		public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {
			logger.error("bufferContentAboutToBeReplaced() - start");
		}

		@Override
		public void bufferContentReplaced(IFileBuffer buffer) {
			logger.error("bufferContentReplaced() - start");
		}

		@Override
		public void bufferCreated(IFileBuffer buffer) {
			logger.error("bufferCreated() - start");
		}

		@Override
		public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {
			logger.error("dirtyStateChanged() - start");
		}

		@Override
		public void stateChangeFailed(IFileBuffer buffer) {
			logger.error("stateChangeFailed() - start");
		}

		@Override
		public void stateChanging(IFileBuffer buffer) {
			logger.error("stateChanging() - start");
		}

		@Override
		public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {
			logger.error("stateValidationChanged() - start");
		}

		@Override
		public void underlyingFileDeleted(IFileBuffer buffer) {
			logger.error("underlyingFileDeleted() - start");
		}

		@Override
		public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
			logger.error("underlyingFileMoved() - start");
		}
	}

	class CursorListener implements MouseListener, KeyListener {

		/**
		 * Handled on release, after the key has moved the caret, so each keystroke or click is
		 * processed once.
		 */
		@Override
		public void keyReleased(KeyEvent e) {
			handleCursorPositionChange();
		}

		@Override
		public void mouseUp(MouseEvent e) {
			handleCursorPositionChange();
		}

		@Override
		public void keyPressed(KeyEvent e) {
			/*empty*/
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			/*empty*/
		}

		@Override
		public void mouseDown(MouseEvent e) {
			/*empty*/
		}
	}

	class StyledListener extends StyledHtmlListener implements FocusListener, CaretListener {
		private boolean debug = false;

		/**
		 * Transfers happen only while the view drives the connection. Text that the editor-driven
		 * transfer puts into the left pane is therefore never echoed back.
		 */
		@Override
		public void cmdApplied(StyledHtmlEvent event) {
			// Transfer the view text to the editor only while the view drives the connection
			if (bridge.getConnectionState() == Bridge.VIEW_DRIVEN) {
				if (debug)
					logger.debug("StyledHtmlListener cmdApplied");
				bridge.transferToEditor(cuEditor, cuDocument, cuSrcRanges);
				updateJavaDocOffsets();
			}
		}

		@Override
		public void textSet(StyledHtmlEvent event) {
			/*
			 * A quick change to the editor while no change to the view should not be processed!
			 */
		}

		@Override
		public void textModified(StyledHtmlEvent event) {
			if (bridge.getConnectionState() == Bridge.VIEW_DRIVEN) {
				if (debug)
					logger.debug("StyledHtmlListener textModified " + event.toString());

				bridge.transferToEditor(cuEditor, cuDocument, cuSrcRanges);
				updateJavaDocOffsets();
			}
		}

		/**
		 * Focus on the left pane makes the view the driver, while it shows an element of a
		 * connected editor, until an editor or Outline selection sets EDITOR_DRIVEN again.
		 */
		@Override
		public void focusGained(FocusEvent e) {
			if (debug)
				logger.debug("Setting to view driven");
			if (cuSrcRanges != null) bridge.setConnectionState(Bridge.VIEW_DRIVEN, elementType);
		}

		@Override
		public void focusLost(FocusEvent e) {
			/*empty*/
		}

		/*
		 * Force link to no longer take effect in the local styled text editor.
		 */
		@Override
		public void caretMoved(CaretEvent event) {
			int cc = area.getStyledHtmlLeft().getCharCount();
			int co = event.caretOffset;

			// When the text holds tags, the caret is kept off the position just before the end.
			// For example, with 50 characters a caret at 49 is moved back to 48.
			if (co + 1 == cc && bridge.containsTags()) {
				if (debug)
					logger.debug("Caret [co=" + co + ", cc=" + cc + "]");
				area.getStyledHtmlLeft().cmdCaretLeft();
			}
		}
	}

	class HtmlListener extends StyledHtmlListener {

		@Override
		public void cmdHRef(StyledHtmlEvent evt) {
			final String href = evt.href;
			// Help is shown after the current widget event has finished. The href is copied to a
			// final local so the Runnable can capture it.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(href);
				}
			});
		}
	}

	// == Used by Popup Adapter ===============================================

	public void createNewJavaDoc(MenuEvent event) {
		helper.createNewJavaDoc(event);
	}

	public void addJavaDocTag(MenuEvent event, final Point pos, String tagType) {
		helper.addJavaDocTag(event, pos, tagType);
	}

	public void repairJavaDoc(MenuEvent event, final Point pos) {
		helper.repairJavaDoc(event, pos);
	}

}
