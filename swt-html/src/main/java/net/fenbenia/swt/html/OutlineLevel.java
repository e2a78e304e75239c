package net.fenbenia.swt.html;

/**
 * An open list (ol or ul) and the number of its items so far.
 */
public class OutlineLevel {

	public String type;
	public int count;

	public OutlineLevel(String type, int count) {
		this.type = type;
		this.count = count;
	}
}
