/*
 * Enumerates CSS property names; each constant carries the exact property string used in style
 * text, returned by getId and by value alike. Shorthands are declared after their longhand forms
 * in places. For example, Background follows the five background- properties, and Margin follows
 * the four margin- sides. No lookup from a property string to a constant is defined here, so
 * callers must scan values().
 */
package net.fenbenia.swt.utils;

/** Style attributes */
@SuppressWarnings("javadoc")
public enum Css {

	/**
	 * Declaration order is the order of values() and of ordinal(), so inserting a constant shifts
	 * the ordinal of every constant after it.
	 */
	Azimuth("azimuth"),
	BackgroundAttachment("background-attachment"),
	BackgroundColor("background-color"),
	BackgroundImage("background-image"),
	BackgroundPosition("background-position"),
	BackgroundRepeat("background-repeat"),
	Background("background"),
	BorderCollapse("border-collapse"),
	BorderColor("border-color"),
	BorderSpacing("border-spacing"),
	BorderStyle("border-style"),
	BorderTop("border-top"),
	BorderRight("border-right"),
	BorderBottom("border-bottom"),
	BorderLeft("border-left"),
	BorderTopColor("border-top-color"),
	BorderRightColor("border-right-color"),
	BorderBottomColor("border-bottom-color"),
	BorderLeftColor("border-left-color"),
	BorderTopStyle("border-top-style"),
	BorderRightStyle("border-right-style"),
	BorderBottomStyle("border-bottom-style"),
	BorderLeftStyle("border-left-style"),
	BorderTopWidth("border-top-width"),
	BorderRightWidth("border-right-width"),
	BorderBottomWidth("border-bottom-width"),
	BorderLeftWidth("border-left-width"),
	BorderWidth("border-width"),
	Border("border"),
	Bottom("bottom"),
	CaptionSide("caption-side"),
	Clear("clear"),
	Clip("clip"),
	Color("color"),
	Content("content"),
	CounterIncrement("counter-increment"),
	CounterReset("counter-reset"),
	CueAfter("cue-after"),
	CueBefore("cue-before"),
	Cue("cue"),
	Cursor("cursor"),
	Direction("direction"),
	Display("display"),
	Elevation("elevation"),
	EmptyCells("empty-cells"),
	Float("float"),
	FontFamily("font-family"),
	FontSize("font-size"),
	FontStyle("font-style"),
	FontVariant("font-variant"),
	FontWeight("font-weight"),
	Font("font"),
	Height("height"),
	Left("left"),
	LetterSpacing("letter-spacing"),
	LineHeight("line-height"),
	ListStyleImage("list-style-image"),
	ListStylePosition("list-style-position"),
	ListStyleType("list-style-type"),
	ListStyle("list-style"),
	MarginRight("margin-right"),
	MarginLeft("margin-left"),
	MarginTop("margin-top"),
	MarginBottom("margin-bottom"),
	Margin("margin"),
	MaxHeight("max-height"),
	MaxWidth("max-width"),
	MinHeight("min-height"),
	MinWidth("min-width"),
	Orphans("orphans"),
	OutlineColor("outline-color"),
	OutlineStyle("outline-style"),
	OutlineWidth("outline-width"),
	Outline("outline"),
	Overflow("overflow"),
	PaddingTop("padding-top"),
	PaddingRight("padding-right"),
	PaddingBottom("padding-bottom"),
	PaddingLeft("padding-left"),
	Padding("padding"),
	PageBreakAfter("page-break-after"),
	PageBreakBefore("page-break-before"),
	PageBreakInside("page-break-inside"),
	PauseAfter("pause-after"),
	PauseBefore("pause-before"),
	Pause("pause"),
	PitchRange("pitch-range"),
	Pitch("pitch"),
	PlayDuring("play-during"),
	Position("position"),
	Quotes("quotes"),
	Richness("richness"),
	Right("right"),
	SpeakHeader("speak-header"),
	SpeakNumeral("speak-numeral"),
	SpeakPunctuation("speak-punctuation"),
	Speak("speak"),
	SpeachRage("speech-rate"),
	Stress("stress"),
	TableLayout("table-layout"),
	TextAlign("text-align"),
	TextDecoration("text-decoration"),
	TextIndent("text-indent"),
	TextTransform("text-transform"),
	Top("top"),
	UnicodeBidi("unicode-bidi"),
	VerticalAlighn("vertical-align"),
	Visibility("visibility"),
	VoiceFamily("voice-family"),
	Volume("volume"),
	WhiteSpace("white-space"),
	Windows("widows"),
	Width("width"),
	WordSpacing("word-spacing"),
	ZIndex("z-index");

	/**
	 * Holds the lowercase, hyphenated property name. Constant names do not always spell it letter
	 * for letter, so emit getId or value, never name(). For example, BackgroundColor.name() is
	 * "BackgroundColor" but getId() is "background-color".
	 */
	private final String id;

	/**
	 * Each constant passes its property string once at class load. The field is final, so the
	 * mapping cannot change at run time.
	 */
	private Css(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String value() {
		return id;
	}
}
