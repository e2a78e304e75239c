package net.fenbenia.swt.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public interface IResourceManager {

	/**
	 * Descriptors are cached apart from images and are built from the image loaded for the same
	 * file name.
	 */
	public ImageDescriptor getImageDescriptor(String iconFileName);

	/**
	 * Images load from the classpath root and are cached by file name. A missing file yields the
	 * default image.
	 */
	public Image getImage(String iconFileName);

	/**
	 * Matches when an installed scalable font name ends with the given name, not only when the
	 * names are equal.
	 */
	public boolean fontExists(String name);

	public boolean fontExists(Display display, String name);

	/**
	 * Keeps the family and height of the font's first FontData and replaces only the style.
	 */
	public Font getFont(Font font, int fontStyle);

	/**
	 * Returns the registered font for the specified family, size and style,
	 * registering it first if needed. Falls back to the default font if no
	 * font results.
	 * 
	 * @param fontFamily String font family name
	 * @param size int
	 * @param style int
	 * @return Font
	 */
	public Font getFont(String fontFamily, int size, int style);

	/**
	 * Cycles through described fonts returning the first found on the local
	 * platform for the specified style and size. These fonts are defined to
	 * display the Unicode superset, but do not necessarily contain all Unicode
	 * glyphs.
	 * 
	 * @param size int
	 * @param style int
	 * @return Font
	 */
	public Font getUnicodeFont(int size, int style);

	/**
	 * Cycles through described fonts returning the first found on the local
	 * platform for the specified style and size. These fonts are intended for
	 * displaying source code.
	 * 
	 * @param size int
	 * @param style int
	 * @return Font
	 */
	public Font getCodeFont(int size, int style);

	/**
	 * Cycles through a series of fonts returning the first found on the local
	 * platform for the specified family, style and size. The search starts at
	 * the specified family, if found within the search space.
	 * 
	 * @param fontFamily String font family name to look for
	 * @param size int
	 * @param style int
	 * @return Font
	 */
	public Font getSystemFont(String fontFamily, int size, int style);

	/**
	 * A null color yields the default color.
	 */
	public Color getColor(RGB color);

	/**
	 * @param color RGB
	 */
	public void setDefaultColor(RGB color);

	/**
	 * @param fontFamily String font family
	 * @param size int
	 * @param style int
	 */
	public void setDefaultFont(String fontFamily, int size, int style);

	/**
	 * @param imageFileName String (resource path relative to the classpath root)
	 */
	public void setDefaultImage(String imageFileName);
}
