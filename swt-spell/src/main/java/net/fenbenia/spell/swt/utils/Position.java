package net.fenbenia.spell.swt.utils;

import org.apache.log4j.Logger;

/**
 * A span from offset to end, exclusive of end, with its text. The CharSequence methods all read
 * from text, so text must not be null.
 */
public class Position implements CharSequence {

	@SuppressWarnings("all")
	private static final Logger logger = Logger.getLogger(Position.class);
	@SuppressWarnings("all")
	private static final boolean debug = false;

	public int offset;
	public int end;
	public String text;
	public boolean sentenceStart;
	public boolean spellError;

	/**
	 * Instantiates a new position.
	 * 
	 * @param offset the offset
	 */
	public Position(int offset) {
		// A zero-width span with empty text, used as a lookup probe keyed only on offset.
		this(offset, offset, "");
	}

	/**
	 * Instantiates a new position.
	 * 
	 * @param offset the offset
	 * @param end the end
	 */
	public Position(int offset, int end) {
		this(offset, end, "");
	}

	/**
	 * Instantiates a new position.
	 * 
	 * @param offset the offset
	 * @param end the end
	 * @param text the text
	 */
	public Position(int offset, int end, String text) {
		this.offset = offset;
		this.end = end;
		this.text = text;
		sentenceStart = false;
	}

	public int getOffset() {
		return offset;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public boolean equals(Object obj) {
		// Matches only an Integer equal to offset. Another Position is never equal, so the sorted
		// collections rely on PositionComparator instead.
		if (obj instanceof Integer) {
			if (offset == (Integer) obj) return true;
			return false;
		}
		return false;
	}

	@Override
	public String toString() {
		return text;
	}

	/* (non-Javadoc)
	* @see java.lang.CharSequence#charAt(int)
	*/
	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	/* (non-Javadoc)
	* @see java.lang.CharSequence#length()
	*/
	@Override
	public int length() {
		return text.length();
	}

	/* (non-Javadoc)
	* @see java.lang.CharSequence#subSequence(int, int)
	*/
	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}
}
