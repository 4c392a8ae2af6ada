package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.FormulaType;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaContext2;

/**
 * Cell of a cross tab containing key information about data
 */
public class CrossTabCell implements ReportSerializable
{
    /**
     * Version numbers of the serialized cell record; readers compare the stored record version
     * against these.
     */
    private static final int VERSION_1792 = 1792;

    private static final int VERSION_1793 = 1793;

    private static final int VERSION_1794 = 1794;

    /**
     * Same value as VERSION_1794; this is the version passed when starting the record on write and
     * read.
     */
    private static final int VERSION_1794_ALT = 1794;

    /**
     * Row index
     */
    private int rowIndex;

    /**
     * Group index
     */
    private int groupIndex;

    /**
     * Section index
     */
    private int sectionIndex;

    /**
     * Suppression of data
     */
    private boolean suppressed;

    /**
     * Current first value
     */
    private Value firstValue;

    /**
     * Field definition for the first value
     */
    private FieldDefinition2 firstField;

    /**
     * Current second value
     */
    private Value secondValue;

    /**
     * Field definition of the second value
     */
    private FieldDefinition2 secondField;

    /**
     * Cell range
     */
    private GroupPath ranges;

    /** private constructor */
    private CrossTabCell()
    {
        // Init to defaults
        this.rowIndex = -1;
        // -1 marks a cell that has no row, group or section assigned yet.
        this.groupIndex = -1;
        this.sectionIndex = -1;
        this.suppressed = false;
        this.firstValue = null;
        this.firstField = null;
        this.secondValue = null;
        this.secondField = null;
        // ranges is never left null by the constructors here, so equals and hashCode can
        // dereference it, unless a caller passes null.
        this.ranges = GroupPath.ROOT_GROUP_PATH;
    }

    /**
     * Constructor for cell
     *
     * @param rowIndex Row index of the cell
     * @param groupIndex index of group
     * @param sectionIndex index of section
     * @param firstField First field
     * @param firstValue Value of first field
     * @param secondField Second field
     * @param secondValue Value of second field
     * @param ranges Ranges the cell contributes to
     * @param suppressed True if cell is for suppressed data
     */
    public CrossTabCell(int rowIndex, int groupIndex, int sectionIndex, FieldDefinition2 firstField,
                        Value firstValue, FieldDefinition2 secondField, Value secondValue,
                        GroupPath ranges, boolean suppressed)
    {
        // Runs the defaults first, then overwrites every field from the arguments.
        this();

        this.rowIndex = rowIndex;
        this.groupIndex = groupIndex;
        this.sectionIndex = sectionIndex;

        this.firstField = firstField;
        this.firstValue = firstValue;

        this.secondField = secondField;
        this.secondValue = secondValue;

        this.ranges = ranges;
        this.suppressed = suppressed;
    }

    /**
     * Copy constructor for cell
     *
     * @param cell Cell to copy
     */
    CrossTabCell(CrossTabCell cell)
    {
        // A null argument leaves the cell at its defaults rather than throwing.
        this();

        // Check to make sure we can copy
        if(cell != null)
        {
            this.rowIndex = cell.rowIndex;
            this.groupIndex = cell.groupIndex;
            this.sectionIndex = cell.sectionIndex;

            this.firstField = cell.firstField;
            // Field definitions, values and ranges are shared with the source cell, not
            // duplicated.
            this.firstValue = cell.firstValue;

            this.secondField = cell.secondField;
            this.secondValue = cell.secondValue;

            this.ranges = cell.ranges;
            this.suppressed = cell.suppressed;
        }
    }

    /**
     * Compares two cross tab cells by their ranges
     *
     * @return True if the ranges are equal
     */
    public boolean equals(Object object)
    {
        // Check for null
        if(object == null)
        {
            return false;
        }

        // Not instance we know
        if(!(object instanceof CrossTabCell))
        {
            return false;
        }

        // Cast to comparable object
        CrossTabCell cell = (CrossTabCell)object;

        // Compare field value
        return this.ranges.equals(cell.ranges);
    }

