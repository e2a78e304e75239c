package net.fenbenia.swt.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.fenbenia.antlr.runtime.xvisitor.XVisitor;
import net.fenbenia.swt.StyledHtml;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.swt.custom.StyleRange;

/**
 * Holds what the html visitor collects from a parse tree: style sheet references, document style,
 * the header/trailer and body range lists, and the body's plain content.
 */
public abstract class HtmlAdapter extends XVisitor {

	protected StyledHtml pane;
	protected ArrayList<String> styleSheets = new ArrayList<>();
	protected StringBuilder docStyle = new StringBuilder();
	protected ArrayList<TagStyleRange> htmlList = new ArrayList<>();
	protected ArrayList<TagStyleRange> styleList = new ArrayList<>();
	protected StringBuilder content = new StringBuilder();
	/** The attributes of the tag being visited */
	protected LinkedHashMap<String, String> list;

	public HtmlAdapter(ParseTree parseTree) {
		super(parseTree);
	}

	public void setStyledHtml(StyledHtml pane) {
		this.pane = pane;
	}

	public ArrayList<String> getStyleSheets() {
		return styleSheets;
	}

	public String getDocStyle() {
		return docStyle.toString();
	}

	public String getContent() {
		return content.toString();
	}

	public StyleRange[] getRanges() {
		return styleList.toArray(new StyleRange[styleList.size()]);
	}

	public ArrayList<TagStyleRange> getHtmlList() {
		return htmlList;
	}
}
