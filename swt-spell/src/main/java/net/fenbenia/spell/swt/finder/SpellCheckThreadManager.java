/*
 * Keeps a StyledText spell-checked by handing its events to a background WordTokenizerThread and
 * painting short red slanted strokes under each misspelled word. Listener methods run on the UI
 * thread and only store a request in the worker's synchronized fields and notify it: gaining focus
 * queues a full pass, an edit queues an incremental update, and a left mouse release passes the
 * caret offset. The worker runs the tokenizer, rebuilds the error list and posts a redraw, and
 * paintControl then reads that list. Nothing is queued or drawn unless the manager is enabled and
 * the widget has focus. setEnabled(true) starts the worker, while terminate or disposing the
 * widget makes it quit.
 */
package net.fenbenia.spell.swt.finder;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import net.fenbenia.spell.swt.utils.Position;

import org.apache.log4j.Logger;
import org.dts.spell.SpellChecker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;

public class SpellCheckThreadManager implements ExtendedModifyListener, MouseListener, FocusListener,
		DisposeListener, PaintListener {

	private static final Logger logger = Logger.getLogger(SpellCheckThreadManager.class);

	private static final boolean debug = false;
	private static final boolean debugDraw = false;

	private StyledText styledText;
	private boolean enabled;
	/**
	 * terminate sets this to null, and every listener method tests for that before using it.
	 */
	private WordTokenizerThread thread;
	/**
	 * Gates painting and edit forwarding; focusLost clears it and redraws so the marks disappear
	 * while the widget is unfocused.
	 */
	private boolean hasFocus;
	private Color errColor;

	public SpellCheckThreadManager(SpellChecker checker, StyledText styledText) {
		errColor = styledText.getDisplay().getSystemColor(SWT.COLOR_RED);
		thread = new WordTokenizerThread("SwtSpellChecker");
		setControls(checker, styledText);
	}

	public void setControls(SpellChecker checker, StyledText styledText) {
		// Listeners are removed from the current widget before the field changes, so only the new
		// widget keeps calling in.
		disableListeners();
		this.styledText = styledText;
		thread.setControls(checker, styledText);
		enableListeners();
	}

	public void enableListeners() {
		if (styledText != null) {
			styledText.addDisposeListener(this);
			styledText.addExtendedModifyListener(this);
			styledText.addMouseListener(this);
			styledText.addFocusListener(this);
			styledText.addPaintListener(this);
		}
	}

	public void disableListeners() {
		if (styledText != null) {
			styledText.removePaintListener(this);
			styledText.removeFocusListener(this);
			styledText.removeMouseListener(this);
			styledText.removeExtendedModifyListener(this);
			styledText.removeDisposeListener(this);
		}
	}

	public Position getWordAt(int clickOffset) {
		if (enabled && thread != null) {
			return thread.getWordAt(clickOffset);
		}
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

		// Starts the worker on the first enable; if the widget already has focus no focusGained
		// will follow, so a full pass is queued here.
		if (this.enabled && !thread.isAlive()) {
			thread.start();
			if (styledText.isFocusControl()) {
				hasFocus = true;
				thread.refresh(styledText.getText());
			}
		}
	}

	public void terminate() {
		if (thread != null) {
			thread.quit();
			thread = null;
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (thread != null) {
			thread.quit();
		}
	}

	@Override
	public void paintControl(PaintEvent event) {
		if (enabled && hasFocus && thread != null) {
			GC gc = event.gc;
			try {
				for (Position p : thread.getErrorList()) {

					// For a word at offset 10, this takes the location of offset 11 and subtracts
					// the width of the word's first character, which gives the word's left edge.
					Point ref = styledText.getLocationAtOffset(p.offset + 1);
					ref.x -= gc.stringExtent(p.text.substring(0, 1)).x;
					// The mark is drawn 2 pixels above the bottom of the line that holds the word.
					int height = (styledText.getLineHeight(p.offset + 1) - 2);
					int width = gc.stringExtent(p.text).x;

					gc.setForeground(errColor);
					gc.setLineWidth(1);

					Path path = genMark(ref.x, ref.y + height, width, 3);

					gc.setAntialias(SWT.ON);
					gc.drawPath(path);

					path.dispose();
				}
			} catch (ConcurrentModificationException e) {
				logger.error(e);
			} catch (IllegalArgumentException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Each step draws a separate stroke from (x, y) to (x+4, y+height); for width 10 starting at
	 * 0, strokes start at 0 and 4, and the loop stops at 8 because 10 is not less than 10.
	 */
	private Path genMark(int refX, int refY, int width, int height) {

		Path path = new Path(styledText.getDisplay());

		float x = refX;
		float y = refY;

		while (x + 2 < refX + width) {
			path.moveTo(x, y);
			x += 4;
			path.lineTo(x, y + height);
		}
		return path;
	}

	@Override
	public void focusGained(FocusEvent event) {
		hasFocus = true;
		// Focus gain always triggers a full re-tokenize of the widget's current text.
		if (enabled && thread != null) { thread.refresh(((StyledText) event.widget).getText()); }
	}

	@Override
	public void focusLost(FocusEvent e) {
		hasFocus = false;
		styledText.redraw();
	}

	@Override
	public void modifyText(ExtendedModifyEvent event) {
		if (enabled && hasFocus && thread != null) {
			String content = ((StyledText) event.widget).getText();
			// The event gives the inserted range in the new text, so the inserted string is cut
			// from the updated content.
			String insertedText = content.substring(event.start, event.start + event.length);
			thread.modifyText(event.start, event.length, insertedText, event.replacedText, content);
		}
	}

	@Override
	public void mouseUp(MouseEvent event) {
		if (enabled && hasFocus) {
			// Only the left button moves the tracker's current position to the caret.
			if (event.button == 1) {
				int offset = styledText.getCaretOffset();
				if (thread != null) { thread.currentOffset(offset); }
			}
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
	}

	////////////////////////////////////////////////////////////////////////////

	public class WordTokenizerThread extends Thread {

		private DocumentWordTokenizer tokenizer;

		/**
		 * Request flags written by UI-thread callers under this thread's monitor and cleared by
		 * run once handled.
		 */
		private boolean quit = false;
		private boolean textModified = false;
		private boolean offsetChanged = false;
		private int offset;
		private int start;
		private int length;
		private String insertedText;
		private String replacedText;
		private boolean refresh;
		private StyledText styledText;
		private String content;

		private WordTokenizerThread(String name) {
			super(name);
			this.tokenizer = new DocumentWordTokenizer();
		}

		public synchronized void refresh(String content) {
			refresh = true;
			this.content = content;
			notify();
		}

		public synchronized Position getWordAt(int offset) {
			return tokenizer.getWordAt(offset);
		}

		public synchronized void setControls(SpellChecker checker, StyledText styledText) {
			this.styledText = styledText;
			tokenizer.setControls(checker, styledText);
		}

		/**
		 * run holds the monitor for a whole pass and gives it up only inside wait, so a setter can
		 * act only while the worker waits, and its notify cannot be lost. A pending refresh is
		 * handled instead of a pending edit in the same pass.
		 */
		@Override
		public synchronized void run() {
			try {
				while (!quit) {
					if (offsetChanged) {
						tokenizer.currentOffset(offset);
						offsetChanged = false;
					}
					if (refresh) {
						tokenizer.process(content);
						refresh = false;
					} else if (textModified) {
						tokenizer.modifyText(start, length, insertedText, replacedText, content);
						textModified = false;
					}

					tokenizer.buildErrorList();
					// The widget may only be touched on the UI thread, so the redraw is posted
					// there.
					styledText.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							styledText.redraw();
						}
					});

					wait(); // will wait to be notified before continuing on.
				}
			} catch (InterruptedException e) {
			}
		}

		public synchronized ArrayList<Position> getErrorList() {
			// The list is iterated by paintControl after this lock is released; buildErrorList
			// assigns a new list rather than changing this one.
			return tokenizer.getErrorList();
		}

		public synchronized void modifyText(int start, int length, String insertedText, String replacedText,
				String content) {
			this.start = start;
			this.length = length;
			this.insertedText = insertedText;
			this.replacedText = replacedText;
			this.content = content;
			textModified = true;
			notify();
		}

		public synchronized void currentOffset(int offset) {
			this.offset = offset;
			offsetChanged = true;
			notify();
		}

		public synchronized void quit() {
			// The flag is seen at the top of the loop after the worker wakes, so any pass already
			// under way finishes first.
			quit = true;
			notify();
		}
	}
}