    /**
     * Method to get hash code for cross tab cell
     *
     * @return Int value of hash code
     */
    public int hashCode()
    {
        // Hashes on ranges only, matching equals, so two cells with equal ranges collide even when
        // indexes or values differ.
        return this.ranges.hashCode();
    }

    /**
     * Method to check if cells are otherwise very similar
     *
     * @param cell Cross tab cell to check
     * @return True if cells are so similar to be substituted for each other.
     */
    boolean sameAs(CrossTabCell cell)
    {
        // Check for null
        if(cell == null)
        {
            return false;
        }

        // Check row index
        if(this.rowIndex != cell.rowIndex)
        {
            // Unlike equals, sameAs also requires matching indexes and suppression; values and
            // fields are not compared.
            return false;
        }

        // Check section index
        if(this.sectionIndex != cell.sectionIndex)
        {
            return false;
        }

        // Check group  index
        if(this.groupIndex != cell.groupIndex)
        {
            return false;
        }

        // Check suppression
        if(this.suppressed != cell.suppressed)
        {
            return false;
        }

        // Compare field value
        return this.ranges.equals(cell.ranges);
    }

    /**
     * Method to get row index
     *
     * @return Row index
     */
    public int getRowIndex()
    {
        return this.rowIndex;
    }

    /**
     * Method to get group index
     *
     * @return Group index
     */
    public int getGroupIndex()
    {
        return this.groupIndex;
    }

    /**
     * Method to set group index
     *
     * @param groupIndex Group index
     */
    void setGroupIndex(int groupIndex)
    {
        this.groupIndex = groupIndex;
    }

    /**
     * Method to get section index
     *
     * @return Section index
     */
    public int getSectionIndex()
    {
        return this.sectionIndex;
    }

    /**
     * Method to set section index
     *
     * @param sectionIndex Section index
     */
    void setSectionIndex(int sectionIndex)
    {
        this.sectionIndex = sectionIndex;
    }

    /**
     * Method to get cell first value
     *
     * @return Cell value
     */
    public Value getFirstValue()
    {
        return this.firstValue;
    }

    /**
     * Method to get cell second value
     *
     * @return Cell value
     */
    public Value getSecondValue()
    {
        return this.secondValue;
    }

    /**
     * Method to get cell first field
     *
     * @return Cell field
     */
    public FieldDefinition2 getFirstField()
    {
        return this.firstField;
    }

    /**
     * Method to get cell second field
     *
     * @return Cell field
     */
    public FieldDefinition2 getSecondField()
    {
        return this.secondField;
    }

    /**
     * Method to check suppression status of cell
     *
     * @return True if cell holds suppressed data
     */
    public boolean isSuppressed()
    {
        return this.suppressed;
    }

    /**
     * A cross tab cell is always valid.
     *
     * @return true
     */
    boolean isValid()
    {
        return true;
    }

    /**
     * Nothing is held that needs resetting.
     */
    void reset()
    {
        // Nothing to reset
    }

    /**
     * Ignores its arguments; the cell's state does not change here.
     */
    public void applyValue(Object o, ObjectKey objectkey, Object obj2)
    {
        // Nothing to apply
    }

    /**
     * Method to get cell range
     *
     * @return Ranges that cell contributes to
     */
    public GroupPath getRanges()
    {
        return this.ranges;
    }

    /**
     * Method to set cell range
     *
     * @param ranges Range of cell
     */
    void setRanges(GroupPath ranges)
    {
        this.ranges = ranges;
    }

