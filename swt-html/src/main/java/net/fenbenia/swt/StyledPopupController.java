/*
 * Owns the pane's context menu and refills it each time it opens. When spell checking is on and
 * the word under the mouse is misspelled, its suggestions come first, then Add and Ignore, then
 * the items from every registered IStyledPopupAdapter. loadDictionary must succeed before spell
 * checking can be enabled; it builds the dictionary, the checker and the background check manager
 * together. findSuggestions records the clicked word, and runCommand later applies the chosen menu
 * action to that same word, so runCommand depends on findSuggestions having run first.
 */
package net.fenbenia.swt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import net.fenbenia.spell.swt.finder.SpellCheckThreadManager;
import net.fenbenia.spell.swt.utils.Position;
import net.fenbenia.swt.action.AbstractActionFactory;
import net.fenbenia.swt.action.IActionSource;
import net.fenbenia.swt.action.Key;
import net.fenbenia.swt.action.SpellAction;
import net.fenbenia.swt.action.SpellActionFactory;
import net.fenbenia.swt.html.TagStyleRange;

import org.apache.log4j.Logger;
import org.dts.spell.SpellChecker;
import org.dts.spell.dictionary.openoffice.OpenOfficeSpellDictionary;
import org.dts.spell.dictionary.SpellDictionaryException;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

public class StyledPopupController implements IActionSource {

  private static final Logger logger = Logger.getLogger(StyledPopupController.class);
  private static final boolean debug = false;

  /**
   * dict, checker and threadMgr are set and cleared together, so a non-null dict means all three
   * exist.
   */
  private OpenOfficeSpellDictionary dict = null;
  private SpellChecker checker = null;
  private SpellCheckThreadManager threadMgr = null;

  /**
   * Changes only while a dictionary is loaded, and is reset to false on every reload.
   */
  private boolean enabled;
  private StyledHtml pane;
  private MenuManager menuMgr;
  private Menu menu;
  /**
   * Word under the mouse at the last menu opening; runCommand acts on it.
   */
  private Position word;

  private SpellAction spellAction;
  private SpellActionFactory actionFactory;
  private ArrayList<IStyledPopupAdapter> menuAdapterList;

  public StyledPopupController(StyledHtml pane) {
    this.pane = pane;
    createListeners();
  }

  public void addMenuAdapter(IStyledPopupAdapter adapter) {
    if (menuAdapterList == null) menuAdapterList = new ArrayList<IStyledPopupAdapter>();
    menuAdapterList.add(adapter);
  }

  private void createListeners() {
    actionFactory = new SpellActionFactory(this);

    menuMgr = new MenuManager("#PopupMenu");
    menu = menuMgr.createContextMenu(pane);
    pane.setMenu(menu);

    spellAction = new SpellAction(this, pane);

    menu.addMenuListener(new MenuAdapter() {

      public void menuShown(MenuEvent e) {
        // The menu is rebuilt from scratch each time, so items from an earlier opening do not
        // remain.
        menuMgr.removeAll();
        spellAction.removeAll();

        if (enabled) {
          List<String> suggestions = findSuggestions(e);
          if (suggestions != null) {
            // ids 0 to 6 go straight into the menu, and id 7 opens the SpellAction submenu, which
            // ids 8 to 20 follow into. The loop stops at id 21, so at most 21 suggestions show: 7
            // at top level and 14 in the submenu.
            int id = 0;
            for (String s : suggestions) {
              if (id < 7) {
                menuMgr.add(actionFactory.fetch(id++).setWord(s));
              } else if (id == 7) { // start spell menu
                menuMgr.add(spellAction);
                spellAction.add(actionFactory.fetch(id++).setWord(s));
              } else {
                if (id > 20) break; // safety net
                spellAction.add(actionFactory.fetch(id++).setWord(s));
              }
            }
            // Add and Ignore appear whenever the word is misspelled, even when the suggestion list
            // is empty.
            menuMgr.add(new Separator());

            menuMgr.add(actionFactory.fetch(Key.ADD_ALT));
            menuMgr.add(actionFactory.fetch(Key.IGN_ALT));
            menuMgr.add(new Separator());
          }
        }

        // Adapters add their items after the spell items, in registration order, whether or not
        // spell checking is on.
        if (menuAdapterList != null) {
          for (IStyledPopupAdapter adapter : menuAdapterList) {
            adapter.addActions(menuMgr, e);
          }
        }

        menuMgr.update(true);
      }
    });
  }

