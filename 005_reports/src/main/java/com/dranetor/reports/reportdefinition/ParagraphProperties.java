/*
 * Holds a paragraph's alignment, line spacing, indents and reading order as four optional groups.
 * Each setter stores its values and sets that group's bit in specifiedFlags. Each getter asserts
 * that the bit is set. No method clears a bit, so once a group is specified it stays specified.
 * equals compares the set of specified groups, and then the values only in those groups.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.TextAlignment;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import java.util.BitSet;

/**
 * This class identifies a set of attributes for a paragraph.
 */
public class ParagraphProperties
{
    /**
     * One bit per attribute group, at the indexes given by the flag constants below.
     */
    private BitSet specifiedFlags = new BitSet( 4);
    private TextAlignment alignment;
    private LineSpacingType lineSpacing;
    private int lineSpacingValue = 0;
    private int rightIndent = 0;
    private int leftIndent = 0;
    private int firstLineIndent = 0;
    private ReadingOrderType readingOrder;
    private static final int ALIGNMENT_FLAG = 0;
    private static final int LINE_SPACING_FLAG = 1;
    private static final int INDENTS_FLAG = 2;
    private static final int READING_ORDER_FLAG = 3;
    private static final int RESERVED_FLAG = 4;


    /**
     * Constructor.
     * Creates a ParagraphProperties with no property specified.
     */
    public ParagraphProperties()
    {}

    /**
     * Create a ParagraphProperties with the paragraph properties specified.
     * 
     * @param alignment Paragraph alignment.
     * @param lineSpacing Line spacing.
     * @param lineSpacingValue units of line space.
     * @param leftIndent left indent value.
     * @param rightIndent right indent value.
     * @param firstIndent first line indent value.
     * @param readingOrder reading order of paragraph.
     */
    public ParagraphProperties( TextAlignment alignment,
                              LineSpacingType lineSpacing, int lineSpacingValue,
                              int leftIndent, int rightIndent, int firstIndent,
                              ReadingOrderType readingOrder)
    {
        // Every group is set, so all four flags end up set, even when an enum argument is null.
        setAlignment( alignment);
        setLineSpacing( lineSpacing, lineSpacingValue);
        setIndents( leftIndent, rightIndent, firstIndent);
        setReadingOrder( readingOrder);
    }



    public boolean equals( Object obj)
    {
        if ( obj == this)
            return true;

        if ( obj == null || getClass() != obj.getClass())
            return false;

        ParagraphProperties other = (ParagraphProperties) obj;

        // The flag sets must match exactly. For example, an object with only alignment set never
        // equals one with alignment and reading order set, even if the alignments are the same.
        return    specifiedFlags.equals( other.specifiedFlags)
            && ( !( specifiedFlags.get( ALIGNMENT_FLAG))
                 || ( alignment == other.alignment))
            && ( !( specifiedFlags.get( LINE_SPACING_FLAG))
                 || (     ( lineSpacing == other.lineSpacing)
                      && ( lineSpacingValue == other.lineSpacingValue)))
            && ( !( specifiedFlags.get( INDENTS_FLAG))
                 || (     ( rightIndent == other.rightIndent)
                      && ( leftIndent == other.leftIndent)
                      && ( firstLineIndent == other.firstLineIndent)))
            && ( !( specifiedFlags.get( READING_ORDER_FLAG))
                 || ( readingOrder == other.readingOrder));
    }

    public int hashCode()
    {
        int hash = 59;
        // Unspecified fields are hashed as well. This agrees with equals because a field changes
        // only through a setter that also sets its flag, so an unspecified field is still null or
        // 0 in both of two equal objects.
        hash = 97*hash + specifiedFlags.hashCode();
        hash = 97*hash + ( alignment == null ? 0 : alignment.hashCode());
        hash = 97*hash + ( lineSpacing == null ? 0 : lineSpacing.hashCode());
        hash = 97*hash + lineSpacingValue;
        hash = 97*hash + rightIndent;
        hash = 97*hash + leftIndent;
        hash = 97*hash + firstLineIndent;
        hash = 97*hash + ( readingOrder == null ? 0 : readingOrder.hashCode());
        return hash;
    }

    public boolean isAlignmentSpecified(){ return specifiedFlags.get( ALIGNMENT_FLAG); }
    public TextAlignment getAlignment()
    {
        // Calling a getter before its group is set fails this check.
        CrystalAssert.check( isAlignmentSpecified(), "Failed Assert: isAlignmentSpecified()");
        return alignment;
    }

    public boolean isIndentsSpecified(){ return specifiedFlags.get( INDENTS_FLAG); }
    public int getLeftIndent()
    {
        // The three indent getters share one flag, because setIndents always sets all three values
        // together.
        CrystalAssert.check( isIndentsSpecified(), "Failed Assert: areIndentsSpecified ()");
        return leftIndent;
    }
    public int getRightIndent()
    {
        CrystalAssert.check( isIndentsSpecified(), "Failed Assert: areIndentsSpecified()");
        return rightIndent;
    }
    public int getFirstLineIndent()
    {
        CrystalAssert.check( isIndentsSpecified(), "Failed Assert: areIndentsSpecified ()");
        return firstLineIndent;
    }

    public boolean isLineSpacingSpecified(){ return specifiedFlags.get( LINE_SPACING_FLAG); }
    public LineSpacingType getLineSpacing()
    {
        CrystalAssert.check( isLineSpacingSpecified(), "Failed Assert: isLineSpacingSpecified ()");
        return lineSpacing;
    }
    public int getLineSpacingValue()
    {
        CrystalAssert.check( isLineSpacingSpecified(), "Failed Assert: isLineSpacingSpecified ()");
        return lineSpacingValue;
    }

    public boolean isReadingOrderSpecified(){ return specifiedFlags.get( READING_ORDER_FLAG); }
    public ReadingOrderType getReadingOrder()
    {
        CrystalAssert.check( isReadingOrderSpecified(), "Failed Assert: isReadingOrderSpecified()");
        return readingOrder;
    }

    public void setAlignment( TextAlignment alignment)
    {
        // The flag is set even for a null alignment, so null counts as a specified value.
        specifiedFlags.set( ALIGNMENT_FLAG);
        this.alignment = alignment;
    }
    public void setIndents( int leftIndent, int rightIndent, int firstLineIndent)
    {
        specifiedFlags.set( INDENTS_FLAG);
        this.leftIndent = leftIndent;
        this.rightIndent = rightIndent;
        this.firstLineIndent = firstLineIndent;
    }
    public void setLineSpacing( LineSpacingType lineSpacing, int lineSpacingValue)
    {
        // The spacing type and its value form one group and are always set together.
        specifiedFlags.set( LINE_SPACING_FLAG);
        this.lineSpacing = lineSpacing;
        this.lineSpacingValue = lineSpacingValue;
    }
    public void setReadingOrder( ReadingOrderType readingOrder)
    {
        specifiedFlags.set( READING_ORDER_FLAG);
        this.readingOrder = readingOrder;
    }
}
