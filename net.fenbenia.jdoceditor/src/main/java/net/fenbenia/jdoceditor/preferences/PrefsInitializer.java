/*
 * Registers the default value of each editor preference in the plugin's preference store. The
 * Eclipse runtime calls initializeDefaultPreferences, which hands the plugin store to the static
 * initializeDefaults, and other code can call initializeDefaults with any store. As JFace
 * defaults, these values apply only to keys that have no stored value.
 */
package net.fenbenia.jdoceditor.preferences;

import net.fenbenia.jdoceditor.JDocEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * JavaDoc preference default initializer.
 */
public class PrefsInitializer extends AbstractPreferenceInitializer {

  @Override
  public void initializeDefaultPreferences() {
    IPreferenceStore store = JDocEditorPlugin.getDefault().getPreferenceStore();
    initializeDefaults(store);
  }

  public static void initializeDefaults(IPreferenceStore store) {
    store.setDefault(PrefsKey.START_WITH_BIDIVIEW, true);
    store.setDefault(PrefsKey.ENABLE_SPELLCHECK, false);
    store.setDefault(PrefsKey.DICTIONARY, "us_US.zip"); //$NON-NLS-1$
    store.setDefault(PrefsKey.SINGLE_LINE, true);
    store.setDefault(PrefsKey.SINGLE_LINE_FIELDS, true);
    // Choice preferences take another PrefsKey constant as their value, here COMMENT_BLOCK_POPUP;
    // TOOLBAR_LOC, TAG_BLOCK and DOC_CODEGEN below follow the same pattern.
    store.setDefault(PrefsKey.COMMENT_BLOCK_GEN, PrefsKey.COMMENT_BLOCK_POPUP);
    store.setDefault(PrefsKey.TOOLBAR_LOC, PrefsKey.TOOLBAR_LOC_BELOW);
    store.setDefault(PrefsKey.EDITOR_AALIAS, true);
    store.setDefault(PrefsKey.EDITOR_CONTLAYOUT, false);
    store.setDefault(PrefsKey.EDITOR_WIDTH, 600);
    store.setDefault(PrefsKey.EDITOR_FONT,
        "1|Tahoma|14|0|WINDOWS|1|-19|0|0|0|400|0|0|0|0|3|2|1|34|Tahoma;");
    store.setDefault(PrefsKey.EDITOR_STYLESHEET_PATH, "");
    store.setDefault(PrefsKey.EDITOR_UNDOS, 10);
    store.setDefault(PrefsKey.JAVADOC_PATH_SUN, "");
    store.setDefault(PrefsKey.JAVADOC_PATH_PROJECT, "");
    // PageFiles checks for this empty default and falls back to JDSpec's default store when it
    // finds it.
    store.setDefault(PrefsKey.JAVADOC_SPECS, "");

    store.setDefault(PrefsKey.TAG_BLOCK_ENABLE, true);
    store.setDefault(PrefsKey.TAG_BLOCK_COLOR, "000,000,255");
    store.setDefault(PrefsKey.TAG_BLOCK, PrefsKey.TAG_BLOCK_FGCOLOR);
    store.setDefault(PrefsKey.DOC_CODEGEN, PrefsKey.DOC_CODEGEN_STRICT);
  }
}
