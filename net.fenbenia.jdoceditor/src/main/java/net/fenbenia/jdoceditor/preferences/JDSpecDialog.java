/*
 * Builds a modal SWT dialog that adds or edits one JavaDoc location entry in a JDSpec, keyed by
 * its package prefix. open() creates the widgets and fills them from the spec, or resets them to
 * defaults. It then runs the event loop until the shell is disposed, so the call returns only
 * after the user closes the dialog. The storage-type radios switch the base-path label, enable or
 * disable the internal-path field, and decide whether Browse picks a directory or a file. OK
 * normalises backslashes, then writes every field back into the spec under the prefix.
 */
package net.fenbenia.jdoceditor.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields are recreated by each open() call and are usable only while that call's shell is
 * alive.
 */
public class JDSpecDialog extends Dialog {

	private Shell	dialogShell;
	private Composite	fieldsComposite;
	private Button	browseButton;
	private Label	titleLabel;
	private Button	buttonCancel;
	private Button	buttonOK;
	private Text	textIntPath;
	private Label	internalPathLabel;
	private Composite	buttonsComposite;
	private Button	buttonContainer;
	private Button	buttonFileSystem;
	private Group	storageGroup;
	private Button	buttonLocal;
	private Button	buttonRemote;
	private Group	relativeGroup;
	private Composite	mainComposite;
	private Text	textPrefix;
	private Label	prefixLabel;
	private Text	textBasePath;
	private Label	basePathLabel;

	/**
	 * The store that load() reads from and okSelection() writes into; the dialog keeps no other
	 * copy of the entry.
	 */
	private JDSpec spec;
	private String editedKey; // the key of the entry open for editing; null for a new one

	/**
	 * Only stores its arguments; no widgets exist until open() is called.
	 */
	public JDSpecDialog(Shell parent, JDSpec spec, int style) {
		super(parent, style);
		this.spec = spec;
	}

