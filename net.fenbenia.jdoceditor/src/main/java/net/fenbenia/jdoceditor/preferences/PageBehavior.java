/*
 * Preference page for JDocEditor's editing, JavaDoc standard and spell-check settings, kept in the
 * plugin's preference store. Field editors are built in three groups and registered with addField
 * so the base page loads and saves them. The spell-check checkbox controls whether the
 * start-with-spellcheck option and the dictionary path are enabled. adjDictionaryStatus applies
 * this when the checkbox is toggled, when the page is initialised from the store, and after
 * defaults are restored. It acts only while the dictionary editor reports a valid value.
 */
package net.fenbenia.jdoceditor.preferences;

import net.fenbenia.jdoceditor.JDocEditorPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the preference store.
 */
public class PageBehavior extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The spell check group, parent of the editors that adjDictionaryStatus enables. Kept so it
	 * can pass it to their setEnabled calls.
	 */
	private Composite parent;
	/**
	 * Kept as fields so adjDictionaryStatus, initialize and performDefaults can reach these
	 * editors after createFieldEditors has returned.
	 */
	private FileFieldEditor dictionary;
	private BooleanFieldEditor speller;
	private BooleanFieldEditor spellerOnStart;

	/**
	 * Constructor
	 */
	public PageBehavior() {
		// GRID asks the base class to arrange the field editors in a column-aligned grid.
		super(GRID);
		setPreferenceStore(JDocEditorPlugin.getDefault().getPreferenceStore());
		setDescription("Behavioral performance");
	}

	/** {@inheritDoc} */
	@Override
	public void createFieldEditors() {
		// Holds the page's field editor parent only until the spell-check group is built, when it
		// is reassigned.
		parent = getFieldEditorParent();
		Composite base = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.grabExcessHorizontalSpace = true;
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = 0;
		layout.verticalSpacing = convertVerticalDLUsToPixels(10);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		base.setLayout(layout);
		base.setLayoutData(layoutData);

		Group editGp = new Group(base, SWT.NONE);
		editGp.setText("Editing");

		// Each string passed first is the preference key the editor reads and writes.
		addField(new BooleanFieldEditor("jdoceditor.viewStartWithBidiPreference",
				"Start with bidirectional editing display enabled", editGp));

		addField(new BooleanFieldEditor("jdoceditor.singleLineDocPreference",
				"Prefer single line JavaDoc formatting where possible", editGp));

		RadioGroupFieldEditor gen =
				new RadioGroupFieldEditor("jdoceditor.genCommentBlockPreference", "New JavaDoc block generation:", 1,
						new String[][] {
								{"From right-click Popup", "jdoceditor.genCommentPopupPreference"},
								{"Automatic with confirmation (Experimental)",
										"jdoceditor.genCommentPromptPreference"}}, editGp, false);
		addField(gen);

		IntegerFieldEditor maxUR =
				new IntegerFieldEditor("jdoceditor.editorUndoRedoLimit", "Undo/Redo Limit:", editGp, 2);
		addField(maxUR);

		Group stdGp = new Group(base, SWT.NONE);
		stdGp.setText("Standards");

		RadioGroupFieldEditor std =
				new RadioGroupFieldEditor("jdoceditor.docCodeGen", "JavaDoc coding:", 2, new String[][] {
						{"Sun (HTML 1.0)", "jdoceditor.docCodeGenStrict"},
						{"Standard (XHTML/HTML 4.0)", "jdoceditor.docCodeGenStd"}}, stdGp, false);
		addField(std);

		Group spellGp = new Group(base, SWT.NONE);
		spellGp.setText("Spell Check");
		// FieldEditor.setEnabled takes the composite that holds the editor's controls, so this
		// must be the group the spell editors were created in.
		parent = spellGp;

		speller =
				new BooleanFieldEditor("jdoceditor.enableSpellChecking", "Enable spellcheck",
						spellGp);
		addField(speller);
		// The state is read from the event's Button, not the store, so enabling follows unsaved
		// toggles straight away.
		speller.addSelectionListener(spellGp, new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				adjDictionaryStatus(((Button) e.widget).getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		spellerOnStart =
				new BooleanFieldEditor("jdoceditor.enableSpellerOnStart",
						"Start with spellcheck enabled", spellGp);
		addField(spellerOnStart);

		dictionary =
				new FileFieldEditor("jdoceditor.dictionary", "Dictionary (full path):", spellGp);
		addField(dictionary);

		// Three columns fit the dictionary FileFieldEditor's label, text field and Browse button
		// on one line.
		GridLayout edLayout = new GridLayout();
		edLayout.numColumns = 3;
		GridData edLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		edLayoutData.horizontalSpan = 3;
		editGp.setLayout(edLayout);
		editGp.setLayoutData(edLayoutData);
		editGp.layout();

		GridLayout stdLayout = new GridLayout();
		stdLayout.numColumns = 3;
		GridData stdLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		stdLayoutData.horizontalSpan = 3;
		stdGp.setLayout(stdLayout);
		stdGp.setLayoutData(stdLayoutData);
		stdGp.layout();

		GridLayout spLayout = new GridLayout();
		spLayout.numColumns = 3;
		GridData spLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		spLayoutData.horizontalSpan = 3;
		spellGp.setLayout(spLayout);
		spellGp.setLayoutData(spLayoutData);
		spellGp.layout();
	}

	/**
	 * Enables or disables the two dependent editors, then refreshes page validity and the Apply
	 * button. When the dictionary value is invalid, nothing changes, so the editors keep their
	 * current state.
	 */
	protected void adjDictionaryStatus(boolean selected) {
		if (dictionary.isValid()) {
			spellerOnStart.setEnabled(selected, parent);
			dictionary.setEnabled(selected, parent);
			checkState();
			updateApplyButton();
		}
	}

	@Override
	protected void initialize() {
		// Sets the starting state from the stored value, once the editors have loaded it.
		super.initialize();
		// A key with no stored value or default reads as false, so both dependent editors start
		// disabled.
		adjDictionaryStatus(getPreferenceStore().getBoolean("jdoceditor.enableSpellChecking"));
	}

	@Override
	protected void performDefaults() {
		// The dependent editors are first enabled, as on a fresh page: while disabled, their
		// dictionary value has stayed valid. After defaults are restored, they are re-synced with
		// the checkbox's restored value rather than the stored one.
		adjDictionaryStatus(true);
		super.performDefaults();
		adjDictionaryStatus(speller.getBooleanValue());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Called by the workbench with the page's workbench after construction; it sets the same
		// store as the constructor.
		setPreferenceStore(JDocEditorPlugin.getDefault().getPreferenceStore());
	}
}
