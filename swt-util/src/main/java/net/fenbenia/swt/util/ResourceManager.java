/*
 * Caches SWT images, fonts and colors in JFace registries under keys derived from each request, so
 * repeated requests return the same instance. The font search methods walk fixed family lists,
 * probe installed fonts with fontExists, and pass the first match to getFont. When a lookup yields
 * nothing, the default set through the matching setDefault method is returned, and each default is
 * null until its setter runs.
 */
package net.fenbenia.swt.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * {@link ResourceManager} loads and tracks fonts, images, and colors used by a
 * software application.
 * <p>
 * The {@link ResourceManager} uses the JFace {@link ImageRegistry},
 * {@link ColorRegistry}, and {@link FontRegistry} implementations.
 * </p>
 */
public class ResourceManager implements IResourceManager {

	private static final Logger logger = Logger.getLogger(ResourceManager.class);

	/**
	 * These are static, so each constructor call replaces the registries used by every instance,
	 * and entries cached before that call are no longer reached.
	 */
	private static ImageRegistry imageRegistry;
	private static ColorRegistry colorRegistry;
	private static FontRegistry fontRegistry;

	private Font defaultFont;
	private Image defaultImage;
	private Color defaultColor;

	public static String[] defaultFonts =
	   { "Lucida Grande",
	    "Segoe UI",
	    "Verdana",
	    "Arial",
	    "Helvetica",
	    "Times",
	    "Courier",
	    "Symbol" };

	public static String[] unicodeFonts =
	   { "Bitstream Cyberbit", "Lucida Sans Unicode", "Bitstream CyberBase", "Bitstream Vera" };

	public static String[] sanserifFonts = { "Lucida Console", "Bitstream Vera Sans", "Courier New" };


	public ResourceManager() {
		imageRegistry = new ImageRegistry();
		colorRegistry = new ColorRegistry();
		fontRegistry = new FontRegistry();
	}

	public ImageDescriptor getImageDescriptor(String iconFileName) {
		// The Desc suffix keeps descriptor entries apart from the image stored under the bare file
		// name in the same registry.
		ImageDescriptor idesc = imageRegistry.getDescriptor(iconFileName + "Desc");
		if (idesc == null) {
			Image image = getImage(iconFileName);
			idesc = ImageDescriptor.createFromImage(image);
			imageRegistry.put(iconFileName + "Desc", idesc);
		}
		return idesc;
	}

	public Image getImage(String iconFileName) {
		Image image = imageRegistry.get(iconFileName);
		if (image == null) {
			image = getImage(Display.getDefault(), iconFileName);
			imageRegistry.put(iconFileName, image);
		}
		return image;
	}

	private Image getImage(Display display, String iconFileName) {
		Image img = null;
		// The leading slash resolves the name from the classpath root, e.g. icons/open.png is
		// looked up as /icons/open.png.
		InputStream stream = ResourceManager.class.getResourceAsStream("/" + iconFileName);
		if (stream != null) {
			img = new Image(display, stream);
			try {
				stream.close();
			} catch (IOException e) {
				logger.error("Image load failed! [pathName=" + iconFileName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				img = defaultImage;
			}
		} else {
			// The default image returned here is cached by the public getImage under this file
			// name.
			logger.error("Image not found! [pathName=" + iconFileName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			img = defaultImage;
		}
		return img;
	}

	public boolean fontExists(String name) {
		return fontExists(Display.getDefault(), name);
	}

	public boolean fontExists(Display display, String name) {
		// Only scalable fonts are listed, and the name matches as a suffix, so Sans Unicode would
		// match Lucida Sans Unicode.
		FontData[] fontList = display.getFontList(null, true);
		for (FontData fd : fontList) {
			if (fd.getName().endsWith(name)) return true;
		}
		return false;
	}

	public Font getFont(Font font, int fontStyle) {
		FontData fd = font.getFontData()[0];
		return getFont(fd.getName(), fd.getHeight(), fontStyle);
	}

	public Font getFont(String fontFamily, int size, int style) {
		// A negative size is clamped to zero. The key joins family, size and style, e.g. Arial, 12
		// and 1 give Arial121.
		if (size < 0) size = 0;
		Font font = null;
		String key = "" + fontFamily + Integer.toString(size) + Integer.toString(style);
		if (fontRegistry.hasValueFor(key)) {
			font = fontRegistry.get(key);
		} else {
			fontRegistry.put(key, new FontData[] { new FontData(fontFamily, size, style) });
			font = fontRegistry.get(key);
		}
		// The default font is returned when the registry yields no font.
		if (font == null) return this.defaultFont;
		return font;
	}

	/**
	 * Takes the first installed family in list order, or the default font when none is installed.
	 */
	public Font getUnicodeFont(int size, int style) {
		for (int idx = 0; idx < unicodeFonts.length; idx++) {
			// The family name is tested as a suffix of installed names.
			if (fontExists(Display.getDefault(), unicodeFonts[idx])) {
				return getFont(unicodeFonts[idx], size, style);
			}
		}
		return this.defaultFont;
	}

	public Font getCodeFont(int size, int style) {
		for (int idx = 0; idx < sanserifFonts.length; idx++) {
			if (fontExists(Display.getDefault(), sanserifFonts[idx])) {
				return getFont(sanserifFonts[idx], size, style);
			}
		}
		return this.defaultFont;
	}

	public Font getSystemFont(String fontFamily, int size, int style) {
		int idx = 0;
		if (fontFamily != null) {
			for ( ; idx < defaultFonts.length; idx++) {
				if (fontFamily.equalsIgnoreCase(defaultFonts[idx])) break;
			}
		}
		// An unknown or null family starts the search at the first entry. E.g. Times starts at
		// index 5, checks Times, Courier and Symbol, then wraps to Lucida Grande.
		if (idx == defaultFonts.length) idx = 0;
		boolean done = false;
		// search from the requested family to the end, then wrap around once
		for ( ; idx < defaultFonts.length; idx++) {
			if (fontExists(Display.getDefault(), defaultFonts[idx])) {
				return getFont(defaultFonts[idx], size, style);
			} else if (idx == defaultFonts.length - 1 && !done) {
				// done permits one wrap only; after it the loop runs past the end and the default
				// font is returned.
				done = true;
				idx = -1;
			}
		}
		return this.defaultFont;
	}

	public Color getColor(RGB color) {
		if (color == null) return this.defaultColor;
		// RGB.toString gives the key, so equal RGB values share one registered Color.
		String key = color.toString();
		if (!colorRegistry.hasValueFor(key)) colorRegistry.put(key, color);
		Color c = colorRegistry.get(key);
		if (c == null) return this.defaultColor;
		return c;
	}

	public void setDefaultColor(RGB color) {
		// A null color leaves the previous default in place, because getColor returns the current
		// default for null.
		this.defaultColor = getColor(color);
	}

	public void setDefaultFont(String fontFamily, int size, int style) {
		this.defaultFont = getFont(fontFamily, size, style);
	}

	public void setDefaultImage(String imageFileName) {
		this.defaultImage = getImage(imageFileName);
	}
}
