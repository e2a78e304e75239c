package net.fenbenia.swt.css.util;

/**
 * The four side values of a box property (border, margin, padding).
 */
public class Quad {

	public int top;
	public int bottom;
	public int left;
	public int right;
}
