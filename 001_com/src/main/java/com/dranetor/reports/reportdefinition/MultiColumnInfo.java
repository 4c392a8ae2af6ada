package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.DetailPrintingDirection;

import java.util.Objects;

/**
 * This class contains info about multi-column formatting
 * and label layout/behavior.
 * 
 */
public class MultiColumnInfo
{
    
    /**
     * Shared instance holding the field defaults: empty strings, zero sizes, downThenAcross and no
     * grouped columns. The setters are public, so a change made through this reference is seen by
     * every holder.
     */
    public static final MultiColumnInfo DEFAULT = new MultiColumnInfo ();
    
    /**
     * The type of labels on a sheet.
     */
    private String labelType = "";
    
    /**
     * The label part number.
     */
    private String labelPartNumber = "";
    
    /**
     * The total report detail width.
     * 
     */
    private int detailWidth = 0;
    
    /**
     * The total report detail height.
     * 
     */
    private int detailHeight = 0;
    
    /**
     * The horizontal gap between columns.
     * 
     */
    private int horizontalGap = 0;
    
    /**
     * The vertical gap between detail areas.
     * 
     */
    private int verticalGap = 0;
    
    /**
     * The printing direction when in multi-column mode.
     * 
     */
    private DetailPrintingDirection direction = DetailPrintingDirection.downThenAcross;
    
    /**
     * Whether groups are formatted with multiple columns.
     * 
     */
    private boolean formatGroupsWithMultipleColumns = false;
    
    /**
     * Creates a new empty MultiColumnInfo.
     * 
     */
    private MultiColumnInfo ()
    {
        super ();
    }
    
    /**
     * No argument is checked. labelType, labelPartNumber and direction must be non-null, because
     * hashCode and writeRecord call methods on them.
     */
    public MultiColumnInfo (final String labelType     ,
                            final String labelPartNumber ,
                            final int detailWidth        ,
                            final int detailHeight       ,
                            final int horizontalGap      ,
                            final int verticalGap        ,
                            final DetailPrintingDirection direction ,
                            final boolean formatGroups)
    {
        super ();
        this.labelType = labelType;
        this.labelPartNumber = labelPartNumber;
        this.detailWidth = detailWidth;
        this.detailHeight = detailHeight;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        this.direction = direction;
        this.formatGroupsWithMultipleColumns = formatGroups;
    }
    
    @Override
    public boolean equals (final Object obj)
    {
        // The classes must match exactly, so an instance of a subclass never equals a
        // MultiColumnInfo.
        if ((obj != null) && (getClass () == obj.getClass ()))
        {
            final MultiColumnInfo other = (MultiColumnInfo)obj;
            // The strings are compared here in a way that accepts null, although hashCode needs
            // them non-null. direction is compared by identity.
            return Objects.equals (labelType, other.labelType)
                    && Objects.equals (labelPartNumber, other.labelPartNumber)
                    && (detailWidth == other.detailWidth)
                    && (detailHeight == other.detailHeight)
                    && (horizontalGap == other.horizontalGap)
                    && (verticalGap == other.verticalGap)
                    && (direction == other.direction)
                    && (formatGroupsWithMultipleColumns == other.formatGroupsWithMultipleColumns);
        }
        return false;
    }
    
    @Override
    public int hashCode ()
    {
        // Each field is folded in with multiplier 37, starting from 17. The boolean adds 0 when
        // true and 1 when false, which is consistent with equals either way.
        int result = 17;
        result = 37 * result + labelType.hashCode ();
        result = 37 * result + labelPartNumber.hashCode ();
        result = 37 * result + detailWidth;
        result = 37 * result + detailHeight;
        result = 37 * result + horizontalGap;
        result = 37 * result + verticalGap;
        result = 37 * result + direction.hashCode ();
        result = 37 * result + (formatGroupsWithMultipleColumns ? 0 : 1);
        return result;
        
    }
    
    @Override
    public String toString ()
    {
        final StringBuilder result = new StringBuilder ("MultiColumnInfo:");
        result.append ("<labelType=" + labelType + ">");
        result.append ("<lablePartN=" + labelPartNumber + ">");
        result.append ("<detailWidth=" + detailWidth + ">");
        result.append ("<detailHeight=" + detailHeight + ">");
        result.append ("<horizontalGap=" + horizontalGap + ">");
        result.append ("<verticalGap=" + verticalGap + ">");
        result.append ("<direction=" + direction + ">");
        result.append ("<formatGroupsWithMultipleColumns"
                + formatGroupsWithMultipleColumns + ">");
        return result.toString ();
    }
    
    /**
     * Returns the type name of labels that this layout is designed for.
     * 
     */
    public String getLabelType ()
    {
        return labelType;
    }
    
    /**
     * Returns the part number of the labels that this layout is designed
     * for.
     * 
     */
    public String getLabelPartNumber ()
    {
        return labelPartNumber;
    }
    
    /**
     * Returns the detail section width.
     * 
     */
    public int getDetailWidth ()
    {
        return detailWidth;
    }
    
    /**
     * Returns the detail section height.
     * 
     */
    public int getDetailHeight ()
    {
        return detailHeight;
    }
    
    /**
     * Returns the horizontal gap between columns.
     * 
     */
    public int getHorizontalGap ()
    {
        return horizontalGap;
    }
    
