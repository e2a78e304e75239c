/*
 * Holds the string constants that the editor plugin uses as preference store keys, plus some
 * constants that serve as the stored values of choice keys. PrefsInitializer gives most of these
 * keys a default, and PageFiles reads and writes JAVADOC_SPECS. Changing a string changes where
 * its value is kept, so values saved under the old string are no longer read.
 */
package net.fenbenia.jdoceditor.preferences;

/**
 * JavaDoc preference keys.
 */
public class PrefsKey {

  public static final String START_WITH_BIDIVIEW = "jdoceditor.viewStartWithBidiPreference";
  public static final String ENABLE_SPELLCHECK = "jdoceditor.enableSpellChecking";
  /**
   * PrefsInitializer sets no default for this key, so a boolean read returns the store's built-in
   * false until a value is saved.
   */
  public static final String ENABLE_SPELLCHECK_ONSTART = "jdoceditor.enableSpellerOnStart";
  public static final String DICTIONARY = "jdoceditor.dictionary";
  public static final String SINGLE_LINE = "jdoceditor.singleLineDocPreference";
  public static final String SINGLE_LINE_FIELDS = "jdoceditor.singleLineFieldPreference";
  public static final String COMMENT_BLOCK_GEN = "jdoceditor.genCommentBlockPreference";
  public static final String COMMENT_BLOCK_PROMPT = "jdoceditor.genCommentPromptPreference";
  /**
   * COMMENT_BLOCK_POPUP is the default value PrefsInitializer gives COMMENT_BLOCK_GEN rather than
   * a key of its own.
   */
  public static final String COMMENT_BLOCK_POPUP = "jdoceditor.genCommentPopupPreference";

  public static final String TAG_BLOCK_ENABLE = "jdoceditor.tagEnable";
  public static final String TAG_BLOCK_COLOR = "jdoceditor.tagColor";
  public static final String TAG_BLOCK = "jdoceditor.tagBlock";
  /**
   * TAG_BLOCK_FGCOLOR is stored as the default value of TAG_BLOCK rather than used as a key.
   */
  public static final String TAG_BLOCK_FGCOLOR = "jdoceditor.tagFGColor";
  public static final String TAG_BLOCK_BGCOLOR = "jdoceditor.tagBGColor";

  public static final String TOOLBAR_LOC = "jdoceditor.toolbarLocation";
  public static final String TOOLBAR_LOC_ABOVE = "jdoceditor.toolbarLocationAbove";
  /**
   * TOOLBAR_LOC_BELOW is the default value PrefsInitializer stores under TOOLBAR_LOC.
   */
  public static final String TOOLBAR_LOC_BELOW = "jdoceditor.toolbarLocationBelow";
  public static final String EDITOR_WIDTH = "jdoceditor.editorWidthPreference";
  public static final String EDITOR_FONT = "jdoceditor.editorFontPreference";
  public static final String EDITOR_AALIAS = "jdoceditor.editorAntiAlias";
  public static final String EDITOR_CONTLAYOUT = "jdoceditor.editorContinuousLayout";
  public static final String EDITOR_STYLESHEET_PATH = "jdoceditor.editorStyleSheetPath";
  public static final String EDITOR_UNDOS = "jdoceditor.editorUndoRedoLimit";
  public static final String JAVADOC_PATH_SUN = "jdoceditor.javadocSunDirectory";
  public static final String JAVADOC_PATH_PROJECT = "jdoceditor.javadocProjectDirectory";
  /**
   * Holds the serialized JDSpec list that PageFiles saves; its default is an empty string.
   */
  public static final String JAVADOC_SPECS = "jdoceditor.javadocSpecs";

  /**
   * Unlike the rest, this string lacks the jdoceditor. prefix and lies under org.eclipse.jdt.ui;
   * PrefsInitializer sets no default for it.
   */
  public static final String EDITOR_TAB_WIDTH = "org.eclipse.jdt.ui.editor.tab.width";

  public static final String DOC_CODEGEN = "jdoceditor.docCodeGen";
  /**
   * DOC_CODEGEN_STRICT is the default value PrefsInitializer gives DOC_CODEGEN.
   */
  public static final String DOC_CODEGEN_STRICT = "jdoceditor.docCodeGenStrict";
  public static final String DOC_CODEGEN_STANDARD = "jdoceditor.docCodeGenStd";
}
