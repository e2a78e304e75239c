/*
 * Splits text into words with a BreakIterator and records each span that holds a letter as a
 * Position in a PositionTracker, flagging it when the SpellChecker rejects it. A second pass with
 * a sentence BreakIterator marks which positions start sentences. Both passes read characters
 * through the shared CharIteratorAdapter, so a zero-width non-joiner counts as a space. modifyText
 * rebuilds the sequence and lets the tracker adjust its positions, falling back to a full process
 * when the tracker declines the edit. setControls must supply the checker before process runs, and
 * buildErrorList must follow each pass for getErrorList to reflect it.
 */
package net.fenbenia.spell.swt.finder;

import java.text.BreakIterator;
import java.util.ArrayList;

import net.fenbenia.spell.swt.utils.Position;
import net.fenbenia.spell.swt.utils.PositionTracker;

import org.apache.log4j.Logger;
import org.dts.spell.SpellChecker;
import org.eclipse.swt.custom.StyledText;

public class DocumentWordTokenizer implements WordTokenizer {

	private static final Logger logger = Logger.getLogger(DocumentWordTokenizer.class);

	private static final boolean debug = false;

	private BreakIterator wordIterator;
	private BreakIterator sentIterator;
	/**
	 * Both break iterators and every filtered-character helper read this adapter, and process
	 * points it at the same content as sequence.
	 */
	private CharIteratorAdapter wordSequence = new CharIteratorAdapter();
	private CharSequence sequence;
	private PositionTracker tracker;
	private ArrayList<Position> errorList;
	private SpellChecker checker;

	public DocumentWordTokenizer() {
		wordIterator = BreakIterator.getWordInstance();
		sentIterator = BreakIterator.getSentenceInstance();
		tracker = new PositionTracker();
	}

	public void setControls(SpellChecker checker, StyledText styledText) {
		this.checker = checker;
	}

	public void currentOffset(int offset) {
		tracker.findCurrentPosition(offset);
	}

	public void modifyText(int start, int length, String insertedText, String replacedText,
			String content) {
		// Words are read from the new content. When the tracker returns false for the edit, the
		// whole content is reprocessed.
		sequence = new DocumentCharSequence(content);
		if (!tracker.modifyText(start, length, insertedText, replacedText)) { process(content);	}
	}

	public synchronized void process(String content) {
		Position p;
		tracker.clear();
		sequence = new DocumentCharSequence(content);
		wordSequence.setCharSequence(sequence);
		wordIterator.setText(wordSequence);
		int beg = wordIterator.first();

		// For "Hi, you" the boundaries are 0, 2, 3, 4 and 7, so [0,2) and [4,7) become positions
		// while "," and " " fail validWord.
		for (int end = wordIterator.next(); end != BreakIterator.DONE; end = wordIterator.next()) {
			if (validWord(beg, end)) {
				// Trims trailing characters that are neither letters nor digits, so a span's
				// stored end can fall before the iterator's boundary.
				int adjEnd = adjWordEnd(end);
				String word = sequence.subSequence(beg, adjEnd).toString();
				p = tracker.createPosition(beg, adjEnd, word);
				if (!checker.isCorrect(p.text)) { p.spellError = true; }
			}
			beg = end;
		}

		sentIterator.setText(wordSequence);
		beg = sentIterator.first();
		for (int end = sentIterator.next(); end != BreakIterator.DONE; end = sentIterator.next()) {
			// The mark goes on the first letter or digit rather than the boundary, so a sentence
			// opening with a quote at 10 is marked at 11.
			if (validSentence(beg, end)) { tracker.markSentencePosition(adjWordBegin(beg)); }
			beg = end;
		}
	}

	/**
	 * A span counts only if it holds a letter, so an all-digit token such as "42" is never
	 * checked.
	 */
	public boolean validWord(int begPos, int endPos) {
		for (int idx = begPos; idx < endPos; idx++) {
			if (Character.isLetter(getFilteredCharAt(idx))) return true;
		}
		return false;
	}

	private boolean validSentence(int begPos, int endPos) {
		// Scans to the end of this sentence.
		for (int pos = begPos; pos < endPos; pos++) {
			if (Character.isLetter(getFilteredCharAt(pos))) return true;
		}
		return false;
	}

	private int adjWordBegin(int begPos) {
		for (int pos = begPos; pos < wordSequence.getEndIndex(); pos++) {
			if (Character.isLetterOrDigit(getFilteredCharAt(pos))) return pos;
		}
		// With no letter or digit up to the end of the text, the boundary itself is kept.
		return begPos;
	}

	/**
	 * Walks backward from endPos, testing the character before each index; for endPos 5 with a
	 * letter at 4 it returns 5 unchanged.
	 */
	private int adjWordEnd(int endPos) {
		for (int idx = endPos; idx > wordSequence.getBeginIndex(); idx--) {
			if (Character.isLetterOrDigit(getFilteredCharAt(idx - 1))) return idx;
		}
		return endPos;
	}

	public char getFilteredCharAt(int pos) {
		return wordSequence.getFilteredCharAt(pos);
	}

	public boolean hasMoreWords() {
		// True only when positions exist and the current one starts before the last, so it is
		// false on an empty tracker.
		if (tracker.getCount() > 0)
			if (tracker.getCurrentPosition().offset < tracker.getLastPosition().offset) return true;
		return false;
	}

	public int getCurrentWordPosition() {
		return tracker.getCurrentPosition().offset;
	}

	public int getCurrentWordEnd() {
		return tracker.getCurrentPosition().end;
	}

	public boolean isNewSentence() {
		return tracker.getCurrentPosition().sentenceStart;
	}

	public int getCurrentWordCount() {
		return tracker.getCount();
	}

	public String nextWord() {
		Position next = tracker.getNextPosition();
		return sequence.subSequence(next.offset, next.end).toString();
	}

	public Position getWordAt(int offset) {
		// The tracker may hand back a neighbouring word, so the range test returns null unless the
		// offset lies in [offset, end); an offset equal to end gives null.
		Position pos = tracker.getPositionContaining(offset);
		if (offset >= pos.offset && offset < pos.end) return pos;
		return null;
	}

	public void buildErrorList() {
		// A fresh list is built each time, so a list already returned to a caller is not altered
		// by later rebuilds.
		errorList = new ArrayList<>();
		for (Position p : tracker.getPositions()) {
			if (p.spellError) { errorList.add(p); }
		}
	}

	/**
	 * Null until buildErrorList has run once.
	 */
	public ArrayList<Position> getErrorList() {
		return errorList;
	}
}