	/**
	 * Blocks the caller until the dialog closes. Any exception while building or running the
	 * dialog is printed, not rethrown.
	 */
	public void open(String key) {
		editedKey = key;
		try {
			Shell parent = getParent();
			// APPLICATION_MODAL blocks input to the application's other windows while the dialog
			// is up.
			dialogShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			dialogShell.setText("  JDocEditor - JavaDoc Preference Dialog");
			{
				// Three equal columns hold the title, which spans all three, and then the two
				// radio groups side by side.
				mainComposite = new Composite(dialogShell, SWT.NULL);
				GridLayout mainLayout = new GridLayout();
				mainLayout.numColumns = 3;
				mainLayout.verticalSpacing = 10;
				mainLayout.makeColumnsEqualWidth = true;
				GridData mainLayoutData = new GridData();
				mainLayoutData.verticalAlignment = GridData.FILL;
				mainLayoutData.horizontalAlignment = GridData.FILL;
				mainLayoutData.grabExcessHorizontalSpace = true;
				mainComposite.setLayout(mainLayout);
				mainComposite.setLayoutData(mainLayoutData);
				{
					// Parented to the shell rather than to mainComposite, so the shell's
					// one-column layout stacks it below mainComposite and above the button row.
					fieldsComposite = new Composite(dialogShell, SWT.NULL);
					GridLayout fieldsLayout = new GridLayout();
					// Four cells per row: prefix label plus a 3-span text; base-path label plus a
					// 2-span text plus Browse; internal-path label plus a 3-span text.
					fieldsLayout.numColumns = 4;
					fieldsLayout.verticalSpacing = 10;
					GridData fieldsLayoutData = new GridData();
					fieldsLayoutData.horizontalAlignment = GridData.FILL;
					fieldsLayoutData.verticalAlignment = GridData.FILL;
					fieldsLayoutData.grabExcessHorizontalSpace = true;
					fieldsComposite.setLayout(fieldsLayout);
					fieldsComposite.setLayoutData(fieldsLayoutData);
					{
						prefixLabel = new Label(fieldsComposite, SWT.NULL);
						prefixLabel.setText("Package Prefix:");
						GridData prefixLabelData = new GridData();
						prefixLabelData.widthHint = 75;
						prefixLabelData.heightHint = 13;
						prefixLabel.setLayoutData(prefixLabelData);
					}
					{
						textPrefix = new Text(fieldsComposite, SWT.BORDER);
						GridData prefixTextData = new GridData();
						prefixTextData.horizontalAlignment = GridData.FILL;
						prefixTextData.heightHint = 15;
						prefixTextData.grabExcessHorizontalSpace = true;
						prefixTextData.horizontalSpan = 3;
						textPrefix.setText("");
						textPrefix.setLayoutData(prefixTextData);
					}
					{
						basePathLabel = new Label(fieldsComposite, SWT.NULL);
						basePathLabel.setText("FQN Base Path:");
						GridData basePathLabelData = new GridData();
						basePathLabelData.widthHint = 76;
						basePathLabelData.heightHint = 13;
						basePathLabel.setLayoutData(basePathLabelData);
					}
					{
						textBasePath = new Text(fieldsComposite, SWT.BORDER);
						GridData basePathTextData = new GridData();
						basePathTextData.horizontalAlignment = GridData.FILL;
						basePathTextData.heightHint = 15;
						basePathTextData.grabExcessHorizontalSpace = true;
						basePathTextData.horizontalSpan = 2;
						textBasePath.setText("");
						textBasePath.setLayoutData(basePathTextData);
					}
					{
						browseButton = new Button(fieldsComposite, SWT.PUSH | SWT.CENTER);
						GridData browseButtonData = new GridData();
						browseButtonData.widthHint = 47;
						browseButtonData.heightHint = 23;
						browseButtonData.horizontalAlignment = GridData.CENTER;
						browseButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								browseSelection(evt);
							}
						});
						browseButton.setText("Browse");
						browseButton.setLayoutData(browseButtonData);
					}
					{
						internalPathLabel = new Label(fieldsComposite, SWT.NULL);
						internalPathLabel.setText("Container Internal Path:");
						GridData internalPathLabelData = new GridData();
						internalPathLabelData.widthHint = 117;
						internalPathLabelData.heightHint = 13;
						internalPathLabel.setLayoutData(internalPathLabelData);
					}
					{
						textIntPath = new Text(fieldsComposite, SWT.BORDER);
						GridData internalPathTextData = new GridData();
						internalPathTextData.horizontalAlignment = GridData.FILL;
						internalPathTextData.heightHint = 13;
						internalPathTextData.horizontalSpan = 3;
						textIntPath.setLayoutData(internalPathTextData);
					}
				}
				{
					titleLabel = new Label(mainComposite, 1);
					titleLabel.setText("Add/Edit JavaDoc Package Specification");
					GridData titleLabelData = new GridData();
					titleLabelData.horizontalSpan = 3;
					titleLabel.setLayoutData(titleLabelData);
				}
				{
					relativeGroup = new Group(mainComposite, SWT.NULL);
					GridLayout relativeGroupLayout = new GridLayout();
					GridData relativeGroupData = new GridData();
					relativeGroupData.grabExcessHorizontalSpace = true;
					relativeGroupData.grabExcessVerticalSpace = true;
					relativeGroup.setLayout(relativeGroupLayout);
					relativeGroup.setText("Relative Location");
					relativeGroup.setLayoutData(relativeGroupData);
					{
						// Created on mainComposite, not inside relativeGroup, so it takes the grid
						// cell next to the relative-location group.
						storageGroup = new Group(mainComposite, SWT.NULL);
						GridLayout storageGroupLayout = new GridLayout();
						GridData storageGroupData = new GridData();
						storageGroupData.grabExcessHorizontalSpace = true;
						storageGroupData.grabExcessVerticalSpace = true;
						storageGroup.setLayout(storageGroupLayout);
						storageGroup.setText("Storage Type");
						storageGroup.setLayoutData(storageGroupData);
						{
							buttonFileSystem = new Button(storageGroup, SWT.RADIO | SWT.LEFT);
							GridData fileSystemButtonData = new GridData();
							buttonFileSystem.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									filesytemSelection(evt);
								}
							});
							// Filesystem is the starting storage type, which matches the label
							// text and the disabled internal-path field that clear() sets.
							buttonFileSystem.setSelection(true);
							fileSystemButtonData.grabExcessHorizontalSpace = true;
							fileSystemButtonData.grabExcessVerticalSpace = true;
							buttonFileSystem.setText("Filesystem Files");
							buttonFileSystem.setLayoutData(fileSystemButtonData);
						}
						{
							buttonContainer = new Button(storageGroup, SWT.RADIO | SWT.LEFT);
							GridData containerButtonData = new GridData();
							// Both storage radios share one handler, which tells them apart by the
							// event source.
							buttonContainer.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									filesytemSelection(evt);
								}
							});
							containerButtonData.grabExcessHorizontalSpace = true;
							containerButtonData.grabExcessVerticalSpace = true;
							buttonContainer.setText("Jar or Zip Container");
							buttonContainer.setLayoutData(containerButtonData);
						}
					}
					{
						buttonLocal = new Button(relativeGroup, SWT.RADIO | SWT.LEFT);
						GridData localButtonData = new GridData();
						buttonLocal.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								localSelection(evt);
							}
						});
						buttonLocal.setSelection(true);
						localButtonData.grabExcessHorizontalSpace = true;
						localButtonData.grabExcessVerticalSpace = true;
						buttonLocal.setText("Local Filesystem");
						buttonLocal.setLayoutData(localButtonData);
					}
					{
						buttonRemote = new Button(relativeGroup, SWT.RADIO | SWT.LEFT);
						GridData remoteButtonData = new GridData();
						buttonRemote.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								localSelection(evt);
							}
						});
						remoteButtonData.widthHint = 91;
						remoteButtonData.heightHint = 16;
						remoteButtonData.horizontalSpan = 2;
						remoteButtonData.grabExcessHorizontalSpace = true;
						remoteButtonData.grabExcessVerticalSpace = true;
						buttonRemote.setText("Remote (Web)");
						buttonRemote.setLayoutData(remoteButtonData);
					}
				}
				{
					// Created on the shell after fieldsComposite, so OK and Cancel sit in the last
					// row, pushed to the right edge.
					buttonsComposite = new Composite(dialogShell, SWT.NULL);
					GridLayout buttonsLayout = new GridLayout();
					buttonsLayout.numColumns = 2;
					GridData buttonsLayoutData = new GridData();
					buttonsLayoutData.grabExcessHorizontalSpace = true;
					buttonsLayoutData.horizontalAlignment = GridData.END;
					buttonsLayoutData.verticalAlignment = GridData.FILL;
					buttonsLayoutData.widthHint = 115;
					buttonsComposite.setLayoutData(buttonsLayoutData);
					buttonsComposite.setLayout(buttonsLayout);
					{
						buttonOK = new Button(buttonsComposite, SWT.PUSH | SWT.CENTER);
						buttonOK.setText("OK");
						GridData okButtonData = new GridData();
						buttonOK.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								okSelection(evt);
							}
						});
						okButtonData.horizontalAlignment = GridData.END;
						okButtonData.widthHint = 50;
						okButtonData.heightHint = 23;
						buttonOK.setLayoutData(okButtonData);
					}
					{
						buttonCancel = new Button(buttonsComposite, SWT.PUSH | SWT.CENTER);
						buttonCancel.setText("Cancel");
						GridData cancelButtonData = new GridData();
						buttonCancel.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								cancelSelection(evt);
							}
						});
						cancelButtonData.horizontalAlignment = GridData.END;
						cancelButtonData.widthHint = 50;
						cancelButtonData.heightHint = 23;
						buttonCancel.setLayoutData(cancelButtonData);
					}
				}
			}
			// A null key, or one the spec does not contain, gives the blank default form.
			if (key != null && spec.contains(key)) {
				load(key);
			} else {
				clear();
			}

			// Margins of 10 px top and bottom and 20 px left and right are applied before packing,
			// so they count toward the computed size.
			GridLayout dialogShellLayout = new GridLayout();
			dialogShellLayout.marginHeight = 10;
			dialogShellLayout.marginWidth = 20;
			dialogShell.setLayout(dialogShellLayout);
			dialogShell.layout();
			// pack computes the size the widgets need; the dialog is at least 480 x 279.
			dialogShell.pack();
			dialogShell.setSize(Math.max(480, dialogShell.getSize().x), Math.max(279, dialogShell.getSize().y));
			dialogShell.open();
			Display display = dialogShell.getDisplay();
			// Returns only once OK, Cancel or the window's close button has disposed the shell; by
			// then okSelection has already written to the spec.
			while (!dialogShell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stored entry into the widgets, then derives the label and internal-path enabling
	 * from the filesystem flag alone. When that flag is false, the form shows the container layout
	 * even if the container flag is also false.
	 */
	private void load(String key) {
		textPrefix.setText(spec.getPackagePrefix(key));
		textBasePath.setText(spec.getPackagePath(key));
		textIntPath.setText(spec.getInternalPath(key));
		buttonLocal.setSelection(spec.getLocal(key));
		buttonRemote.setSelection(spec.getRemote(key));
		buttonFileSystem.setSelection(spec.getFilesystem(key));
		buttonContainer.setSelection(spec.getContainer(key));
		if (spec.getFilesystem(key)) {
			basePathLabel.setText("FQN Base Path:");
			textIntPath.setEnabled(false);
		} else {
			basePathLabel.setText("Jar/Zip File: ");
			textIntPath.setEnabled(true);
		}
	}

	/**
	 * Restores the same defaults the widgets are built with: empty texts, Local and Filesystem
	 * selected, internal path disabled.
	 */
	public void clear() {
		textPrefix.setText("");
		textBasePath.setText("");
		textIntPath.setText("");
		buttonLocal.setSelection(true);
		buttonRemote.setSelection(false);
		buttonFileSystem.setSelection(true);
		buttonContainer.setSelection(false);
		textIntPath.setEnabled(false);
		basePathLabel.setText("FQN Base Path:");
	}

	/**
	 * Opens a directory chooser in filesystem mode and a file chooser otherwise. A chosen path has
	 * each backslash turned into a slash, e.g. C:\docs\api becomes C:/docs/api.
	 */
	protected void browseSelection(SelectionEvent evt) {
		if (buttonFileSystem.getSelection()) {
			DirectoryDialog directoryDialog = new DirectoryDialog(dialogShell);
			directoryDialog.setText("JavaDoc Base Directory");
			directoryDialog.setMessage("Select the base directory for the fully qualified name path to the JavaDoc ...");
			String dir = directoryDialog.open();
			// null when the user cancels the dialog
			if (dir != null) {
				textBasePath.setText(dir.replaceAll("\\\\", "/"));
			}
		} else {
			FileDialog fileDialog = new FileDialog(dialogShell);
			fileDialog.setText("JavaDoc Container");
			String file = fileDialog.open();
			if (file != null) {
				textBasePath.setText(file.replaceAll("\\\\", "/"));
			}
		}
	}

	/**
	 * Compares the source by identity with buttonFileSystem. Any other source, i.e. the container
	 * radio, switches to container mode with the internal path enabled.
	 */
	protected void filesytemSelection(SelectionEvent evt) {
		if (evt.getSource().equals(buttonFileSystem)) {
			basePathLabel.setText("FQN Base Path:");
			textIntPath.setEnabled(false);
		} else {
			basePathLabel.setText("Jar/Zip File: ");
			textIntPath.setEnabled(true);
		}
	}

	/**
	 * The local or remote choice takes effect only when okSelection reads the radio state.
	 */
	protected void localSelection(SelectionEvent evt) {
	}

	/**
	 * The trimmed-free prefix text is the entry key. An empty prefix saves nothing, but the dialog
	 * still closes.
	 */
	protected void okSelection(SelectionEvent evt) {
		String key = textPrefix.getText();
		if (key != null && key.length() > 0) {
			// The regex matches one backslash, so a\b becomes a/b; the normalised string is used
			// both as key and as stored prefix.
			key = key.replaceAll("\\\\", "/");
			// The entry is added before any of its values are set. An edit that changes the
			// prefix moves the entry to the new key.
			if (editedKey != null && !editedKey.equals(key)) spec.removeJDSpecItem(editedKey);
			spec.addJDSpecItem(key);
			// Prefix value and key are kept identical, so a later load(key) shows the same text
			// that was typed.
			spec.setPackagePrefix(key, key);
			spec.setPackagePath(key, textBasePath.getText().replaceAll("\\\\", "/"));
			spec.setInternalPath(key, textIntPath.getText().replaceAll("\\\\", "/"));
			spec.setLocal(key, buttonLocal.getSelection());
			spec.setRemote(key, buttonRemote.getSelection());
			spec.setFilesystem(key, buttonFileSystem.getSelection());
			spec.setContainer(key, buttonContainer.getSelection());
		}
		// Disposing the shell ends the event loop in open(), which then returns to its caller.
		dialogShell.close();
	}

	protected void cancelSelection(SelectionEvent evt) {
		dialogShell.close();
	}

	/**
	 * Launches the dialog on its own with no spec; open(null) skips spec.contains and goes
	 * straight to clear().
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			JDSpecDialog inst = new JDSpecDialog(shell, null, SWT.NULL);
			inst.open(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
