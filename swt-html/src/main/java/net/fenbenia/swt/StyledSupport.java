/*
 * Extends StyledText with caret-line helpers and with edits that keep the style range list in step
 * with the text, including zero-length ranges that mark a position. The splicing methods rebuild
 * every start offset by summing lengths from zero, so they rely on the ranges covering the text
 * end to end, in order, with no gaps. addStyleRange, addStyleRanges and removeStyleRange first
 * collect the zero-length ranges at the edit point and put them back after the edit.
 */
package net.fenbenia.swt;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class StyledSupport extends StyledText {

  private static final Logger logger = Logger.getLogger(StyledSupport.class);
  private static final boolean debug = false;

  public StyledSupport(Composite parent, int style) {
    super(parent, style);
  }

  protected int getCurrentLine() {
    return getLineAtOffset(getCaretOffset());
  }

  protected int getCurrentLineOffset() {
    return getOffsetAtLine(getCurrentLine());
  }

  protected int getCurrentLineEndOffset() {
    int line = getCurrentLine();
    int lines = getLineCount();
    if (line == 0 && lines == 1) {
      return getCharCount();
    } else if (line + 1 == lines) {
      return getCharCount();
    } else {
      return getOffsetAtLine(line + 1) - getLineDelimiter().length();
    }
  }

  /**
   * super.insert writes at the caret, so the caret is moved to offset first and then put back at
   * its old numeric offset.
   */
  protected void insert(int offset, String string) {
    int dot = getCaretOffset();
    setCaretOffset(offset);
    super.insert(string);
    setCaretOffset(dot);
  }

  /**
   * Changes sr itself, setting its start and length to cover the inserted string. Zero-length
   * ranges found at offset beforehand are re-added after the new text. A null or empty string does
   * nothing.
   */
  protected void addStyleRange(int offset, String string, StyleRange sr) {
    if (string == null || string.length() <= 0) return;
    StyleRange[] virtualStyles = getVirtualStyleRanges(offset);

    sr.start = offset;
    sr.length = string.length();

    insert(offset, string);
    setStyleRange(sr);

    if (virtualStyles.length > 0) {
      addStyleRanges(sr.start + sr.length, virtualStyles);
    }
  }

  /**
   * The given ranges and then the earlier zero-length ranges are spliced in at the end of the
   * inserted text, so their lengths should cover that text.
   */
  protected void addStyleRanges(int offset, String string, StyleRange[] ranges) {
    if (string == null || string.length() <= 0) return;
    StyleRange[] virtualStyles = getVirtualStyleRanges(offset);

    insert(offset, string);
    addStyleRanges(offset + string.length(), ranges);

    if (virtualStyles.length > 0) addStyleRanges(offset + string.length(), virtualStyles);
  }

  /**
   * Add an array of StyleRanges at start offset.
   */
  protected void addStyleRanges(int offset, StyleRange[] ranges) {
    // Inserts before the first range starting at offset, or appends when none does. Example:
    // lengths 3, 0, 4 with starts 0, 3, 3; adding one range of length 2 at offset 3 gives lengths
    // 3, 2, 0, 4 with starts 0, 3, 5, 5.
    int idx = 0;
    StyleRange[] src = getStyleRanges(true);
    for (idx = 0; idx < src.length; idx++) {
      StyleRange sr = src[idx];
      if (offset == sr.start) break;
    }
    StyleRange[] dest = new StyleRange[src.length + ranges.length];
    System.arraycopy(src, 0, dest, 0, idx);
    System.arraycopy(ranges, 0, dest, idx, ranges.length);
    System.arraycopy(src, idx, dest, idx + ranges.length, src.length - idx);

    // adjust start offsets
    int pos = 0;
    for (StyleRange sr : dest) {
      sr.start = pos;
      pos += sr.length;
    }

    setStyleRanges(dest);
  }

  /**
   * Remove the StyleRange at index from the current array of StyleRanges.
   */
  protected StyleRange removeRange(int index) {
    // An out-of-range index returns null. Only the range list changes, not the text, so the ranges
    // after the removed one shift back by its length.
    StyleRange[] src = getStyleRanges(true);
    if (index < 0 || index >= src.length) return null;

    StyleRange tmp = src[index];
    StyleRange[] dest = new StyleRange[src.length - 1];

    System.arraycopy(src, 0, dest, 0, index);
    System.arraycopy(src, index + 1, dest, index, src.length - index - 1);

    // adjust start offsets
    int pos = 0;
    for (StyleRange sr : dest) {
      sr.start = pos;
      pos += sr.length;
    }

    setStyleRanges(dest);
    return tmp;
  }

  protected void removeStyleRange(StyleRange sr) {
    // A zero-length range has no text to delete. Zero-length ranges at the end of the removed span
    // are captured before the deletion and spliced back in at sr.start.
    if (sr.length == 0) return;

    StyleRange[] virts = getVirtualStyleRanges(sr.start + sr.length);

    replaceTextRange(sr.start, sr.length, "");

    if (virts.length > 0) {
      addStyleRanges(sr.start, virts);
    }
  }

  /**
   * Overwrites ranges in place, starting at the first range that starts at offset, without
   * changing the count. offset must match a range start and vRanges must fit in the remaining
   * slots, or System.arraycopy throws IndexOutOfBoundsException.
   */
  protected void replaceStyleRanges(int offset, StyleRange[] vRanges) {
    int idx = 0;
    StyleRange[] ranges = getStyleRanges(true);
    for (idx = 0; idx < ranges.length; idx++) {
      StyleRange sr = ranges[idx];
      if (offset == sr.start) break;
    }
    System.arraycopy(vRanges, 0, ranges, idx, vRanges.length);

    // adjust start offsets
    int pos = 0;
    for (StyleRange sr : ranges) {
      sr.start = pos;
      pos += sr.length;
    }

    setStyleRanges(ranges);
  }

  /**
   * Return a properly ordered array of virtual StyleRanges for a given offset.
   */
  protected StyleRange[] getVirtualStyleRanges(int offset) {
    // Relies on ascending starts, since scanning stops at the first range past offset; the result
    // keeps the list's order.
    StyleRange[] ranges = getStyleRanges(true);
    ArrayList<StyleRange> virtList = new ArrayList<StyleRange>();
    for (StyleRange sr : ranges) {
      if (sr.start == offset && sr.length == 0) virtList.add(sr);
      if (sr.start > offset) break;
    }
    return virtList.toArray(new StyleRange[virtList.size()]);
  }

  /**
   * Return the StyleRange that contains the given offset.
   */
  public StyleRange getStyleRangeForOffset(int offset) {
    // Zero-length ranges never match; the result is null when no range covers the offset.
    StyleRange[] ranges = getStyleRanges(true);
    for (StyleRange sr : ranges) {
      if (offset >= sr.start && sr.length > 0 && offset < sr.start + sr.length) {
        return sr;
      } else if (offset < sr.start) {
        break;
      }
    }
    return null;
  }

  /**
   * Return the index of the StyleRange that contains the given offset.
   */
  public int getStyleRangeIndexForOffset(int offset) {
    // Returns -1 when no range covers the offset. A zero-length range cannot match, since no
    // offset is both at least start and below start + 0.
    StyleRange[] ranges = getStyleRanges(true);
    for (int idx = 0; idx < ranges.length; idx++) {
      StyleRange sr = ranges[idx];
      if (offset >= sr.start && offset < sr.start + sr.length) {
        return idx;
      } else if (offset < sr.start) {
        break;
      }
    }
    return -1;
  }
}
