package net.fenbenia.spell.swt.finder;

/**
 * Contract for stepping through words, giving each word's bounds, sentence start and count.
 */
public interface WordTokenizer {

	public boolean isNewSentence();

	public int getCurrentWordEnd();

	public boolean hasMoreWords();

	public String nextWord();

	public int getCurrentWordPosition();

	public int getCurrentWordCount();
}
