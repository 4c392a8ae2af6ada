/*
 * Holds the measured layout of one line of formatted text: its tab units, its character range and
 * run range, and its extent, ascent, descent and height. Most setters are package-private, so the
 * paragraph layout in this package fills a line and renderers read it. Several getters are aliases
 * over the same fields. The span pair doubles as the run range, and the height is both the line
 * height and the leading.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.ArrayList;
import java.util.List;

public final class FormattedTextLine {
    private final List<TabUnit> tabUnits = new ArrayList<>();
    private int startPos;
    private int endPos;
    private float height = 0.0F;
    private int spacing = 0;
    private int charOffset = 0;
    /**
     * -1 until the layout assigns an index.
     */
    private int lineIndex = -1;
    /**
     * -1 marks "not calculated"; getOffset throws until setOffset gives a real value.
     */
    private int offset = -1;
    private int spanStart;
    private int spanEnd;
    private int firstCharIndex;
    private int charCount;
    private int startOffset;
    private float extent;
    private int ascent;
    private int descent;

    public void addTabUnit(TabUnit tabUnit) {
        this.tabUnits.add(tabUnit);
    }

    public int getTabUnitCount() {
        return this.tabUnits.size();
    }

    public TabUnit getTabUnit(int index) {
        return this.tabUnits.get(index);
    }

    public boolean isBlank() {
        // A line is blank with no tab units, or with exactly one tab unit of zero range length.
        // This differs from isEmpty, which looks only at the character count.
        return this.getTabUnitCount() == 0 || this.getTabUnitCount() == 1 && this.getTabUnit(0).getRangeLength() == 0;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSpacing() {
        return this.spacing;
    }

    void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getCharOffset() {
        return this.charOffset;
    }

    void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }

    public int getLineIndex() {
        return this.lineIndex;
    }

    void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setPositions(int startPos, int endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public int getStartPos() {
        return this.startPos;
    }

    public int getEndPos() {
        return this.endPos;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }

    public void setSpan(int spanStart, int spanEnd) {
        this.spanStart = spanStart;
        this.spanEnd = spanEnd;
    }

    public int getSpanStart() {
        return this.spanStart;
    }

    public int getSpanEnd() {
        return this.spanEnd;
    }

    public int getOffset() {
        // Guards against reading an offset the layout never set. For example, a new line throws
        // here until setOffset(0) or another value is called.
        if (this.offset == -1) {
            throw new IllegalStateException("the offset has not been calculated");
        } else {
            return this.offset;
        }
    }
    /**
     * The line's characters: the index of the first in the paragraph text and their count.
     */
    void setCharRange(int firstCharIndex, int charCount) {
        this.firstCharIndex = firstCharIndex;
        this.charCount = charCount;
    }

    public int getFirstCharIndex() {
        return this.firstCharIndex;
    }

    public int getCharCount() {
        return this.charCount;
    }

    /**
     * The same as getCharCount; both read the count given to setCharRange.
     */
    public int getLength() {
        return this.charCount;
    }

    /**
     * The offset of the line's first character in the whole text; set by the paragraph.
     */
    public int getStartOffset() {
        return this.startOffset;
    }

    void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public boolean isEmpty() {
        return this.charCount == 0;
    }

    /**
     * An alias of isEmpty: true only when the character count is 0.
     */
    public boolean isEmptyLine() {
        return isEmpty();
    }

    /**
     * The line's runs: index of the first in the paragraph's run list and their count, held as the
     * line's span (the light models read them through getSpanStart and getSpanEnd).
     */
    void setRunRange(int firstRun, int runCount) {
        // Shares spanStart and spanEnd with setSpan, so calling either overwrites the other.
        // spanEnd then holds a run count, not an end index.
        this.setSpan(firstRun, runCount);
    }

    public int getFirstRun() {
        return this.spanStart;
    }

    public int getFirstRunIndex() {
        return this.spanStart;
    }

    public int getRunStart() {
        return this.spanStart;
    }

    public int getRunCount() {
        // Returns spanEnd, which setRunRange fills with a count. For example, setRunRange(3, 2)
        // gives a first run of 3 and a run count of 2.
        return this.spanEnd;
    }

    public int getTabCount() {
        return getTabUnitCount();
    }

    public TabUnit getTab(int index) {
        return getTabUnit(index);
    }

    void setExtent(float extent) {
        this.extent = extent;
    }

    public float getTextExtent() {
        return this.extent;
    }

    public int getWidth() {
        // Rounds the float extent to whole units with Math.round, so 12.5 gives 13 and 12.4 gives
        // 12.
        return Math.round(this.extent);
    }

    void setAscent(int ascent) {
        this.ascent = ascent;
    }

    public int getAscent() {
        return this.ascent;
    }

    void setDescent(int descent) {
        this.descent = descent;
    }

    public int getDescent() {
        return this.descent;
    }

    /**
     * The line height the paragraph's line spacing gives; also the line's leading.
     */
    void setLineHeight(int lineHeight) {
        // Writes the same field as setHeight, so getHeight and getLeading both reflect the last of
        // the two setters called.
        this.height = lineHeight;
    }

    public int getLeading() {
        // Rounds the stored height: a height of 240.6 gives a leading of 241.
        return Math.round(this.height);
    }
}