    /**
     * Method to save cross tab cell to writer
     *
     * @param writer Writer
     * @param fields Fields collection for cell
     */
    void write(ITslvOutputRecordArchive writer, FieldCollection fields) throws ReportException, ArchiveException
    {
        FormulaContext2 formulaContext = fields.getFormulaContext();

        // Start the cell record
        writer.startRecord(50, VERSION_1794_ALT, 2);

        // Save row index
        writer.storeInt32(this.rowIndex);

        // Write group/section
        writer.storeInt16s(this.groupIndex);
        // Group and section indexes are written as shorts; values outside the short range do not
        // survive a round trip.
        writer.storeInt16s(this.sectionIndex);

        // Write suppression
        writer.storeBoolean(this.suppressed);

        // Save first field
        formulaContext.writeField(this.firstField, writer);

        // Save first value (even uninitialized)
        FormulaType fieldType1 = FormulaType.NONE;
        // With no field the value is written as type NONE so the record layout stays the same;
        // read mirrors this.
        if(this.firstField != null)
        {
            fieldType1 = this.firstField.getValueType();
        }
        FieldDefinition2.writeValue(this.firstValue, writer, fieldType1);

        // Save second field
        formulaContext.writeField(this.secondField, writer);

        // Save second value (even uninitialized)
        FormulaType fieldType2 = FormulaType.NONE;
        if(this.secondField != null)
        {
            fieldType2 = this.secondField.getValueType();
        }
        FieldDefinition2.writeValue(this.secondValue, writer, fieldType2);

        // Write the range for this cell
        writer.storeInt32(this.ranges.getGroupLevel());
        // Writes depth+1 entries, indexes 0 through depth. For depth 2 the record holds the int 2,
        // then three shorts.
        int range = this.ranges.getGroupLevel();
        for(int i = 0; i <= range; i++)
        {
            writer.storeInt16s(this.ranges.getValue(i));
        }

        // End the cell record
        writer.endRecord();
    }

    /**
     * Method to read in cross tab cell from reader
     *
     * @param reader Reader
     * @param fields Fields collection for cell
     */
    static CrossTabCell read(ITslvInputRecordArchive reader, FieldCollection fields) throws ReportException, ArchiveException
    {
        // Starts from the default state; readFields then overwrites every field.
        CrossTabCell cell = new CrossTabCell();
        cell.readFields(reader, fields);
        return cell;
    }

    /**
     * Method to read in cross tab cell values
     *
     * @param reader Reader
     * @param fields Fields collection for cell
     */
    private void readFields(ITslvInputRecordArchive reader, FieldCollection fields)
            throws ReportException, ArchiveException
    {
        FormulaContext2 formulaContext = fields.getFormulaContext();

        // Read in cell
        RecordInfo metaData = reader.loadRecord(50, VERSION_1794_ALT, 2);

        // Read row index
        this.rowIndex = reader.loadInt32();

        // Read group/section
        this.groupIndex = reader.loadInt16s();
        // Fields are read in exactly the order write emits them; any change must be made on both
        // sides together.
        this.sectionIndex = reader.loadInt16s();

        // Read suppression
        this.suppressed = reader.loadBoolean();

        // Read first field
        this.firstField = formulaContext.readField(reader);

        // Read first value
        FormulaType fieldType1 = FormulaType.NONE;
        if(this.firstField != null)
        {
            fieldType1 = this.firstField.getValueType();
        }
        // Records of version 1794 or later carry value data in the newer layout, so the flag tells
        // readValue which layout to expect.
        this.firstValue = FieldDefinition2.readValue(reader, fieldType1, metaData.schemaVersion >= VERSION_1794);

        // Read second field
        this.secondField = formulaContext.readField(reader);

        // Read second value
        FormulaType fieldType2 = FormulaType.NONE;
        if(this.secondField != null)
        {
            fieldType2 = this.secondField.getValueType();
        }
        this.secondValue = FieldDefinition2.readValue(reader, fieldType2, metaData.schemaVersion >= VERSION_1794);

        // Read the range for this cell
        int ranges = reader.loadInt32();
        // Reads and drops one short after the count, so the count stored shorts are consumed as
        // one skipped short plus count kept entries. With a stored count of 2, the first of the
        // three shorts is skipped and the next two go into range.
        reader.loadInt16s();
        // A count of 0 produces the shared EMPTY value instead of a zero-length array.
        if(ranges != 0)
        {
            int[] range = new int[ranges];
            for(int i = 0; i < ranges; i++)
            {
                range[i] = reader.loadInt16s();
            }
            this.ranges = new GroupPath(range);
        }
        else
        {
            this.ranges = GroupPath.ROOT_GROUP_PATH;
        }

        // End the cell record
        reader.skipRestOfRecord();
    }
}