  /**
   * Turn on/off spell check functionality
   */
  public void setSpellEnabled(boolean enabled) {
    // Without a dictionary the call is ignored, so enabled stays false.
    if (isDictionaryLoaded()) {
      this.enabled = enabled;
      threadMgr.setEnabled(enabled);
    }
  }

  /**
   * If we have a dictionary we can do spell checking while editing
   * 
   * @return true if dictionary loaded
   */
  public boolean isDictionaryLoaded() {
    return dict != null;
  }

  /**
   * Before a reload, the old manager's listeners are disabled so it stops checking the pane, and
   * spell checking is off until it is enabled again. If opening fails, dict stays null and spell
   * checking is unavailable.
   */
  public void loadDictionary(String dictName) {
    if (dict != null) {
      threadMgr.disableListeners();
      enabled = false;
      dict = null;
      checker = null;
      threadMgr = null;
    }

    try {
      dict = new OpenOfficeSpellDictionary(new ZipFile(dictName));

    } catch (IOException ex) {
      logger.error("Failed to find/open dictionary [file=" + dictName + "]");
    }

    // The checker skips numbers and ignores case when testing words.
    if (dict != null) {
      checker = new SpellChecker(dict);
      checker.setSkipNumbers(true);
      checker.setCaseSensitive(false);

      // Add a spell check thread manager to manage
      // a thread to check words in the StyledText passed.
      threadMgr = new SpellCheckThreadManager(checker, pane);
    }
  }


  /** Find the clicked word and return spelling suggestions */
  public List<String> findSuggestions(MenuEvent event) {
    // The menu event carries no position, so the current mouse location is mapped into pane
    // coordinates. When that point is off any character, getOffsetAtLocation throws and no
    // suggestions are returned.
    Point absPosition = pane.getDisplay().getCursorLocation();
    Point relPosition = pane.toControl(absPosition);

    int clickOffset;
    try {
      clickOffset = pane.getOffsetAtLocation(relPosition);
    } catch (Exception e) {
      logger.error("Click location not translated");
      return null;
    }

    // Only reached while enabled, which implies that threadMgr exists. A correctly spelled word
    // gives null, so the menu gets no spell items.
    word = threadMgr.getWordAt(clickOffset);
    if (dict != null && word != null) {
      if (!checker.isCorrect(word)) {
        return dict.getSuggestions(word.text);
      }
    }
    return null;
  }

  @Override
  public AbstractActionFactory getActionFactory() {
    return actionFactory;
  }

  /**
   *  Add or ignore the selected word, or replace it with the word provided.
   */
  @Override
  public void runCommand(String key, String replacementWord) {
    // ADD_ALT stores the word in the dictionary, IGN_ALT makes the checker skip it, and any other
    // key replaces the word with replacementWord.
    if (key.equals(Key.ADD_ALT)) {
      try {
        dict.addWord(word.text);
      } catch (SpellDictionaryException exa) {
        logger.error("Failed to add word [word=" + word.text + "]", exa);
      }
    } else if (key.equals(Key.IGN_ALT)) {
      checker.addIgnore(word.text);
    } else {
      try {
        if (replacementWord != null) {
          
          // The style at the word's start is read before the word is deleted and is then spread
          // over the whole replacement, so the new word takes the old word's first style.
          TagStyleRange sr = (TagStyleRange) pane.getStyleRangeAtOffset(word.offset);
          
          pane.replaceTextRange(word.getOffset(), word.length(), "");
          pane.addStyleRange(word.offset, replacementWord, sr);

          // signal any interested listeners
          pane.sendTextModifyEvent(word.getOffset(), word.length(), word.text);
        }
      } catch (IllegalArgumentException e) {
        logger.error("Speller replacement failed", e);
      }
    }
  }
}
