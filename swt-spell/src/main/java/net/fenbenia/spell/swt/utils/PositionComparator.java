package net.fenbenia.spell.swt.utils;

import java.util.Comparator;

/**
 * Implements a comparator that compares the starting position of two positions.
 * 
 * @see Position
 * @see PositionTracker
 */
public class PositionComparator implements Comparator<Position> {

	/** {@inheritDoc} */
	public int compare(Position o1, Position o2) {
		// Orders by offset only, so positions sharing an offset compare equal and a sorted set or
		// map keeps just one.
		if (o1.offset == o2.offset) return (0);
		if (o1.offset < o2.offset) return (-1);
		return (1);
	}
}
