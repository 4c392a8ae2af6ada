package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Objects;

/**
 * Class holding informace about multicolum print options a details section.
 * Instances of this class are immutable.
 */
public class MultiColumnInfo
{
    /**
     * Default instance of the multi-colum print options.
     */
    public static final MultiColumnInfo DEFAULT = new MultiColumnInfo();

    /**
     * Used for DEFAULT and by read. Fields keep their initial values: empty strings, zeros,
     * DOWN_THEN_ACROSS and false.
     */
    private MultiColumnInfo()
    {
    }

    /**
     * Constructs the multi-colum print options.
     * @param labelType   String name of label type.
     * @param labelPart   String label part identifier.
     * @param detailWidth Width of each detail in the section
     * @param detailHeight    Height of each detail in the section
     * @param horizontalGap   Horizontal gap between details in twips.
     * @param verticalGap Vertical gap between details in twips.
     * @param direction   The direction details are printed into the section.
     * @param formatGroupsWithMultipleColumns Format groups with multiple columns.
     */
    public MultiColumnInfo(
        String                     labelType,
        String                     labelPart,
        int                        detailWidth,
        int                        detailHeight,
        int                        horizontalGap,
        int                        verticalGap,
        DetailPrintingDirection    direction,
        boolean                    formatGroupsWithMultipleColumns)
    {
        // Values are stored as given, without range or null checks.
        this.labelType                      = labelType;
        this.labelPart                      = labelPart;
        this.detailWidth                    = detailWidth;
        this.detailHeight                   = detailHeight;
        this.horizontalGap                  = horizontalGap;
        this.verticalGap                    = verticalGap;
        this.direction                      = direction;
        this.formatGroupsWithMultipleColumns = formatGroupsWithMultipleColumns;
    }

    @Override
    public boolean equals(Object o)
    {
        // Comparing getClass means an instance never equals one of a subclass.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        MultiColumnInfo mci = (MultiColumnInfo)o;
        // The strings are compared null-tolerantly, and direction by reference.
        return (
            Objects.equals(this.labelType, mci.labelType) &&
            Objects.equals(this.labelPart, mci.labelPart) &&
            (this.detailWidth == mci.detailWidth) &&
            (this.detailHeight == mci.detailHeight) &&
            (this.horizontalGap == mci.horizontalGap) &&
            (this.verticalGap == mci.verticalGap) &&
            (this.direction == mci.direction) &&
            (this.formatGroupsWithMultipleColumns == mci.formatGroupsWithMultipleColumns));
    }

    @Override
    public int hashCode()
    {
        // Combines every field that equals compares, so equal instances hash alike.
        int result = 17;
        result = 37 * result + Objects.hashCode(this.labelType);
        result = 37 * result + Objects.hashCode(this.labelPart);
        result = 37 * result + this.detailWidth;
        result = 37 * result + this.detailHeight;
        result = 37 * result + this.horizontalGap;
        result = 37 * result + this.verticalGap;
        result = 37 * result + this.direction.hashCode();
        // true adds 0 and false adds 1. The mapping only needs to stay the same across calls.
        result = 37 * result + (this.formatGroupsWithMultipleColumns ? 0 : 1);
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MultiColumnInfo:");
        sb.append("<labelType=" + this.labelType + ">");
        sb.append("<lablePartN=" + this.labelPart + ">");
        sb.append("<detailWidth=" + this.detailWidth + ">");
        sb.append("<detailHeight=" + this.detailHeight + ">");
        sb.append("<horizontalGap=" + this.horizontalGap + ">");
        sb.append("<verticalGap=" + this.verticalGap + ">");
        sb.append("<direction=" + this.direction + ">");
        sb.append("<formatGroupsWithMultipleColumns" + this.formatGroupsWithMultipleColumns + ">");
        return sb.toString();
    }

    /**
     * Returns the name of the label type.
     * @return  String The name of the label type.
     */
    public String getLabelType()
    {
        return this.labelType;
    }

    /**
     * Returns the label part.
     * @return  String The label part.
     */
    public String getLabelPart()
    {
        return this.labelPart;
    }

    /**
     * Returns the detail's width in twips
     * @return  int The detail's width in twips
     */
    public int getDetailWidth()
    {
        return this.detailWidth;
    }

    /**
     * Returns the detail's height in twips
     * @return  int The detail's height in twips.
     */
    public int getDetailHeight()
    {
        return this.detailHeight;
    }

    /**
     * Returns the horizontal gap between details in twips
     * @return  int The horizontal gap between details in twips.
     */
    public int getHorizontalGap()
    {
        return this.horizontalGap;
    }

    /**
     * Returns the verticalGap between details in twips
     * @return  int The verticalGap between details in twips.
     */
    public int getVerticalGap()
    {
        return this.verticalGap;
    }

    /**
     * Returns the direction the details are printed in.
     * @return  Direction The direction the details are printed in.
     */
    public DetailPrintingDirection getDirection()
    {
        return this.direction;
    }

    /**
     * Returns boolean whether groups are formatted with multiple columns.
     * @return  boolean True if groups are formatted with multiple columns; otherwise false.
     */
    public boolean isFormatGroupsWithMultipleColumns()
    {
        return this.formatGroupsWithMultipleColumns;
    }

    void writeTo(ITslvOutputRecordArchive arch) throws SaveLoadException, ArchiveException
    {
        // The write order must match readFields: two strings, four sizes, the direction value, the
        // boolean.
        arch.writeRecordInfo(108, 1792, 1);
        arch.writeString (this.labelType);
        arch.writeString (this.labelPart);
        arch.writeTag (this.detailWidth);
        arch.writeTag (this.detailHeight);
        arch.writeTag (this.horizontalGap);
        arch.writeTag (this.verticalGap);
        // direction is stored as its numeric value and turned back with fromValue on reading.
        arch.writeLength (this.direction.getValue());
        arch.writeBoolean(this.formatGroupsWithMultipleColumns);
        arch.endRecord();
    }

    static MultiColumnInfo read(ITslvInputRecordArchive arch) throws SaveLoadException, ArchiveException
    {
        // Fields are filled before the instance is returned, so no caller sees it change.
        MultiColumnInfo mci = new MultiColumnInfo();
        mci.readFields(arch);
        return mci;
    }

    private void readFields(ITslvInputRecordArchive in) throws SaveLoadException, ArchiveException
    {
        in.readRecordInfoAt(108, 1792, 101);
        this.labelType                           = in.readString();
        this.labelPart                           = in.readString();
        this.detailWidth                         = in.readLength();
        this.detailHeight                        = in.readLength();
        this.horizontalGap                       = in.readLength();
        this.verticalGap                         = in.readLength();
        this.direction                           = DetailPrintingDirection.fromValue(in.readCount());

        // Only direction values 0 and 1 pass.
        CrystalAssert.assertWithMessage(
            ((this.direction.getValue() >= 0) &&
             (this.direction.getValue() <= 1)),
            "Failed Assert: direction.value () >= DetailPrintingDirection._acrossThenDown && direction.value () <= DetailPrintingDirection._downThenAcross");

        this.formatGroupsWithMultipleColumns     = in.readBoolean();

        in.endRecord();
    }

    private String                      labelType        = "";
    private String                      labelPart        = "";
    private int                         detailWidth      = 0;
    private int                         detailHeight     = 0;
    private int                         horizontalGap    = 0;
    private int                         verticalGap      = 0;
    private DetailPrintingDirection     direction        = DetailPrintingDirection.DOWN_THEN_ACROSS;
    private boolean                     formatGroupsWithMultipleColumns = false;
}
