package net.fenbenia.jdoceditor.preferences;

import net.fenbenia.jdoceditor.JDocEditorPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Reads the plug-in's preference values.
 */
public class Prefs {

	private Prefs() {}

	private static IPreferenceStore store() {
		return JDocEditorPlugin.getDefault().getPreferenceStore();
	}

	public static boolean getBoolean(String key) {
		return store().getBoolean(key);
	}

	public static int getInt(String key) {
		return store().getInt(key);
	}

	public static String getString(String key) {
		return store().getString(key);
	}

	/**
	 * @return true if the value stored under the key is the given value
	 */
	public static boolean matches(String key, String value) {
		return store().getString(key).equals(value);
	}
}
