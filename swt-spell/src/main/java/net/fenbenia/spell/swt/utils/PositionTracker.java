package net.fenbenia.spell.swt.utils;

import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Class to represent a Position Tracker manages a list of 'Positions'.
 * 
 * @see Position
 */
public class PositionTracker {

	@SuppressWarnings("all")
	private static final Logger logger = Logger.getLogger(PositionTracker.class);
	@SuppressWarnings("all")
	private static final boolean debug = false;

	/** zero-width non-joiner, treated as a word separator */
	private static final char ZWNJ = '\u200c';

	private TreeSet<Position> positions;
	private TreeSet<Position> sparePositions;
	private Position current;

	/**
	 * Instantiates a new position tracker.
	 */
	public PositionTracker() {
		if (positions == null) {
			positions = new TreeSet<Position>(new PositionComparator());
			sparePositions = new TreeSet<Position>(new PositionComparator());
		} else {
			clear();
		}
	}

	/**
	 * Creates and adds a position to the position tracker.
	 * 
	 * @param beg the starting offset
	 * @return the position created
	 */
	public Position createPosition(int beg) {
		return createPosition(beg, beg, "");
	}

	/**
	 * Creates and adds a position to the position tracker.
	 * 
	 * @param beg the starting offset
	 * @param end the ending offset
	 * @return the position created
	 */
	public Position createPosition(int beg, int end) {
		return createPosition(beg, end, "");
	}

	/**
	 * Creates and adds a position to the position tracker.
	 * 
	 * @param beg the starting offset
	 * @param end the ending offset
	 * @param text the text
	 * @return the position created
	 */
	public Position createPosition(int beg, int end, String text) {
		Position position = new Position(beg, end, text);
		// A position whose offset is already tracked is not added, yet it is still returned.
		positions.add(position);
		return position;
	}

	/**
	 * Adds an extant position to the position tracker.
	 * 
	 * @param position the position to be added
	 */
	public void addPosition(Position position) {
		positions.add(position);
	}

	/**
	 * Removes a position from the position tracker.
	 * 
	 * @param position the position to be removed
	 * @return returns true if successful
	 */
	public boolean removePosition(Position position) {
		// Removal matches by offset, so any tracked position with that offset is removed.
		return positions.remove(position);
	}

	/**
	 * Removes all positions from the position tracker.
	 */
	public void clear() {
		positions.clear();
		sparePositions.clear();
	}

	/**
	 * Returns the position tracker position set.
	 * 
	 * @return the positions
	 */
	public TreeSet<Position> getPositions() {
		// This is the live set. modifyText() swaps it out and clears it, so a reference held
		// across a change ends up empty.
		return positions;
	}

	public Position getFirstPosition() {
		if (getCount() > 0) return positions.first();
		return null;
	}

	public Position getLastPosition() {
		// Throws NoSuchElementException when empty, unlike getFirstPosition().
		return positions.last();
	}

	public Position getCurrentPosition() {
		return current;
	}

	public void setCurrentPosition(Position current) {
		this.current = current;
	}

	public Position getNextPosition() {
		Position pa[] = positions.toArray(new Position[positions.size()]);
		for (int idx = 0; idx < positions.size() - 1; idx++) {
			// Matches current by identity. Returns null when current is last, untracked or null.
			if (pa[idx] == current) return pa[idx + 1];
		}
		return null;
	}

	public int getCount() {
		return positions.size();
	}

	public void findCurrentPosition(int offset) {
		// Picks the last position whose offset is at or before offset, ignoring end. With offsets
		// 0, 5 and 10, offset 7 gives 5, and an offset before all of them gives the first.
		current = getFirstPosition();
		if (current != null) {
			for (Position pos : positions) {
				if (offset < pos.offset) break;
				current = pos;
			}
		}
	}

	public Position getPositionContaining(int offset) {
		// Same rule as findCurrentPosition, but returned; null when empty.
		Position result = getFirstPosition();
		for (Position pos : positions) {
			if (offset < pos.offset) break;
			result = pos;
		}
		return result;
	}

	public void markSentencePosition(int offset) {
		for (Position pos : positions) {
			// Only the first containing position is flagged, and end is exclusive.
			if (offset >= pos.offset && offset < pos.end) {
				pos.sentenceStart = true;
				break;
			}
		}
	}

	/**
	 * Adjusts the position set to align with relative text change in the associated text region.
	 * 
	 * @param start the starting offset of the change
	 * @param length the insertion length
	 * @param insertedText the text inserted
	 * @param replacedText the text replaced
	 * @return true if successful in completing adjustment.
	 */
	public boolean modifyText(int start, int length, String insertedText, String replacedText) {

		// Whitespace or ZWNJ can split or join words, so offsets cannot simply shift. Returns
		// false before touching either set.
		if (containsSpace(insertedText) || containsSpace(replacedText)) {
			return false;
		}

		/** 0 index for insertion & replacement */
		int beg = start;
		// end is the end of the replaced text in the old content. delta is the net shift;
		// replacing 2 chars with 5 gives +3.
		int end = beg + replacedText.length();
		int delta = length - replacedText.length();
		Position prior = null;
		boolean result = true;

		for (Position pos : positions) {

			if (end <= pos.offset) {
				// candidate also subsequent to block(s) of interest
				pos.offset += delta; // adjust because preceeding inserted/deleted text
				pos.end += delta;
				// prior is whatever position came before, including one just merged or dropped.
				if (prior != null && prior.end == pos.offset) {
					// candidate is now adjacent to its predecessor; combine
					prior.end = pos.end;
				} else {
					sparePositions.add(pos); // retain in the list
				}
			} else if (beg >= pos.end) {
				// candidate precedes block(s) of interest; no change required
				sparePositions.add(pos);
			} else if (beg >= pos.offset && end < pos.end) {
				// change is entirely contained within candidate; adjust end
				pos.end += delta;

				// a zero length candidate is dropped
				if (pos.end > pos.offset) {
					sparePositions.add(pos);
				}
			} else if (beg < pos.offset && end > pos.offset && end < pos.end) {
				// change overlaps the left edge of the candidate; don't know how to realign
				result = false;
				// Breaking leaves every later position out of sparePositions, so after swap() only
				// positions handled so far remain.
				break;
			} else if (beg < pos.offset && end > pos.end) {
				// change brackets the candidate
				result = false;
				break;
			} else if (beg >= pos.offset && beg < pos.end && end >= pos.end) {
				// change overlaps the right edge of the candidate
				result = false;
				break;
			}

			prior = pos;
		}

		// Swaps even on failure, so partial adjustments take effect.
		swap();
		return result;
	}

	private boolean containsSpace(String text) {
		for (int idx = 0; idx < text.length(); idx++) {
			char c = text.charAt(idx);
			if (Character.isWhitespace(c) || c == ZWNJ) return true;
		}
		return false;
	}

	private void swap() {
		TreeSet<Position> tmp = sparePositions;
		sparePositions = positions;
		positions = tmp;
		// sparePositions starts empty for the next modifyText().
		sparePositions.clear();
	}

	/* (non-Javadoc)
	* @see java.lang.Object#toString()
	*/
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("EME [pos=");
		for (Position p : positions) {
			sb.append(String.valueOf(p.offset) + ",");
		}
		sb.append("]");
		return sb.toString();
	}
}
