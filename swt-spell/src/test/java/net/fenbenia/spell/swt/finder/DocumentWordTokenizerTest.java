/*
 * Tests DocumentWordTokenizer against the dictionary in the dict.zip test resource, checking
 * misspelt-word positions, sentence starts, word lookup and how modifyText moves or rebuilds the
 * tracked words. Every test gets its tokenizer from tokenize, which runs process and then
 * buildErrorList. After each modifyText the tests call buildErrorList again before they read the
 * error list or look up words.
 */
package net.fenbenia.spell.swt.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import net.fenbenia.spell.swt.utils.Position;
import net.fenbenia.spell.swt.utils.PositionTracker;

import org.dts.spell.SpellChecker;
import org.dts.spell.dictionary.openoffice.OpenOfficeSpellDictionary;
import org.junit.Test;

public class DocumentWordTokenizerTest {

	/**
	 * Configures the checker, then processes the text, then builds the error list, so the returned
	 * tokenizer has errors ready to query. The second control passed to setControls is null here.
	 */
	private DocumentWordTokenizer tokenize(String content) throws Exception {
		ZipFile zip = new ZipFile(getClass().getResource("/dict.zip").getFile());
		DocumentWordTokenizer tokenizer = new DocumentWordTokenizer();
		// set up as StyledPopupController sets up its checker
		SpellChecker checker = new SpellChecker(new OpenOfficeSpellDictionary(zip));
		checker.setCaseSensitive(false);
		tokenizer.setControls(checker, null);
		tokenizer.process(content);
		tokenizer.buildErrorList();
		return tokenizer;
	}

	@Test
	public void marksMisspeltWordsAndSentenceStarts() throws Exception {
		DocumentWordTokenizer tokenizer = tokenize("The quick fox jumpz. Hello wrld!");
		ArrayList<Position> errors = tokenizer.getErrorList();
		assertEquals(2, errors.size());
		assertEquals("jumpz", errors.get(0).text);
		// "The quick fox " is 3+1+5+1+3+1 = 14 characters, so "jumpz" starts at 14, and its end of
		// 19 is exclusive (14 + 5).
		assertEquals(14, errors.get(0).offset);
		assertEquals(19, errors.get(0).end);
		assertEquals("wrld", errors.get(1).text);

		tokenizer.currentOffset(0);
		assertTrue(tokenizer.isNewSentence());
		tokenizer.currentOffset(4);
		assertFalse(tokenizer.isNewSentence());
		// Offset 21 is the 'H' of "Hello", just after ". " at 19 and 20, so a sentence start is
		// expected there.
		tokenizer.currentOffset(21);
		assertTrue(tokenizer.isNewSentence());
		// Offset 19 is the period, which belongs to no word, while 23 falls inside "Hello" (21 to
		// 26).
		assertNull(tokenizer.getWordAt(19));
		assertEquals("Hello", tokenizer.getWordAt(23).text);

		// a backward scan reaches the first character before it stops
		CharIteratorAdapter chars = new CharIteratorAdapter("ab");
		chars.setIndex(1);
		assertEquals('a', chars.previous());
		assertEquals(CharacterIterator.DONE, chars.previous());
	}

	@Test
	public void modifyTextShiftsPositionsOrFallsBack() throws Exception {
		DocumentWordTokenizer tokenizer = tokenize("hello wrld");
		// an insert inside a word keeps the tracked positions, shifted
		tokenizer.modifyText(2, 1, "x", "", "hexllo wrld");
		tokenizer.buildErrorList();
		// Inserting one character at offset 2 moves "wrld" from 6..10 to 7..11.
		assertEquals(7, tokenizer.getErrorList().get(0).offset);
		assertEquals(11, tokenizer.getErrorList().get(0).end);
		// the words are read from the edited text
		tokenizer.currentOffset(0);
		assertEquals("wrld", tokenizer.nextWord());
		// a letter typed at a word's end keeps the word
		tokenizer.modifyText(6, 1, "s", "", "hexllos wrld");
		tokenizer.buildErrorList();
		assertNotNull(tokenizer.getWordAt(0));
		// "hexllos " is 8 characters, so "wrld" now starts at 8.
		assertEquals(8, tokenizer.getErrorList().get(0).offset);

		PositionTracker tracker = new PositionTracker();
		tracker.createPosition(0, 5, "hello");
		// On its own, the tracker returns false for a space typed inside a tracked word and leaves
		// that word's end at 5.
		assertFalse(tracker.modifyText(2, 1, " ", ""));
		assertEquals(5, tracker.getFirstPosition().end);

		// a space splits the word: the whole text is tokenized again
		tokenizer.modifyText(2, 1, " ", "x", "he llo wrld");
		tokenizer.buildErrorList();
		// After the full re-tokenization, three errors are expected.
		assertEquals(3, tokenizer.getErrorList().size());
	}
}
