package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.TextEncapsulationTags;
import com.priterio.sdk.enums.AlignmentType;

import java.util.List;

/**
 * <p>Represents a segment of a paragraph delimited by tabs.</p>
 *
 */
public final class TabUnit {

    // these fields are set in the constructor
    private AlignmentType alignment;
    private float position;
    private float width;
    private int rangeStart;
    private int rangeLength;
    /**
     * decimalOffset stays 0 for units built with the non-decimal constructor.
     */
    private int decimalOffset;

    // this field is set by setIndexRange
    private int startIndex;
    /**
     * startIndex and count stay 0 until setIndexRange is called. While count is 0, getTabPositions
     * returns an empty array and write stores no positions.
     */
    private int count;

    // this field is set by setDecimalParts
    private int decimalBefore;
    /**
     * Both stay 0 until setDecimalParts, which only decimal units accept. write() stores them for
     * every unit, so non-decimal units write zeros.
     */
    private int decimalAfter;

    /**
     * This constructor is for a tab unit that is not aligned on a decimal
     * character.
     *
     * @param alignment The type of alignment
     * @param position The left edge of the tab unit
     * @param width The width of the tab unit
     * @param rangeStart the beginning of the unit's range
     * @param rangeLength the length of the unit's range in characters
     */
    public TabUnit(AlignmentType alignment, float position, float width, int rangeStart, int rangeLength)
    {
        // Decimal alignment is rejected here so every decimal unit goes through the other
        // constructor and has a range-checked decimalOffset.
        if (alignment == AlignmentType.decimal)
        {
            throw new IllegalArgumentException();
        }
        this.alignment = alignment;
        this.position = position;
        this.width = width;
        this.rangeStart = rangeStart;
        this.rangeLength = rangeLength;
    }

    /**
     * This constructor is for a tab unit that is aligned on a decimal
     * character.
     *
     * @param position The left edge of the tab unit
     * @param width The width of the tab unit
     * @param rangeStart the beginning of the unit's range
     * @param rangeLength the length of the unit's range in characters
     * @param decimalOffset the offset of the decimal or 
     *  <code>rangeStart+rangeLength</code> if the unit is aligned on the
     *  ending edge of the range
     */
    public TabUnit(float position, float width, int rangeStart,
            int rangeLength, int decimalOffset)
    {
        // The bounds are inclusive at both ends; the upper bound is the aligned-on-ending-edge
        // case. Example: rangeStart 10 and rangeLength 5 accept offsets 10 through 15.
        if (decimalOffset < rangeStart
                || decimalOffset > rangeStart + rangeLength)
        {
            throw new IllegalArgumentException();
        }
        this.alignment = AlignmentType.decimal;
        this.position = position;
        this.width = width;
        this.rangeStart = rangeStart;
        this.rangeLength = rangeLength;
        this.decimalOffset = decimalOffset;
    }

    /**
     *
     * @return the alignment
     */
    public AlignmentType getAlignment() {
        return alignment;
    }

    /**
     *
     * @return the left edge of the tab unit
     */
    public float getPosition() {
        return position;
    }

    /**
     * the layout procedure may adjust the width
     *
     * @return The width of the tab unit
     */
    public float getWidth() {
        return width;
    }

    /**
     * <p>adjusts the width of this unit</p>
     *
     * @param newWidth The new width of the unit
     */
    void setWidth(float newWidth) {
        this.width = newWidth;
    }

    /**
     *
     * @return the beginning of the unit's range
     */
    public int getRangeStart() {
        return rangeStart;
    }

    /**
     *
     * @return the length of the unit's range in characters
     */
    public int getRangeLength() {
        return rangeLength;
    }

    /**
     *
     * @return the offset of the decimal
     */
    int getDecimalOffset() {
        return decimalOffset;
    }

    /**
     * <p>Sets the range of contiguous glyph indices representing the
     * characters in this unit. This information is not known until
     * after the text level of the bidi algorithm is processed.</p>
     *
     * @param startIndex the start of the range
     * @param count count of the number of entries in the range
     */
    void setIndexRange(int startIndex, int count) {
        // Not validated against the paragraph. write() later relies on count tab indices existing
        // for this range.
        this.startIndex = startIndex;
        this.count = count;
    }

    /**
     *
     * @return the beginning of the range
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     *
     * @return the number of entries in the range
     */
    public int getCount()
    {
        return count;
    }

    /**
     * <p>Sets the decimal width parts. These numbers are not available
     * until after layout is complete</p>
     *
     * @param decimalBefore the part of the unit's width that comes
     *  before the decimal char
     * @param decimalAfter the part of the unit's width that comes
     *  at and after the decimal char
     */
    void setDecimalParts(int decimalBefore, int decimalAfter)
    {
        // Only decimal units may receive decimal parts; any other alignment throws.
        if (alignment != AlignmentType.decimal)
        {
            throw new IllegalStateException();
        }
        this.decimalBefore = decimalBefore;
        this.decimalAfter = decimalAfter;
    }

    /**
     *
     * @return part of the unit's width that comes before the decimal char
     */
    public int getDecimalBefore()
    {
        return decimalBefore;
    }

    /**
     *
     * @return part of the unit's width that comes at and after the decimal char
     */
    public int getDecimalAfter()
    {
        return decimalAfter;
    }

    /**
     * <p>Archives the TabUnit</p>
     *
     * @param archive The archive
     * @param tags The text encapsulation tags to use
     * @param para the paragraph
     * @throws ArchiveException if the archive cannot be written
     */
    public void write(ITslvOutputRecordArchive archive,
            TextEncapsulationTags tags, FormattedParagraph para)
            throws ArchiveException {
        // Field order and widths define the record: alignment, position in twips, decimalBefore as
        // 16-bit, decimalAfter as 32-bit, count, then count 16-bit tab positions. A reader depends
        // on this order.
        archive.startRecord(tags.paragraphFormatTag, 0x550, 1);
        archive.storeEnum(getAlignment().intValue());
        if (getPosition() < 0f) {
            // negative positions are stored as zero
            archive.storeInt32Compressed(0);
        } else {
            // Position is in points and is stored in twips, 20 per point: 36 points becomes 720.
            archive
                    .storeInt32Compressed(Twip.PointsToTwips(getPosition()));
        }
        archive.storeInt16Compressed(decimalBefore);
        archive.storeInt32Compressed(decimalAfter);
        archive.storeInt16Compressed(count);
        int[] tabPositions = getTabPositions(para);
        // Writes exactly count entries, so the paragraph must return at least count tab indices
        // for this range.
        for (int index = 0; index < count; ++index) {
            archive.storeInt16Compressed(tabPositions[index]);
        }
        archive.endRecord();
    }

    /**
     * <p>Returns the indices (offsets) of the tabCharacters contained in
     * this TabUnit as an array.</p>
     *
     * @param para the paragraph
     * @return the information
     */
    public int[] getTabPositions(FormattedParagraph para)
    {
        int[] tabPos;
        // A count of 0 returns without consulting the paragraph.
        if (getCount() == 0)
        {
            return new int[0];
        }
        List indexes = para.getTabIndices(startIndex, count);
        // The array is sized to the number of indices the paragraph returns, not to count.
        tabPos = new int[indexes.size()];
        RunLayout.fillVisualOrder(indexes, tabPos);
        return tabPos;
    }
}
