package net.fenbenia.jdoceditor.test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import net.fenbenia.jdoceditor.views.JDocView;
import net.fenbenia.swt.StyledHtml;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * What the IDE tests do as a user: a Java project with a source file, the file in the Java
 * editor, the JavaDoc view beside it, caret moves in the editor.
 */
public class Workbench {

	public static final String VIEW_ID = "net.fenbenia.jdoceditor.views.JDocView";

	public IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	public IJavaProject project;
	public ITextEditor editor;
	public JDocView view;

	/** the errors the workbench logs, such as a listener's exception */
	public static final List<IStatus> logged = new ArrayList<>();
	static {
		Platform.addLogListener((status, plugin) -> logged.add(status));
	}

	/** makes the project (once) and the file with the given source, opens both editor and view */
	public Workbench(String fileName, String source) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		if (!p.exists()) {
			p.create(null);
			p.open(null);
			IProjectDescription description = p.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			p.setDescription(description, null);
			p.getFolder("src").create(true, true, null);
			project = JavaCore.create(p);
			project.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFullPath().append("src")),
					JavaRuntime.getDefaultJREContainerEntry() }, null);
		}
		project = JavaCore.create(p);
		IFolder folder = p.getFolder("src/demo");
		if (!folder.exists()) folder.create(true, true, null);
		IFile file = folder.getFile(fileName);
		if (file.exists()) file.delete(true, null);
		file.create(new ByteArrayInputStream(source.getBytes()), true, null);
		page.closeAllEditors(false);
		view = (JDocView) page.showView(VIEW_ID);
		editor = (ITextEditor) IDE.openEditor(page, file);
		pump();
	}

	public static void pump() {
		Display display = Display.getCurrent();
		for (int idx = 0; idx < 20; idx++) {
			while (display.readAndDispatch()) {}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
	}

	public IDocument document() {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	/** puts the caret on the text, as a click there does */
	public void caretTo(String text) {
		page.activate(editor);
		editor.selectAndReveal(document().get().indexOf(text), 0);
		pump();
		((StyledText) editor.getAdapter(Control.class)).notifyListeners(SWT.MouseUp, new Event());
		pump();
	}

	public String left() {
		return view.area.getStyledHtmlLeft().getHtml();
	}

	public String right() {
		return view.area.getStyledHtmlRght().getHtml();
	}

	/**
	 * Opens the left pane's popup menu with the pointer on the given text, as a right-click there
	 * does, and returns the item on the path of labels (a submenu is opened on the way).
	 */
	public MenuItem popup(String text, String... path) {
		StyledHtml left = view.area.getStyledHtmlLeft();
		Point at = left.getLocationAtOffset(left.getText().indexOf(text));
		Display.getCurrent().setCursorLocation(left.toDisplay(at.x + 2, at.y + 2));
		Menu menu = left.getMenu();
		MenuItem found = null;
		for (String label : path) {
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				if (item.getText().replace("&", "").startsWith(label)) found = item;
			}
			menu = found.getMenu();
		}
		return found;
	}

	/** the labels of the popup menu opened with the pointer on the text */
	public List<String> popupLabels(String text) {
		List<String> labels = new ArrayList<>();
		for (MenuItem item : popup(text, "Create JavaDoc").getParent().getItems()) labels.add(item.getText());
		return labels;
	}

	/** the controls of the type below the parent, in creation order */
	public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Composite) found.addAll(controls((Composite) child, type));
		}
		return found;
	}

	/** the button with the label, pressed as a click does */
	public static void press(Composite parent, String label, boolean select) {
		for (Button button : controls(parent, Button.class)) {
			if (button.getText().equals(label)) {
				if ((button.getStyle() & SWT.RADIO) != 0) {
					for (Control sibling : button.getParent().getChildren()) {
						if (sibling instanceof Button) ((Button) sibling).setSelection(false);
					}
				}
				button.setSelection(select);
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalArgumentException(label);
	}

	/** runs the popup item on the path, as choosing it does */
	public void choose(String text, String... path) {
		popup(text, path).notifyListeners(SWT.Selection, new Event());
		pump();
	}
}
