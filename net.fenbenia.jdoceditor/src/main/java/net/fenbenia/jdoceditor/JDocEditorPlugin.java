package net.fenbenia.jdoceditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class JDocEditorPlugin extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "net.fenbenia.jdoceditor";
  private static JDocEditorPlugin plugin;
  private ResourceBundle resourceBundle;


  /** The constructor. */
  public JDocEditorPlugin() {
    // Records the instance created by the platform so getDefault can return it. After stop it is
    // null again.
    plugin = this;
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    super.stop(context);
    // Cleared after super.stop, so getDefault returns null once the bundle has stopped.
    plugin = null;
  }

  /**
   * Returns the shared instance.
   */
  public static JDocEditorPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns an image descriptor for the image file at the given plug-in relative path.
   * 
   * @param path the path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }

  /**
   * Returns the string from the plugin's resource bundle, or 'key' if not found.
   */
  public String getResourceString(String key) {
    // A missing bundle and a missing key both fall back to the key itself.
    if (getResourceBundle() != null) {
      try {
        return getResourceBundle().getString(key);
      } catch (MissingResourceException e) {
        return key;
      }
    } else {
      return key;
    }
  }

  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle() {
    if (resourceBundle == null) {
      try {
        // Loaded on first request. If lookup fails the field stays null, and the next call tries
        // again.
        resourceBundle = ResourceBundle.getBundle("net.fenbenia.jdoceditor.JDocEditorPluginResources");
      } catch (MissingResourceException ex) {
        // If it doesn't exist, the key is returned directly
      }
    }
    return resourceBundle;
  }
}
