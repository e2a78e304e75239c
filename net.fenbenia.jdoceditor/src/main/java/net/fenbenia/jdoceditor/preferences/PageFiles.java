/*
 * Builds an Eclipse preference page that shows the JavaDoc source locations as a tree and lets the
 * user add, edit and delete them. createContents lays out a tree beside a column of New, Edit and
 * Delete buttons, loads the stored XML into a JDSpec working copy, and fills the tree from it.
 * Each button handler works on that shared spec, either directly or through a JDSpecDialog made on
 * first use, and then rebuilds the whole tree. The spec is written back to the preference store
 * only by performApply or performOk, so nothing the buttons do is stored until one of those runs.
 * performDefaults swaps in the default spec without storing it.
 */
package net.fenbenia.jdoceditor.preferences;

import java.util.Iterator;

import net.fenbenia.jdoceditor.JDocEditorPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page controller for the list of JavaDoc source locations.
 */
public class PageFiles extends PreferencePage implements IWorkbenchPreferencePage {

  /**
   * Used only by editLocation, to log a debug message when the selection is not exactly one item.
   */
  private static final Logger logger = Logger.getLogger(PageFiles.class);

  private Tree treePanel;
  private Composite buttonPanel;
  private Button deleteButton;
  private Button editButton;
  private Button newButton;
  private Composite contentComposite;

  /**
   * Made on the first add or edit with the current spec and then reused; performDefaults clears
   * it.
   */
  private JDSpecDialog specDialog;
  /**
   * Working copy of the locations, shared by populateTree, the dialog, deleteLocation and the save
   * methods; only performApply and performOk write it to the store.
   */
  private JDSpec spec;

  public PageFiles() {
    super();
    setPreferenceStore(JDocEditorPlugin.getDefault().getPreferenceStore());
    setDescription("List of accessible JavaDoc sources.  Package prefix paths are searched in decending length, ascending alphabetical order to select a JavaDoc retrieval configuration.");
  }