    /**
     * Returns the vertical gap between detail areas.
     * 
     */
    public int getVerticalGap ()
    {
        return verticalGap;
    }
    
    /**
     * Sets the name/type of labels that this layout is designed for.
     * 
     */
    public void setLabelType (final String labelType)
    {
        this.labelType = labelType;
    }
    
    /**
     * Sets the part number of the labels that this layout is designed for.
     * 
     */
    public void setLabelPartNumber (final String labelPartNumber)
    {
        this.labelPartNumber = labelPartNumber;
    }
    
    /**
     * Sets the total detail area width.
     * 
     */
    public void setDetailWidth (final int detailWidth)
    {
        this.detailWidth = detailWidth;
    }
    
    /**
     * Sets the total detail area height.
     * 
     */
    public void setDetailHeight (final int detailHeight)
    {
        this.detailHeight = detailHeight;
    }
    
    /**
     * Sets the horizontal gap between columns.
     * 
     * @see #setDirection
     * @see #setFormatGroupsWithMultipleColumns
     */
    public void setHorizontalGap (final int gap)
    {
        this.horizontalGap = gap;
    }
    
    /**
     * Sets the vertical gap between detail areas.
     * 
     * @see #setDirection
     * @see #setFormatGroupsWithMultipleColumns
     */
    public void setVerticalGap (final int gap)
    {
        this.verticalGap = gap;
    }
    
    /**
     * Set the Direction property to indicate the order in which the detail
     * subsections are printed on a label.
     * 
     */
    public void setDirection (final DetailPrintingDirection direction)
    {
        this.direction = direction;
    }
    
    /**
     * Sets the FormatGroupsWithMultipleColumns property.
     * 
     */
    public void setFormatGroupsWithMultipleColumns (final boolean value)
    {
        this.formatGroupsWithMultipleColumns = value;
    }
    
    /**
     * Returns the printing direction that indicate the order in which the
     * detail subsections are printed on a label.
     * 
     */
    public DetailPrintingDirection getDirection ()
    {
        return direction;
    }
    
    /**
     * Gets the FormatGroupsWithMultipleColumns property.
     * 
     * 
     * @see #setFormatGroupsWithMultipleColumns
     */
    public boolean isFormatGroupsWithMultipleColumns ()
    {
        return formatGroupsWithMultipleColumns;
    }
    
    /**
     * Writes this record to the given archive.
     * 
     * @param recArchive The archive to which the record will be written.
     */
    void writeRecord (final ITslvOutputRecordArchive recArchive)
    throws SaveLoadException, ArchiveException
    {
        // The field order must match readFields exactly: two strings, four 32-bit integers, the
        // direction as an enum value, then the boolean.
        recArchive
        .startRecord (
                8008,
                3072,
                1);
        
        recArchive.storeString (labelType);
        recArchive.storeString (labelPartNumber);
        recArchive.storeInt32 (detailWidth);
        recArchive.storeInt32 (detailHeight);
        recArchive.storeInt32 (horizontalGap);
        recArchive.storeInt32 (verticalGap);
        // The direction is written as its integer value and rebuilt with
        // DetailPrintingDirection.fromInt on load.
        recArchive.storeEnum (direction.intValue ());
        recArchive.storeBoolean (formatGroupsWithMultipleColumns);
        recArchive.endRecord ();
    }
    
    /**
     * Returns a new <CODE>MultiColumnInfo</CODE> object read from a given
     * archive.
     * 
     * 
     * @param recArchive The record archive to read
     * 
     * @return The new filled in MultiColumnInfo.
     */
    static MultiColumnInfo readRecord (final ITslvInputRecordArchive recArchive)
    throws SaveLoadException, ArchiveException
    {
        // The private constructor supplies defaults, and readFields then overwrites every one of
        // them.
        final MultiColumnInfo result = new MultiColumnInfo ();
        result.readFields (recArchive);
        return result;
    }
    
    /**
     * Reads data fields from a given record archive.
     */
    private void readFields (final ITslvInputRecordArchive archive)
    throws SaveLoadException, ArchiveException
    {
        // The first two arguments match those used in writeRecord.
        archive.loadNextRecord (
                8008,
                3072,
                8001);
        
        labelType = archive.loadString ();
        labelPartNumber = archive.loadString ();
        detailWidth = archive.loadInt32 ();
        detailHeight = archive.loadInt32 ();
        horizontalGap = archive.loadInt32 ();
        verticalGap = archive.loadInt32 ();
        direction = DetailPrintingDirection.fromInt (archive.loadEnum ());
        // The loaded direction must lie between acrossThenDown and downThenAcross by integer
        // value.
        CrystalAssert.ASSERT (
                direction.intValue () >= DetailPrintingDirection.acrossThenDown
                        .intValue ()
                        && direction.intValue () <= DetailPrintingDirection.downThenAcross
                        .intValue (),
                        "Failed Assert: direction.value () >= DetailPrintingDirection._acrossThenDown "
                        + "&& direction.value () <= DetailPrintingDirection._downThenAcross");
        formatGroupsWithMultipleColumns = archive.loadBoolean ();
        // Anything left in the record after the boolean is skipped, so reading stops at the record
        // boundary.
        archive.skipRestOfRecord ();
    }
    
}
