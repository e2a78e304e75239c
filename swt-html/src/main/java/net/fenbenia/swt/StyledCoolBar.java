/*
 * Builds a cool bar that holds one tool bar of formatting actions, drop-down menus and two
 * read-only font combos. It keeps their states in step with the text at the caret in a StyledHtml
 * pane. Clicking an action goes back through runCommand, which sends a StyledCommandEvent carrying
 * the action's key to every registered command listener. Feedback runs the other way:
 * addFeedbackListener hooks mouse, key and StyledHtml events on the pane. Each of those events
 * reads the style range at the caret or at the selection start and sets the action and combo
 * states from it. addFeedbackListener must be called before any feedback runs, since it sets the
 * pane that the feedback reads.
 */
package net.fenbenia.swt;

import java.util.Set;

import net.fenbenia.swt.action.AbstractActionFactory;
import net.fenbenia.swt.action.AlignAction;
import net.fenbenia.swt.action.HeadingsAction;
import net.fenbenia.swt.action.HtmlTagsAction;
import net.fenbenia.swt.action.IActionSource;
import net.fenbenia.swt.action.Key;
import net.fenbenia.swt.action.ToolAction;
import net.fenbenia.swt.action.ToolActionFactory;
import net.fenbenia.swt.event.StyledCommandEvent;
import net.fenbenia.swt.event.StyledCommandListener;
import net.fenbenia.swt.event.StyledHtmlEvent;
import net.fenbenia.swt.event.StyledHtmlListener;
import net.fenbenia.swt.html.TagStyleRange;
import net.fenbenia.swt.utils.Tag;
import net.fenbenia.swt.utils.TextUtils;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ToolBar;

public class StyledCoolBar implements IActionSource {

  /**
   * Created on the first addCommandListener call and null until then, which fireCommand checks
   * for.
   */
  private ListenerList commandListeners;
  private StyledHtml styledHtml;

  private CoolBar bar;
  private ToolBarManager toolBarMgr;
  private ToolBar toolBar;

  /**
   * Both combos are created only when the tool bar manager builds its items in createToolBar, so
   * they are null before that.
   */
  private Combo fontSizeCombo;
  private Combo fontNameCombo;

  private AlignAction dropdownAlign;
  private HeadingsAction dropdownHeadings;
  private HtmlTagsAction dropdownHtmlTags;

  /**
   * Supplies the tool actions by key, both when the tool bar is filled and later for adjState and
   * clearState.
   */
  private ToolActionFactory actionFactory;

  /**
   * Lays the bar out across three grid columns and fills the available width; this GridData only
   * applies when the parent uses a GridLayout.
   */
  public StyledCoolBar(Composite shell, int style) {
    bar = new CoolBar(shell, style);
    makeMenuActions();
    createToolBar();
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalSpan = 3;
    bar.setLayoutData(gridData);
  }

  public Control getControl() {
    return bar;
  }

  private void makeMenuActions() {
    dropdownAlign = new AlignAction(this, toolBar);
    dropdownHeadings = new HeadingsAction(this, toolBar);
    dropdownHtmlTags = new HtmlTagsAction(this, toolBar);
  }

  private void createToolBar() {
    toolBar = new ToolBar(bar, SWT.FLAT);
    toolBarMgr = new ToolBarManager(toolBar);
    actionFactory = new ToolActionFactory(this);

    toolBarMgr.add(actionFactory.fetch(Key.BOLD));
    toolBarMgr.add(actionFactory.fetch(Key.ITALIC));
    toolBarMgr.add(actionFactory.fetch(Key.UNDERLINE));
    toolBarMgr.add(actionFactory.fetch(Key.STRIKE));
    toolBarMgr.add(actionFactory.fetch(Key.SUP));
    toolBarMgr.add(actionFactory.fetch(Key.SUB));

    toolBarMgr.add(new Separator());
    toolBarMgr.add(actionFactory.fetch(Key.ORDERED));
    toolBarMgr.add(actionFactory.fetch(Key.UNORDERED));
    toolBarMgr.add(actionFactory.fetch(Key.LIST_ITEM));

    toolBarMgr.add(new Separator());
    toolBarMgr.add(actionFactory.fetch(Key.BREAK));
    toolBarMgr.add(actionFactory.fetch(Key.PARA));

    toolBarMgr.add(new Separator());
    toolBarMgr.add(dropdownAlign);
    toolBarMgr.add(dropdownHeadings);
    toolBarMgr.add(dropdownHtmlTags);

    toolBarMgr.add(actionFactory.fetch(Key.SPCHAR));
    toolBarMgr.add(actionFactory.fetch(Key.IMAGE));
    toolBarMgr.add(actionFactory.fetch(Key.URL));

    toolBarMgr.add(new Separator());
    toolBarMgr.add(actionFactory.fetch(Key.SPELL));

    toolBarMgr.add(new Separator());
    toolBarMgr.add(actionFactory.fetch(Key.CLEAR_STYLES));

    toolBarMgr.add(new Separator());
    // Both combo contributions are appended to this named group, so they appear after the last
    // separator in the order they are added.
    toolBarMgr.add(new GroupMarker("CHOOSER_MENU_GROUP")); //$NON-NLS-1$

    toolBarMgr.appendToGroup("CHOOSER_MENU_GROUP", new ControlContribution("none") { //$NON-NLS-1$ //$NON-NLS-2$
      @Override
      protected Control createControl(Composite parent) {
        // Starts with only the parent's current font name; generateBarFeedback adds other names as
        // it meets them.
        fontNameCombo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        fontNameCombo.add(parent.getFont().getFontData()[0].getName());
        fontNameCombo.select(0);
        return fontNameCombo;
      }

      @Override
      protected int computeWidth(Control control) {
        // Fixed width in pixels, whatever the font names listed.
        return 125;
      }
    });
    toolBarMgr.appendToGroup("CHOOSER_MENU_GROUP", new ControlContribution("none") { //$NON-NLS-1$//$NON-NLS-2$
      @Override
      protected Control createControl(Composite parent) {
        fontSizeCombo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        // Starts with the parent font's height in points, as text.
        fontSizeCombo.add(String.valueOf(parent.getFont().getFontData()[0].getHeight()));
        fontSizeCombo.select(0);
        return fontSizeCombo;
      }

      @Override
      protected int computeWidth(Control control) {
        return 50;
      }
    });

    // The manager creates the items, then pack makes the toolbar size cover every item. The
    // CoolItem's preferred size is computed from that size.
    toolBarMgr.update(true);
    toolBar.pack();
    Point size = toolBar.getSize();
    CoolItem item = new CoolItem(bar, SWT.NONE);
    item.setControl(toolBar);
    Point preferred = item.computeSize(size.x, size.y);
    item.setPreferredSize(preferred);
  }

