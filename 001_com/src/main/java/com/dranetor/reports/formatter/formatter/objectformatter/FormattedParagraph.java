/*
 * Holds the laid-out lines of one report paragraph and writes them to a record archive. A
 * formatter adds lines with addLine and the paragraph's runs with setRuns, then
 * cacheOffsetAndHeight gives each line a vertical offset and sums the height, once.
 * encapsulateLines writes a paragraph record, then one record per tab stop, then for each
 * requested line a metrics record, then either a font record or its tab units and runs, then a
 * line end record, and closes with a paragraph end record. An inclusive visible line range selects
 * lines for getLineAt and getLineSpan, and most other getters pass through to the Paragraph
 * definition.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.TextEncapsulationTags;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattingFontColourProperties;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TabStop;
import com.dranetor.reports.reportdefinition.TextElement;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.util.ArrayList;
import java.util.List;

public final class FormattedParagraph {

    /**
     * Inclusive bounds of the visible line range; with both left at zero, getLineSpan reports one
     * line.
     */
    private int firstLine = 0;
    private int lastLine = 0;
    private Paragraph paragraph;
    private final List<FormattedTextLine> lines = new ArrayList<>();
    /**
     * -1 means the height is not yet computed: cacheOffsetAndHeight sets it once, and getHeight
     * throws until then.
     */
    private int height = -1;
    /**
     * Runs of the whole paragraph, indexed by each line's run start and each tab unit's start
     * index; null until setRuns, and writing a non-empty line needs it set.
     */
    private List<RunInfo> runs;
    private int startOffset = 0;

    FormattedParagraph(Paragraph p) {
        paragraph = p;
    }


    public Paragraph getParagraph() {
        return paragraph;
    }


    public int getLineCount() {
        return lines.size();
    }


    /**
     * The index counts over all lines, not the visible range; an index out of range throws
     * IndexOutOfBoundsException from the list.
     */
    public FormattedTextLine getLine(int ix) {
        return lines.get(ix);
    }


    void addLine(FormattedTextLine line) {
        lines.add(line);
    }


    /**
     * Each line's offset is the given offset plus the heights of the lines before it; e.g. offset
     * 100 with line heights 20 and 30 gives offsets 100 and 120 and a height of 50. With no lines
     * the height becomes 0, so isHeightCached still turns true. Lines added later get no offset
     * and are not counted.
     */
    public void cacheOffsetAndHeight(int offset) {
        if (height == -1) {
            this.height = 0;
            int currentOffset = offset;
            for (int i = 0; i < lines.size(); i++) {
                FormattedTextLine line = getLine(i);
                line.setOffset(currentOffset);
                currentOffset += line.getHeight();
            }
            height = currentOffset - offset;
        } else {
            assert false : "cacheOffsetAndHeight() should only be called once for each paragraph";
        }
    }


    /**
     * True once cacheOffsetAndHeight has run.
     */
    public boolean isHeightCached() {
        return height != -1;
    }


    public int getHeight() {
        if (height == -1) {
            throw new IllegalStateException("the height has not been calculated");
        }
        return height;
    }


    /**
     * Keeps the caller's list reference, so later changes to that list show here.
     */
    public void setRuns(List<RunInfo> runs) {
        assert runs != null;
        this.runs = runs;
    }

    

    public void encapsulateLines( EncapsulationInfo encInfo, ITslvOutputRecordArchive archive, TextEncapsulationTags tags, int firstLine, int nbLines ) throws ArchiveException {
        // firstLine 2 with nbLines 3 needs at least 5 lines; an empty range is rejected too.
        if (firstLine < 0 || nbLines < 1 || (firstLine + nbLines) > getLineCount()) {
            throw new IllegalArgumentException("Invalid range of lines");
        }        
        AlignmentType alignment = paragraph.getAlignment();
        int firstLineIndent = paragraph.getFirstLineIndent();
        int leftIndent = paragraph.getLeftIndent();
        int rightIndent = paragraph.getRightIndent();
        LineSpacingType lineSpacingType = paragraph.getLineSpacingType();
        int lineSpacing = paragraph.getLineSpacing();
        

        // ---  start para record
        archive.startRecord(tags.paragraphRecord, 1360, 2);
        archive.storeEnum(alignment.intValue());
        // This value is always written as zero rather than taken from the paragraph.
        archive.storeInt32Compressed(0);
        archive.storeInt32Compressed(leftIndent);
        archive.storeInt32Compressed(rightIndent);
        archive.storeEnum(lineSpacingType.intValue());
        archive.storeInt32(lineSpacing);
        archive.storeInt32(firstLineIndent);
        // Bit 0 marks right-to-left reading order; no other bit is set.
        int flags = 0;
        if (paragraph.getReadingOrder() == ReadingOrderType.rightToLeftOrder) {
            flags |= 1;
        }
        archive.storeInt8u(flags);
        archive.endRecord();

        
        // --- tab stops
        for (int i = 0, n = paragraph.getTabStopCount(); i < n; i++) {
            TabStop tabStop = paragraph.getTabStop(i);
            archive.startRecord(tags.tabStopRecord, 1360, 1);
            archive.storeInt32Compressed(tabStop.getPosition());
            archive.storeEnum(tabStop.getAlignment().intValue());
            archive.endRecord();
        }

        // ---  lines
        for (int i = firstLine, end = firstLine + nbLines; i < end; ++i) {
            FormattedTextLine line = getLine(i);
            encapsulateLine(encInfo, archive, tags, line);
        }
        
        // --- end of paragraph
        archive.startRecord(tags.paragraphEnd, 1360, 0);
        archive.endRecord();
    }
    

    private void encapsulateLine(EncapsulationInfo encInfo, ITslvOutputRecordArchive archive, TextEncapsulationTags tags, FormattedTextLine line) throws ArchiveException {
        archive.startRecord(tags.lineRecord, 1360, 1);
        // The page reader's line metrics (PFormattedLine.setYMetrics): the baseline (the line's
        // offset plus its ascent), the ascent and the descent in twips, then the text extent, which
        // is held in points and stored in twips.
        archive.storeInt32Compressed(line.getOffset() + line.getAscent());
        archive.storeInt32Compressed(line.getAscent());
        archive.storeInt32Compressed(line.getDescent());
        archive.storeInt32Compressed(Twip.PointsToTwips(line.getTextExtent()));
        archive.endRecord();
        
        // An empty line has no runs, so only a font record is written, with the font of the
        // paragraph's first element; this needs the element list to be non-empty.
        if (line.isEmptyLine()) {
            FontColourProperties fcp = paragraph.getElements().get(0).getFontColourProperties();
            // Formatting properties are unwrapped to their base properties before the index
            // lookup, as encapsulateRun also does.
            if (fcp instanceof FormattingFontColourProperties) {
                fcp = ((FormattingFontColourProperties) fcp).getBaseProperties();
            }
            archive.startRecord(tags.lineFontRecord, 1360, 1);
            archive.storeInt16Compressed(encInfo.getFontColourIndex(fcp));
            archive.endRecord();
        } else {
            // --- line content
            int runStart = line.getRunStart();
            for (int i = 0, n = line.getTabCount(); i < n; ++i) {
                TabUnit tab = line.getTab(i);
                // Each tab unit writes its own record, then the runs from runStart up to its start
                // index plus its count; e.g. a unit with start 3 and count 2 writes runs 3 and 4
                // when runStart is 3.
                tab.write(archive, tags, this);
                for (int runEnd = tab.getStartIndex() + tab.getCount(); runStart < runEnd; ++runStart) {
                    encapsulateRun(encInfo, archive, tags, runs.get(runStart));
                }
            }
            // --- the last one (or the only one if no tabs found)
            for (; runStart < line.getRunStart() + line.getRunCount(); ++runStart) {                    
                RunInfo run = runs.get(runStart);        
                assert run.isField == true;
                encapsulateRun(encInfo, archive, tags, run);
            }
        }
        // ---- end of line
        archive.startRecord(tags.lineEnd, 1360, 0);
        archive.endRecord();
    }
    
    
    private void encapsulateRun(EncapsulationInfo ei, ITslvOutputRecordArchive a, TextEncapsulationTags tags, RunInfo run) throws ArchiveException {

        // run.elementIndex picks the paragraph element; a field run becomes an inline record and
        // any other run a text record, which casts the element to TextElement and throws
        // ClassCastException if it is not one.
        ParagraphElement paraElem = paragraph.getElements().get(run.elementIndex);
        FontColourProperties fcp = paraElem.getFontColourProperties();
        if (fcp instanceof FormattingFontColourProperties) {
            fcp = ((FormattingFontColourProperties) fcp).getBaseProperties();
        }
        int fcpIndex = ei.getFontColourIndex(fcp);
        if (run.isField) {
            encapsulateInline(ei, a, tags, fcpIndex);
        } else {
            encapsulateText(ei, a, tags, run, (TextElement) paraElem, fcpIndex);
        }
    }


    private void encapsulateText(EncapsulationInfo ei, ITslvOutputRecordArchive a, TextEncapsulationTags tags, RunInfo run, TextElement te, int fcpIndex) throws ArchiveException {
        // Stores the font colour index, the run's slice of the element text from run.start for
        // run.length characters, and the element's format code.
        a.startRecord(tags.runRecord, 1360, 4);
        a.storeInt16Compressed(fcpIndex);
        a.storeString(te.getText().substring(run.start, run.start + run.length));
        a.storeInt32Compressed(te.getFormatCode());

        int flags = 0;
        // Bit 0 is set when the run is not terminated.
        if (!run.isTerminated()) {
            flags |= 1;
        }
        a.storeInt8u(flags);

        // One byte per eight characters, rounded up: length 10 gives 2, length 0 gives 0, so no
        // bytes follow the length.
        final int n = (run.length + 7) / 8;
        char[] data0 = new char[n];
        char[] data1 = new char[n];
        for (int i = 0; i < n; i++) {
            data0[i] = 0xff;
        }

        // After the length come two byte arrays of n entries each, the first all 0xff and the
        // second all zero.
        a.storeInt16Compressed(run.length);
        for (int i = 0; i < n; i++) {
            a.storeInt8u(data0[i]);
        }
        for (int i = 0; i < n; i++) {
            a.storeInt8u(data1[i]);
        }
        a.endRecord();
    }


    private void encapsulateInline(EncapsulationInfo ei, ITslvOutputRecordArchive a, TextEncapsulationTags tags, int fcpIndex) throws ArchiveException {
        // An inline record carries only the font colour index.
        a.startRecord(tags.inlineRecord, 1360, 1);
        a.storeInt16Compressed(fcpIndex);
        a.endRecord();
    }
    

    List<RunInfo> getRuns(int start, int length) {
        // Copies the slice, so the caller may change the returned list without touching runs; the
        // RunInfo objects themselves are shared. A range past the end throws.
        return new ArrayList<>(runs.subList(start, start + length));
    }


    public List<RunInfo> getRuns() {
        // The live list, not a copy.
        return runs;
    }


    public void setLineRange(int firstLine, int lastLine) {
        // No check is made; lastLine below firstLine gives a span of zero or less.
        this.firstLine = firstLine;
        this.lastLine = lastLine;
    }


    public int getLeading() {
        return paragraph.getLineSpacing();
    }


    public LineSpacingType getLineSpacingType() {
        return paragraph.getLineSpacingType();
    }


    public boolean hasVisibleText() {
        if (getLineSpan() > 0 && getLine(0).getTabCount() > 0) {
            return true;
        }
        return false;
    }


    public ReadingOrderType getReadingOrder() {
        return paragraph.getReadingOrder();
    }


    public int getLineSpan() {
        return lastLine - firstLine + 1;
    }


    public FormattedTextLine getLineAt(int relativeIndex) {
        return getLine(firstLine + relativeIndex);
    }


    // ------------ ruler data

    public int getRightIndent() {
        return paragraph.getRightIndent();
    }


    public int getLeftIndent() {
        return paragraph.getLeftIndent();
    }


    public int getFirstLineIndent() {
        return paragraph.getFirstLineIndent();
    }


    public int getTabCount() {
        return paragraph.getTabStopCount();
    }


    public int getTabPosition(int tabIndex) {
        return paragraph.getTabStop(tabIndex).getPosition();
    }


    public AlignmentType getTabAlignment(int tabIndex) {
        return paragraph.getTabStop(tabIndex).getAlignment();
    }


    // ------------ text positions

    public Paragraph getParagraphDefinition() {
        return paragraph;
    }


    public Paragraph getOwner() {
        return paragraph;
    }


    public List<RunInfo> getRunInfos() {
        return runs;
    }


    /**
     * Sets the offset of the paragraph in the whole text; each line's start offset follows from it.
     */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        for (FormattedTextLine line : lines) {
            // A line's start offset is the paragraph offset plus its first character index; e.g.
            // 500 and 40 give 540. Lines added afterwards get no start offset.
            line.setStartOffset(startOffset + line.getFirstCharIndex());
        }
    }


    public int getStartOffset() {
        return startOffset;
    }


    /**
     * The number of characters over all lines.
     */
    public int getLength() {
        // Zero when there are no lines.
        int length = 0;
        for (FormattedTextLine line : lines) {
            length += line.getLength();
        }
        return length;
    }


    public int getCharCount() {
        return getLength();
    }


    public int getTotalLineCount() {
        return lines.size();
    }


    /**
     * Both bounds are inclusive line indices, as in setLineRange.
     */
    public void setVisibleLines(int firstLine, int lastLine) {
        setLineRange(firstLine, lastLine);
    }


    /**
     * Makes visible the lines that hold the characters from start to end (both inclusive).
     */
    public void setRange(int start, int end) {
        // start and end are character indices within the paragraph, mapped to lines through
        // lineIndexOfChar.
        setLineRange(lineIndexOfChar(start), lineIndexOfChar(end));
    }


    private int lineIndexOfChar(int charIndex) {
        for (int i = 0; i < lines.size(); i++) {
            FormattedTextLine line = lines.get(i);
            if (charIndex < line.getFirstCharIndex() + line.getLength()) {
                return i;
            }
        }
        return lines.size() - 1;
    }


    /**
     * A line by its index over all lines, whatever the visible range.
     */
    public FormattedTextLine getUnclippedLine(int index) {
        return getLine(index);
    }


    /**
     * The runs from start, count of them, e.g. those of one tab unit.
     */
    public List<RunInfo> getTabIndices(int start, int count) {
        return getRuns(start, count);
    }


    public void encapsulate(EncapsulationInfo encInfo, ITslvOutputRecordArchive archive, TextEncapsulationTags tags, int firstLine, int nbLines) throws ArchiveException {
        // Takes the same range checks and output as encapsulateLines.
        encapsulateLines(encInfo, archive, tags, firstLine, nbLines);
    }


    public int getLineSpacing() {
        return paragraph.getLineSpacing();
    }


    public int getLineSpacingValue() {
        return paragraph.getLineSpacing();
    }


    /**
     * Lines are laid out in tab units when the first line holds visible text (hasVisibleText); a
     * paragraph without tab stops still has one tab unit a line.
     */
    public boolean supportsTabUnits() {
        return hasVisibleText();
    }


    public int getTabStopCount() {
        return getTabCount();
    }


    /**
     * The position of the tab stop.
     */
    public int getTabStop(int tabIndex) {
        // Returns only the position; getTabStopAlignment gives the alignment.
        return getTabPosition(tabIndex);
    }


    public int getTabStopPosition(int tabIndex) {
        return getTabPosition(tabIndex);
    }


    public AlignmentType getTabStopAlignment(int tabIndex) {
        return getTabAlignment(tabIndex);
    }
}
