/*
 * Keeps spell-error records keyed by Position in a map sorted by start offset, so lookups, range
 * queries and removals match on offset alone, with a fresh Position(offset) serving as the key.
 * updateCurrent tracks which stored span holds the caret, and iteration yields positions in
 * ascending offset order.
 */
package net.fenbenia.spell.swt.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.dts.spell.ErrorInfo;

public class PositionList implements Iterable<Position> {

	private TreeMap<Position, ErrorInfo> positions;
	private TreeMap<Position, ErrorInfo> sparePositions;
	private Position current;

	public PositionList() {
		positions = new TreeMap<Position, ErrorInfo>(new PositionComparator());
		sparePositions = new TreeMap<Position, ErrorInfo>(new PositionComparator());
	}

	public boolean hasTagAt(int offset) {
		return positions.containsKey(new Position(offset));
	}

	public ErrorInfo getErrorInfoAt(int offset) {
		return positions.get(new Position(offset));
	}

	/**
	 * The upper bound end + 1 is exclusive, so offsets beg through end are included; e.g. beg 3,
	 * end 7 covers offsets 3 to 7. The result is a view of the map in use at call time.
	 */
	public Set<Position> getRange(int beg, int end) {
		SortedMap<Position, ErrorInfo> range = positions.subMap(new Position(beg), new Position(end + 1));
		return range.keySet();
	}

	/**
	 * A second add at an equal offset replaces the stored ErrorInfo but keeps the earlier Position
	 * key.
	 */
	public void add(Position position, ErrorInfo info) {
		positions.put(position, info);
	}

	public Position getLast() {
		try {
			return positions.lastKey();
		} catch (NoSuchElementException e) {
		}
		return null;
	}

	public boolean isEmpty() {
		return positions.isEmpty();
	}

	public void remove(Object position) {
		positions.remove(position);
	}

	public void removeRange(int beg, int end) {
		sparePositions.clear();
		// Keeps offsets below beg and above end, dropping beg to end inclusive. The result is
		// built in the spare map and then swapped in, so sparePositions is only scratch.
		SortedMap<Position, ErrorInfo> keyMap = positions.headMap(new Position(beg));
		if (keyMap.size() > 0) sparePositions.putAll(keyMap);
		keyMap = positions.tailMap(new Position(end + 1));
		if (keyMap.size() > 0) sparePositions.putAll(keyMap);

		// Swapping instead of copying back lets the old map serve as the next scratch map.
		TreeMap<Position, ErrorInfo> tmp = positions;
		positions = sparePositions;
		sparePositions = tmp;
	}

	public void removeNullRanges(int beg, int end) {}

	/**
	 * Spans are half-open, so a caret at 10 is outside offset 8, end 10. The scan takes the first
	 * containing span in offset order, or clears current if none holds the caret.
	 */
	public void updateCurrent(int caretOffset) {
		if (current != null && caretOffset >= current.offset && caretOffset < current.end) return;
		Set<Position> keys = positions.keySet();
		for (Position p : keys) {
			if (caretOffset >= p.offset && caretOffset < p.end) {
				current = p;
				return;
			}
		}
		current = null;
	}

	public void removeAll() {
		positions.clear();
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<Position> iterator() {
		return positions.keySet().iterator();
	}
}
