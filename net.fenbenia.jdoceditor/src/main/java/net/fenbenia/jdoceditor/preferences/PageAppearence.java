/*
 * Preference page that edits JDocEditor's appearance settings, stored in the plugin's preference
 * store. createFieldEditors places four field editors in two groups: Appearence (stylesheet file,
 * pane width, toolbar position) and Tag Display (tag highlighting switch). The
 * FieldEditorPreferencePage base class loads and saves each editor registered through addField.
 * The group layouts are assigned after the editors are added.
 */
package net.fenbenia.jdoceditor.preferences;

import net.fenbenia.jdoceditor.JDocEditorPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PageAppearence extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Creates a new instance of the PreferencePage class.
	 */
	public PageAppearence() {
		// GRID lets the base class lay the field editors out in a grid, adjusting its column count
		// to the widest editor.
		super(GRID);
		// Set both here and in init(), so the store is present whichever of the two the workbench
		// relies on.
		setPreferenceStore(JDocEditorPlugin.getDefault().getPreferenceStore());
		setDescription("General settings for JDocEditor");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		Composite base = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.grabExcessHorizontalSpace = true;
		GridLayout layout = new GridLayout();
		// Dialog units scale with the dialog font, so margins and spacing keep their proportions
		// at other font sizes.
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = 0;
		layout.verticalSpacing = convertVerticalDLUsToPixels(10);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		base.setLayout(layout);
		base.setLayoutData(layoutData);

		Group appGroup = new Group(base, SWT.NONE);
		appGroup.setText("Appearence");

		// The first argument of each field editor is the preference key it reads and writes.
		FileFieldEditor ss =
				new FileFieldEditor("jdoceditor.editorStyleSheetPath", "StyleSheet:", appGroup);
		addField(ss);

		IntegerFieldEditor pw =
				new IntegerFieldEditor("jdoceditor.editorWidthPreference", "JDocEditor pane width (px):",
						appGroup, 3);
		addField(pw);

		RadioGroupFieldEditor tb =
				new RadioGroupFieldEditor("jdoceditor.toolbarLocation", "Toolbar Position:", 1,
						new String[][] {
								{"Above", "jdoceditor.toolbarLocationAbove"},
								{"Below", "jdoceditor.toolbarLocationBelow"}}, appGroup, false);
		addField(tb);

		Group tagGroup = new Group(base, SWT.NONE);
		// This layout and layout data are replaced further down by a three-column GridLayout and a
		// 3-span GridData.
		tagGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tagGroup.setLayout(new FillLayout());
		tagGroup.setText("Tag Display");

		addField(new BooleanFieldEditor("jdoceditor.tagEnable", "Enable tag highlighting",
				tagGroup));

		// Three columns let the file editor's label, text field and Browse button sit in a single
		// row.
		GridLayout appLayout = new GridLayout();
		appLayout.numColumns = 3;
		GridData appLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		appLayoutData.horizontalSpan = 3;
		appGroup.setLayout(appLayout);
		appGroup.setLayoutData(appLayoutData);
		appGroup.layout();

		GridLayout tagLayout = new GridLayout();
		tagLayout.numColumns = 3;
		GridData tagLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		tagLayoutData.horizontalSpan = 3;
		tagGroup.setLayout(tagLayout);
		tagGroup.setLayoutData(tagLayoutData);
		tagGroup.layout();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Called by the workbench when the page is created from its extension.
		setPreferenceStore(JDocEditorPlugin.getDefault().getPreferenceStore());
	}
}