  @Override
  public AbstractActionFactory getActionFactory() {
    return actionFactory;
  }

  /**
   * The word argument is ignored; only the key reaches the listeners.
   */
  @Override
  public void runCommand(String key, String word) {
    fireCommand(new StyledCommandEvent(this, key));
  }

  /**
   * key must be one that actionFactory can fetch, because the fetched action is used directly.
   */
  public void adjState(String key, boolean state) {
    Action action = actionFactory.fetch(key);
    action.setChecked(state);
  }

  /**
   * Iterates over the array returned by getListeners, so a listener may add or remove listeners
   * during dispatch without disturbing this loop. Each registered element is cast to
   * StyledCommandListener.
   */
  public void fireCommand(StyledCommandEvent event) {
    if (commandListeners != null && !commandListeners.isEmpty()) {
      Object[] listeners = commandListeners.getListeners();
      for (Object element : listeners) {
        StyledCommandListener listener = (StyledCommandListener) element;
        listener.htmlCommand(event);
      }
    }
  }

  public void addCommandListener(StyledCommandListener listener) {
    Assert.isNotNull(listener);
    if (commandListeners == null) {
      commandListeners = new ListenerList();
    }
    commandListeners.add(listener);
  }

  /**
   * Must follow at least one addCommandListener call, since the list does not exist before that
   * and the first assert would fail.
   */
  public void removeCommandListener(SWTEventListener listener) {
    Assert.isNotNull(commandListeners);
    Assert.isNotNull(listener);
    commandListeners.remove(listener);
  }

  /**
   * Returns every action the factory knows to its default state; keys for which fetch gives null
   * are skipped.
   */
  public void clearState() {
    Set<String> keys = actionFactory.getActionKeys();
    for (String key : keys) {
      ToolAction ad = actionFactory.fetch(key);
      if (ad != null) {
        ad.defaultState();
      }
    }
  }

