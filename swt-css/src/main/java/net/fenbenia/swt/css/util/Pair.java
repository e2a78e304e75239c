package net.fenbenia.swt.css.util;

/**
 * Two float values, such as the horizontal and vertical parts of a property.
 */
public class Pair {

	public float x;
	public float y;

	public Pair(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
