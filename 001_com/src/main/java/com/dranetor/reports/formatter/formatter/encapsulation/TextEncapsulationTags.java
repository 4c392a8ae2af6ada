package com.dranetor.reports.formatter.formatter.encapsulation;

/**
 * Each constant set gives the record tags for text encapsulation. Both sets fill the same fields,
 * so a writer can switch between them without other changes.
 */
public final class TextEncapsulationTags {
    public final int textObjectStartTag;
    public final int textObjectEndTag;
    public final int textElementTag;
    public final int tabStopsTag;
    public final int paragraphStartTag;
    public final int paragraphEndTag;
    public final int paragraphFormatTag;
    public final int fieldElementTag;
    public final int tabElementTag;

    // The record names the paragraph writer uses, for the tags above.
    public final int paragraphRecord;
    public final int tabStopRecord;
    public final int paragraphEnd;
    public final int runRecord;
    public final int inlineRecord;
    public final int lineRecord;
    public final int lineFontRecord;
    public final int lineEnd;

    public static final TextEncapsulationTags DEFAULT_TAGS = new TextEncapsulationTags(0x1e, 0x1f, 0x22, 0x25, 0x20, 0x21, 0x5f, 0x23, 0x24);

    public static final TextEncapsulationTags ALTERNATE_TAGS = new TextEncapsulationTags(0x61, 0x62, 0x66, 0x6c, 0x63, 0x64, 0x65, 0x67, 0x68);

    private TextEncapsulationTags(int textObjectStartTag, int textObjectEndTag, int textElementTag, int tabStopsTag, int paragraphStartTag, int paragraphEndTag, int paragraphFormatTag, int fieldElementTag, int tabElementTag) {
        this.textObjectStartTag = textObjectStartTag;
        this.textObjectEndTag = textObjectEndTag;
        this.textElementTag = textElementTag;
        this.tabStopsTag = tabStopsTag;
        this.paragraphStartTag = paragraphStartTag;
        this.paragraphEndTag = paragraphEndTag;
        this.paragraphFormatTag = paragraphFormatTag;
        this.fieldElementTag = fieldElementTag;
        this.tabElementTag = tabElementTag;
        // The page reader's records for these tags (EP... record names of the viewer's ReportPage): a
        // set is paragraph start, paragraph end, tab stop, line end element, line start, line end,
        // tab unit, text element, tab element.
        this.paragraphRecord = textObjectStartTag;
        this.tabStopRecord = textElementTag;
        this.paragraphEnd = textObjectEndTag;
        this.runRecord = fieldElementTag;
        this.inlineRecord = tabElementTag;
        this.lineRecord = paragraphStartTag;
        this.lineFontRecord = tabStopsTag;
        this.lineEnd = paragraphEndTag;
    }
}