  /**
   * Stores the pane for later feedback, then refreshes the bar after each mouse release, key
   * release, applied command and text set on the pane. Command and text-set events pass null,
   * since the event argument is never read.
   */
  public void addFeedbackListener(StyledHtml styledHtml) {
    this.styledHtml = styledHtml;
    styledHtml.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseUp(MouseEvent event) {
        super.mouseUp(event);
        generateBarFeedback(event);
      }
    });

    styledHtml.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent event) {
        super.keyReleased(event);
        generateBarFeedback(event);
      }
    });

    styledHtml.addStyledHtmlListener(new StyledHtmlListener() {
      @Override
      public void cmdApplied(StyledHtmlEvent e) {
        super.cmdApplied(e);
        generateBarFeedback(null);
      }

      @Override
      public void textSet(StyledHtmlEvent event) {
        super.textSet(event);
        generateBarFeedback(null);
      }
    });
  }

  /**
   * Only the caret matters here, not the event. A caret past the end is pulled back to the last
   * character: with charCount 10 and caret 12, offset becomes 9.
   */
  private void generateBarFeedback(TypedEvent event) {
    int limit = styledHtml.getCharCount();
    int offset = styledHtml.getCaretOffset();
    if (offset > limit) offset = limit - 1;
    generateBarFeedback(offset);
  }

  private void generateBarFeedback(int offset) {
    // The spell state is refreshed first, whether or not a style range is found.
    adjState(Key.SPELL, styledHtml.isSpellActive());

    // When the range at the caret has style 1 or 2 and is styleable, the range before the caret
    // decides the states instead. With the caret at 0, this looks up offset -1.
    TagStyleRange sr = (TagStyleRange) styledHtml.getStyleRangeAtOffset(offset);
    if (sr != null && (sr.style == 1 || sr.style == 2)
        && sr.isStyleable()) sr = (TagStyleRange) styledHtml.getStyleRangeAtOffset(offset - 1);
    // A selection shows the style of its first character.
    Point sel = styledHtml.getSelection();
    if (sel.x < sel.y) sr = (TagStyleRange) styledHtml.getStyleRangeAtOffset(sel.x);

    if (sr != null) {
      // Bold and italic are bits of fontStyle. A rise above zero checks superscript and a rise
      // below zero checks subscript, so at most one of the two is checked.
      adjState(Key.BOLD, (sr.fontStyle & SWT.BOLD) > 0);
      adjState(Key.ITALIC, (sr.fontStyle & SWT.ITALIC) > 0);
      adjState(Key.STRIKE, sr.strikeout);
      adjState(Key.UNDERLINE, sr.underline);
      adjState(Key.SUP, sr.rise > 0);
      adjState(Key.SUB, sr.rise < 0);

      // The list item's outline style rides on its line's bullet: numbered text checks Number
      // List and a dot checks Bullet List; no bullet unchecks both.
      Bullet bullet = styledHtml.getLineBullet(styledHtml.getLineAtOffset(offset));
      adjState(Key.ORDERED, bullet != null && bullet.type == ST.BULLET_TEXT);
      adjState(Key.UNORDERED, bullet != null && bullet.type == ST.BULLET_DOT);

      // The horizontal rule state comes from the range's contains test with 3 and the HR tag
      // value.
      adjState(Key.H_RULE, sr.contains(3, Tag.HR.value()));

      adjState(Key.IMAGE, sr.image != null);
      adjState(Key.URL, sr.hyperlink);

      // The bullet, heading and alignment are read at the caret offset, even when a selection
      // start decided the styles above.
      adjHeadings(offset);
      adjAlign(offset);

      // The pane's default font is shown unless the range carries its own font; names get an
      // initial capital before display.
      String fontName = TextUtils.toInitialCap(styledHtml.getFont().getFontData()[0].getName());
      String size = String.valueOf(styledHtml.getFont().getFontData()[0].getHeight());

      if (sr.font != null) {
        fontName = TextUtils.toInitialCap(sr.font.getFontData()[0].getName());
        size = String.valueOf(sr.font.getFontData()[0].getHeight());
      }

      // only add combo entries that are not already present
      boolean found = false;
      for (String s : fontNameCombo.getItems()) {
        if (s.equals(fontName)) {
          found = true;
          break;
        }
      }
      // Each value is added to its read-only combo before setText, so the text being set is always
      // one of the combo's items.
      if (!found) fontNameCombo.add(fontName);

      found = false;
      for (String s : fontSizeCombo.getItems()) {
        if (s.equals(size)) {
          found = true;
          break;
        }
      }
      if (!found) fontSizeCombo.add(size);

      fontNameCombo.setText(fontName);
      fontSizeCombo.setText(size);
    } else {
      // With no range at the position, every action, both drop-downs and both combos fall back to
      // their defaults and the pane's font.
      clearState();
      dropdownHeadings.select(Key.HEADINGS);
      dropdownAlign.select(Key.LEFT);
      fontNameCombo.setText(styledHtml.getFont().getFontData()[0].getName());
      fontSizeCombo.setText(String.valueOf(styledHtml.getFont().getFontData()[0].getHeight()));
    }
  }

  /**
   * The offset is not used, because the heading level comes from the pane's helper. Levels 1 to 6
   * select H1 to H6, and any other value selects the generic Headings entry.
   */
  private void adjHeadings(int offset) {
    int header = styledHtml.helper.inHeader(styledHtml);
    switch (header) {
      case 1:
        dropdownHeadings.select(Key.H1);
        break;
      case 2:
        dropdownHeadings.select(Key.H2);
        break;
      case 3:
        dropdownHeadings.select(Key.H3);
        break;
      case 4:
        dropdownHeadings.select(Key.H4);
        break;
      case 5:
        dropdownHeadings.select(Key.H5);
        break;
      case 6:
        dropdownHeadings.select(Key.H6);
        break;
      default:
        dropdownHeadings.select(Key.HEADINGS);
    }
  }

  /**
   * Justify is only tested for left-aligned lines, so a center- or right-aligned line shows that
   * alignment. Any other alignment value leaves the drop-down unchanged.
   */
  private void adjAlign(int offset) {
    int line = styledHtml.getLineAtOffset(offset);
    int align = styledHtml.getLineAlignment(line);
    switch (align) {
      case SWT.LEFT:
        if (styledHtml.getLineJustify(line)) {
          dropdownAlign.select(Key.JUSTIFY);
        } else {
          dropdownAlign.select(Key.LEFT);
        }
        break;
      case SWT.CENTER:
        dropdownAlign.select(Key.CENTER);
        break;
      case SWT.RIGHT:
        dropdownAlign.select(Key.RIGHT);
        break;
      default:
        break;
    }
  }
}
