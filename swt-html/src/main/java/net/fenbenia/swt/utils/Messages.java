package net.fenbenia.swt.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The application messages lookup.
 */
public class Messages {

	private static final Logger logger = Logger.getLogger(Messages.class);
	private static final String BUNDLE_NAME = "net.fenbenia.swt.messages";
	/**
	 * Stays null if the bundle fails to load; the getters then fall back to the key.
	 */
	private static ResourceBundle BUNDLE = null;

	static {
		try {
			BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (Exception e) {
			logger.error("Could not load properties", e);
			BUNDLE = null;
		}
	}

	private Messages() {}

	/**
	 * Gets a message based on a key.
	 *
	 * @param key the key of the message
	 * @return the value of the message
	 */
	public static String getString(String key) {
		if (null != BUNDLE) {
			// A key missing from a loaded bundle throws MissingResourceException rather than
			// falling back.
			return BUNDLE.getString(key);
		} else {
			return key;
		}
	}

	/**
	 * Gets a message formatted with passed values on a key.
	 *
	 * @param key the key of the message
	 * @param args the list of arguments
	 * @return the formatted message based on values of arguments
	 */
	public static String getString(String key, Object... args) {
		if (null != BUNDLE) {
			return MessageFormat.format(BUNDLE.getString(key), args);
		} else {
			// The arguments are ignored when no bundle is loaded.
			return key;
		}
	}
}
