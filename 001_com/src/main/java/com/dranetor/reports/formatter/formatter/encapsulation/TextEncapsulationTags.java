package com.dranetor.reports.formatter.formatter.encapsulation;

/**
 * Each constant set gives the record tags for text encapsulation. Both sets fill the same fields,
 * so a writer can switch between them without other changes. The three line tags take the
 * numbers free next to each set's (0x69-0x6b are the ones the alternate set leaves out).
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
    public final int lineStartTag;
    public final int lineFontTag;
    public final int lineEndTag;

    // The record names the paragraph writer uses, for the tags above.
    public final int paragraphRecord;
    public final int tabStopRecord;
    public final int paragraphEnd;
    public final int runRecord;
    public final int inlineRecord;
    public final int lineRecord;
    public final int lineFontRecord;
    public final int lineEnd;

    public static final TextEncapsulationTags DEFAULT_TAGS = new TextEncapsulationTags(0x1e, 0x1f, 0x22, 0x25, 0x20, 0x21, 0x5f, 0x23, 0x24, 0x26, 0x27, 0x28);

    public static final TextEncapsulationTags ALTERNATE_TAGS = new TextEncapsulationTags(0x61, 0x62, 0x66, 0x6c, 0x63, 0x64, 0x65, 0x67, 0x68, 0x69, 0x6a, 0x6b);

    private TextEncapsulationTags(int textObjectStartTag, int textObjectEndTag, int textElementTag, int tabStopsTag, int paragraphStartTag, int paragraphEndTag, int paragraphFormatTag, int fieldElementTag, int tabElementTag, int lineStartTag, int lineFontTag, int lineEndTag) {
        this.textObjectStartTag = textObjectStartTag;
        this.textObjectEndTag = textObjectEndTag;
        this.textElementTag = textElementTag;
        this.tabStopsTag = tabStopsTag;
        this.paragraphStartTag = paragraphStartTag;
        this.paragraphEndTag = paragraphEndTag;
        this.paragraphFormatTag = paragraphFormatTag;
        this.fieldElementTag = fieldElementTag;
        this.tabElementTag = tabElementTag;
        this.lineStartTag = lineStartTag;
        this.lineFontTag = lineFontTag;
        this.lineEndTag = lineEndTag;
        this.paragraphRecord = paragraphStartTag;
        this.tabStopRecord = tabStopsTag;
        this.paragraphEnd = paragraphEndTag;
        this.runRecord = textElementTag;
        this.inlineRecord = fieldElementTag;
        this.lineRecord = lineStartTag;
        this.lineFontRecord = lineFontTag;
        this.lineEnd = lineEndTag;
    }
}
