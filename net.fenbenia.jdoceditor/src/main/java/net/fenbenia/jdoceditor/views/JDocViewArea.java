package net.fenbenia.jdoceditor.views;

import net.fenbenia.swt.StyledCoolBar;
import net.fenbenia.swt.StyledHtml;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is the main area of the view, holding the tool bar and the two text panes.
 */
public class JDocViewArea extends Composite {

	private SashForm sashForm = null;
	private StyledHtml styledTextLeft = null;
	private StyledHtml styledTextRght = null;
	private StyledCoolBar coolBar = null;

	public JDocViewArea(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The toolbar is created first, so it starts above the sash form. setToolBarLocation can
		// reorder it later.
		createToolBar();
		createSashForm();
		setSize(new Point(300, 200));
	}

	/**
	 * This method initializes sashForm
	 */
	private void createSashForm() {
		GridData sashFormData = new GridData();
		sashFormData.grabExcessHorizontalSpace = true;
		sashFormData.horizontalAlignment = GridData.FILL;
		sashFormData.verticalAlignment = GridData.FILL;
		sashFormData.grabExcessVerticalSpace = true;
		sashForm = new SashForm(this, SWT.NONE);
		sashForm.setLayoutData(sashFormData);
		styledTextLeft = new StyledHtml(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		styledTextRght = new StyledHtml(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		// The right pane only shows generated element text and cannot be typed into.
		styledTextRght.setEditable(false);
	}

	/**
	 * This method initializes coolBar
	 */
	private void createToolBar() {
		GridData toolBarData = new GridData();
		toolBarData.grabExcessHorizontalSpace = true;
		toolBarData.horizontalAlignment = GridData.FILL;
		coolBar = new StyledCoolBar(this, SWT.FLAT);
		coolBar.getControl().setLayoutData(toolBarData);
	}

	public SashForm getSashForm() {
		return sashForm;
	}

	public StyledHtml getStyledHtmlLeft() {
		return styledTextLeft;
	}

	public StyledHtml getStyledHtmlRght() {
		return styledTextRght;
	}

	public StyledCoolBar getCoolBar() {
		return coolBar;
	}

	/**
	 * Clears out the left text window.
	 */
	public void clearLeft() {
		styledTextLeft.setText(""); //$NON-NLS-1$
	}

	/**
	 * Clears out the right text window.
	 */
	public void clearRight() {
		styledTextRght.setText(""); //$NON-NLS-1$
	}

	/**
	 * Places the sash at the given offset from the left edge if possible.
	 * 
	 * @param offset
	 */
	public void setSashOffset(int offset) {
		int[] weights = { 70, 30 }; // initial weights for left and right

		// The width is a float so the division below keeps its fraction. The width is zero before
		// the control is laid out, which forces the default weights.
		float width = sashForm.getSize().x;
		// If we have a valid length (meaning we are showing) and the offset is also valid, set the weights to match
		if (offset > 0 && offset < width) {
			// The weight is the right pane's share in percent. For example, width 400 and offset
			// 300 give round(100 * 100 / 400) = 25, so the weights are {75, 25}.
			int weight = Math.round((width - offset) * 100.0f / width);
			weights = new int[] { 100 - weight, weight };
		}

		sashForm.setWeights(weights);
	}

	/**
	 * Set the toolbar location
	 * 
	 * @param locAbove
	 */
	public void setToolBarLocation(boolean locAbove) {
		if (locAbove) {
			coolBar.getControl().moveAbove(sashForm);
		} else {
			coolBar.getControl().moveBelow(sashForm);
		}
		// Changing child order does not relayout the grid by itself.
		layout();
	}
}
