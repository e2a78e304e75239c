package net.fenbenia.spell.swt.finder;

import java.text.CharacterIterator;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * CharacterIterator over any CharSequence, with begin fixed at 0 and end at length(). Reads map a
 * zero-width non-joiner to a space one-for-one, so offsets still match the source text.
 */
public class CharIteratorAdapter implements CharacterIterator {

	private CharSequence sequence;
	int index = 0;

	public CharIteratorAdapter() {
		this("");
	}

	public CharIteratorAdapter(CharSequence sequence) {
		this.sequence = sequence;
	}

	public char first() {
		index = getBeginIndex();
		return current();
	}

	public char last() {
		// For an empty sequence the index stays at 0 and current() returns DONE.
		if (sequence.length() == 0) index = getEndIndex();
		else index = getEndIndex() - 1;
		return current();
	}

	public char current() {
		// An index at or past the end yields DONE. This includes index == length after
		// setIndex(getEndIndex()).
		if (sequence.length() > index) return getFilteredCharAt(index);
		else return CharacterIterator.DONE;
	}

	public char next() {
		char val;
		int endIndex = getEndIndex();
		index++;
		// Clamps at the end, so repeated next() calls keep returning DONE without the index
		// growing.
		if (index >= endIndex) {
			index = endIndex;
			val = CharacterIterator.DONE;
		} else {
			val = getFilteredCharAt(index);
		}
		return val;
	}

	public char previous() {
		char val;

		int beginIndex = getBeginIndex();
		index--;
		if (index < beginIndex) {
			index = beginIndex;
			val = CharacterIterator.DONE;
		} else {
			val = getFilteredCharAt(index);
		}
		return val;
	}

	public char getFilteredCharAt(int i) {

		/*
		 * Remove zero-width non-joiners (0x200C)
		 */
		char c = sequence.charAt(i);
		if (c == (char) 0x200c) { return (char) 0x20; }
		return c;
	}

	public char setIndex(int position) {
		// The end index itself is accepted, as CharacterIterator allows.
		if (position >= getBeginIndex() && position <= getEndIndex()) {
			index = position;
			return current();
		}

		throw new IllegalArgumentException(
				MessageFormat.format(
						ResourceBundle.getBundle("org/dts/spell/messages").getString("INVALID_POSITION"),
						new Object[] { Integer.valueOf(position), Integer.valueOf(getBeginIndex()),
								Integer.valueOf(getEndIndex()) }));
	}

	public int getBeginIndex() {
		return 0;
	}

	public int getEndIndex() {
		return sequence.length();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * CharacterIterator extends Cloneable, so super.clone() succeeds; the copy shares the same
	 * sequence.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the character sequence backing this iterator.
	 * 
	 * @return The character sequence
	 */
	public CharSequence getCharSequence() {
		return sequence;
	}

	/**
	 * Set the character sequence backing this iterator and resets the iterator's
	 * index to the beginning of the iterator. This is the same as invoking {@link
	 * #setCharSequence(CharSequence,boolean) setCharSequence(sequence,true)}.
	 * 
	 * @param sequence A value of type CharSequence
	 */
	public void setCharSequence(CharSequence sequence) {
		setCharSequence(sequence, true);
	}

	/**
	 * Set the character sequence backing this iterator.
	 * 
	 * @param sequence
	 * @param resetIndex True if the iterator's index should be set to the start of
	 *          the iterator
	 */
	public void setCharSequence(CharSequence sequence, boolean resetIndex) {
		this.sequence = sequence;
		// With resetIndex false, the old index may exceed the new length; current() then returns
		// DONE.
		if (resetIndex) index = 0;
	}

}