  @Override
  protected Control createContents(Composite parent) {
    contentComposite = new Composite(parent, SWT.NONE);
    GridLayout contentLayout = new GridLayout();
    contentLayout.marginWidth = 10;
    contentLayout.marginHeight = 10;
    // Two columns: the tree on the left takes all spare space, and the button panel on the right
    // keeps a width hint of 70.
    contentLayout.numColumns = 2;
    contentLayout.makeColumnsEqualWidth = false;
    contentLayout.horizontalSpacing = 10;
    contentLayout.verticalSpacing = 10;
    GridData contentLayoutData = new GridData();
    contentLayoutData.verticalAlignment = GridData.FILL;
    contentLayoutData.horizontalAlignment = GridData.FILL;
    contentLayoutData.grabExcessHorizontalSpace = true;
    contentLayoutData.grabExcessVerticalSpace = true;
    contentComposite.setLayout(contentLayout);
    contentComposite.setLayoutData(contentLayoutData);
    contentComposite.setFont(parent.getFont());

    treePanel = new Tree(contentComposite, SWT.BORDER | SWT.SINGLE);
    GridData treePanelData = new GridData();
    treePanelData.verticalAlignment = GridData.FILL;
    treePanelData.horizontalAlignment = GridData.FILL;
    treePanelData.grabExcessVerticalSpace = true;
    treePanelData.grabExcessHorizontalSpace = true;
    treePanel.setLayoutData(treePanelData);

    buttonPanel = new Composite(contentComposite, SWT.NONE);
    // The layout keeps the default single column, so the three buttons stack vertically, each
    // sized 50 by 23.
    GridLayout buttonPanelLayout = new GridLayout();
    buttonPanelLayout.makeColumnsEqualWidth = true;
    buttonPanelLayout.marginHeight = 10;
    buttonPanelLayout.marginWidth = 10;
    buttonPanelLayout.verticalSpacing = 10;
    GridData buttonPanelData = new GridData();
    buttonPanelData.widthHint = 70;
    buttonPanelData.grabExcessVerticalSpace = true;
    buttonPanelData.horizontalAlignment = GridData.END;
    buttonPanelData.verticalAlignment = GridData.FILL;
    buttonPanel.setLayoutData(buttonPanelData);
    buttonPanel.setLayout(buttonPanelLayout);

    newButton = new Button(buttonPanel, SWT.PUSH | SWT.CENTER);
    GridData newButtonData = new GridData();
    newButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent evt) {
        addLocation(evt);
      }
    });
    newButtonData.verticalAlignment = GridData.BEGINNING;
    newButtonData.widthHint = 50;
    newButtonData.heightHint = 23;
    newButtonData.horizontalAlignment = GridData.CENTER;
    newButton.setText("New");
    newButton.setLayoutData(newButtonData);

    editButton = new Button(buttonPanel, SWT.PUSH | SWT.CENTER);
    GridData editButtonData = new GridData();
    editButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent evt) {
        editLocation(evt);
      }
    });
    editButtonData.verticalAlignment = GridData.END;
    editButtonData.widthHint = 50;
    editButtonData.heightHint = 23;
    editButton.setText("Edit");
    editButton.setLayoutData(editButtonData);

    deleteButton = new Button(buttonPanel, SWT.PUSH | SWT.CENTER);
    GridData deleteButtonData = new GridData();
    deleteButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent evt) {
        deleteLocation(evt);
      }
    });
    deleteButtonData.horizontalAlignment = GridData.CENTER;
    deleteButtonData.widthHint = 50;
    deleteButtonData.heightHint = 23;
    deleteButton.setText("Delete");
    deleteButton.setLayoutData(deleteButtonData);

    // PrefsInitializer registers an empty string as the default for this key, so an empty value is
    // replaced with JDSpec's default store XML.
    String storeXml = Prefs.getString(PrefsKey.JAVADOC_SPECS);
    if (storeXml.equals("")) {
      storeXml = JDSpec.constructDefaultStore();
    }

    spec = new JDSpec(storeXml);
    // treePanel must exist before this call, since every handler also refills the same tree.
    populateTree(treePanel);
    contentComposite.layout();
    return contentComposite;
  }

  @Override
  protected void performApply() {
    // Serializes the working spec under JAVADOC_SPECS before the superclass apply step, so Apply
    // stores the add, edit and delete changes made so far.
    getPreferenceStore().setValue(PrefsKey.JAVADOC_SPECS, spec.saveJDSpec());
    super.performApply();
  }

  @Override
  public boolean performOk() {
    // Same write as performApply; cancelling the page skips it, so those changes are not stored.
    getPreferenceStore().setValue(PrefsKey.JAVADOC_SPECS, spec.saveJDSpec());
    return super.performOk();
  }

  @Override
  protected void performDefaults() {
    spec = new JDSpec(JDSpec.constructDefaultStore());
    // the dialog holds the spec it was made with, so the next one is made for the new spec
    specDialog = null;
    populateTree(treePanel);
  }

  @Override
  public void init(IWorkbench workbench) {
    setPreferenceStore(JDocEditorPlugin.getDefault().getPreferenceStore());
  }

  private void addLocation(SelectionEvent evt) {
    if (specDialog == null) {
      specDialog = new JDSpecDialog(contentComposite.getShell(), spec, SWT.NONE);
    }
    // The add path passes null where editLocation passes the selected entry's key; the tree is
    // then rebuilt from spec.
    specDialog.open(null);
    populateTree(treePanel);
  }

  private void editLocation(SelectionEvent evt) {
    if (specDialog == null) {
      specDialog = new JDSpecDialog(contentComposite.getShell(), spec, SWT.NONE);
    }

    TreeItem[] items = treePanel.getSelection();
    // An empty selection also ends here; the tree is created with SWT.SINGLE, so at most one item
    // can be selected.
    if (items == null || items.length != 1) {
      logger.debug("Null or multiple selection.");
      return;
    }
    TreeItem ti = items[0];
    // A selected detail row maps to its parent entry, so clicking, for example, the "Storage type"
    // line edits that whole entry.
    if (ti.getParentItem() != null) {
      ti = ti.getParentItem();
    }

    // The key is the entry's displayed text, which populateTree sets from getPackagePrefix(key).
    String key = ti.getText();
    specDialog.open(key);
    populateTree(treePanel);
  }

  private void deleteLocation(SelectionEvent evt) {
    TreeItem[] items = treePanel.getSelection();
    // An empty selection does nothing; otherwise the first item is used and climbs to its entry
    // row, as in editLocation.
    if (items == null || items.length == 0) {
      return;
    }
    TreeItem ti = items[0];
    if (ti.getParentItem() != null) {
      ti = ti.getParentItem();
    }

    String key = ti.getText();
    // Removes the entry only from the working spec; the store keeps the old list until Apply or
    // OK.
    spec.removeJDSpecItem(key);
    populateTree(treePanel);
  }

  private void populateTree(Tree tree) {
    // Clearing first keeps repeated calls from duplicating rows.
    tree.removeAll();

    // Each key gets one top-level row with three fixed detail rows, plus an internal-path row only
    // when getContainer(key) is true, so an entry shows three or four children.
    Iterator<?> itr = spec.getKeys().iterator();
    while (itr.hasNext()) {
      // The cast assumes getKeys yields Strings; any other element type throws ClassCastException.
      String key = (String) itr.next();

      TreeItem entryItem = new TreeItem(tree, SWT.NONE);
      entryItem.setText(spec.getPackagePrefix(key));
      TreeItem pathItem = new TreeItem(entryItem, SWT.NONE);
      pathItem.setText("Package base path: " + spec.getPackagePath(key));
      TreeItem locationItem = new TreeItem(entryItem, SWT.NONE);
      locationItem.setText("Relative location: " + (spec.getLocal(key) ? "Local JavaDoc" : "Remote JavaDoc"));
      TreeItem storageItem = new TreeItem(entryItem, SWT.NONE);
      storageItem.setText("Storage type: " + (spec.getFilesystem(key) ? "Filesystem Files" : "Jar/Zip Container"));

      if (spec.getContainer(key)) {
        TreeItem internalPathItem = new TreeItem(entryItem, SWT.NONE);
        internalPathItem.setText("Container internal path: " + spec.getInternalPath(key));
      }
    }
  }
}
