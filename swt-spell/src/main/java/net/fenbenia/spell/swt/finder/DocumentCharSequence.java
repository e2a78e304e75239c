package net.fenbenia.spell.swt.finder;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.StyledText;

/**
 * Snapshot of widget or string text held in a StringBuilder. Later edits to the widget are not
 * reflected.
 */
public class DocumentCharSequence implements CharSequence {

	private static final Logger logger = Logger.getLogger(DocumentCharSequence.class);

	@SuppressWarnings("unused")
	private static final boolean debug = false;

	private StringBuilder document;

	/**
	 * Constructor for entire document.
	 *
	 * @param doc as <code>StyledText</code>
	 */
	public DocumentCharSequence(StyledText doc) {
		// StyledText.getText(start, end) treats end as inclusive, hence getCharCount() - 1. A null
		// widget leaves the builder unset.
		init(doc, 0, doc != null ? doc.getCharCount() - 1 : 0);
	}

	/**
	 * @param doc as <code>StyledText</code>
	 * @param begin position in document of start of intended sequence (inclusive).
	 * @param end position in document of end of intended sequence (inclusive).
	 */
	public DocumentCharSequence(StyledText doc, int begin, int end) {
		init(doc, begin, end);
	}

	/**
	 * @param content as <code>String</code>
	 */
	public DocumentCharSequence(String content) {
		document = new StringBuilder(content);
	}

	/**
	 * Here end is exclusive, as in String.substring, unlike the inclusive end of the StyledText
	 * constructors.
	 */
	public DocumentCharSequence(StringBuilder doc, int begin, int end) {
		try {
			document = new StringBuilder(doc.toString().substring(begin, end));
		} catch (IllegalArgumentException e) {
			throw new IndexOutOfBoundsException(e.getLocalizedMessage());
		}
	}

	/**
	 * Range errors from the widget are rethrown as IndexOutOfBoundsException to match the
	 * CharSequence contract.
	 */
	private void init(StyledText styledText, int begin, int end) {
		if (styledText != null) {
			try {
				document = new StringBuilder(styledText.getText(begin, end));
			} catch (IllegalArgumentException e) {
				throw new IndexOutOfBoundsException(e.getLocalizedMessage());
			}
		}
	}

	// CharSequence implementation: ////////////////////////////////////////////

	/**
	 * Returns the length of this <code>CharSequence</code>.
	 */
	@Override
	public int length() {
		return document.length();
	}

	/**
	 * Returns the character at the specified index.
	 *
	 * <p>An index ranges from zero to <code>length() - 1</code>. The first
	 * character of the sequence is at index zero, the next at index one, and so
	 * on, as for array indexing.
	 * </p>
	 *
	 * <p>If the char value specified by the index is a <a
	 * href="Character.html#unicode">surrogate</a>, the surrogate value is
	 * returned.
	 * </p>
	 *
	 * @param index the index of the <code>char</code> value to be returned
	 *
	 * @return the specified <code>char</code> value
	 *
	 * @throws IndexOutOfBoundsException if the <code>index</code> argument is
	 *           negative or not less than <code>length()</code>
	 */
	@Override
	public char charAt(int index) {
		try {
			char c = document.charAt(index);
			// The replacement is one-for-one, so length() and every offset stay aligned with the
			// widget text.
			if (c == (char) 0x200c) {

				// Remove zero-width non-joiners (0x200C)
				return (char) 0x20;
			}
			return c;
		} catch (IllegalArgumentException e) {
			throw new IndexOutOfBoundsException(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns a new <code>CharSequence</code> that is a subsequence of this
	 * sequence. The subsequence starts with the <code>char</code> value at the
	 * specified index and ends with the <code>char</code> value at index
	 * <code>end - 1</code>. The length (in <code>char</code>s) of the
	 * returned sequence is <code>end - start</code>, so if <code>start ==
	 * end</code> then an empty sequence is returned.
	 *
	 * @param start the start index, inclusive
	 * @param end the end index, exclusive
	 *
	 * @return The specified subsequence
	 *
	 * @throws IndexOutOfBoundsException if <code>start</code> or <code>end</code>
	 *           are negative, if <code>end</code> is greater than
	 *           <code>length()</code>, or if <code>start</code> is greater than
	 *           <code>end</code>.
	 */
	@Override
	public CharSequence subSequence(int start, int end) {
		// Returns the stored characters without the zero-width non-joiner mapping that charAt
		// applies.
		return document.subSequence(start, end);
	}

	// END CharSequence implementation /////////////////////////////////////////

	/**
	 * Returns a string containing the characters in the represented sequence.
	 *
	 * @return A string consisting of the characters in the represented sequence
	 */
	@Override
	public String toString() {
		return document.toString();
	}
}
