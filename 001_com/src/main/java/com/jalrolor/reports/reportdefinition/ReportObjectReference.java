package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * References a report object that is contained within one of the report's
 * sections.
 *
 */
public class ReportObjectReference
{
    /**
     * Construct a location reference (whose components are all "unspecified")
     * 
     */
    public ReportObjectReference()
    {
    }

    /**
     * Construct a location reference with the given param values.
     * 
     */
    public ReportObjectReference(
            int sectionIndex,
            int objectIndex,
            int rowNumber,
            int columnNumber,
            int summaryNumber,
            int labelNumber)
    {
        // The parameters are named as indexes, but the values are stored unchanged in the *Number
        // fields. No conversion is applied.
        this.sectionNumber = sectionIndex;
        this.objectNumber = objectIndex;
        this.rowNumber = rowNumber;
        this.columnNumber = columnNumber;
        this.summaryNumber = summaryNumber;
        this.labelNumber = labelNumber;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("ReportObjectReference:");
        sb.append("<sectionN=" + this.sectionNumber + ">");
        sb.append("<objectN=" + this.objectNumber + ">");
        sb.append("<rowN=" + this.rowNumber + ">");
        sb.append("<colN=" + this.columnNumber + ">");
        sb.append("<summaryN=" + this.summaryNumber + ">");
        sb.append("<labelN=" + this.labelNumber + ">");
        // sectionHead is printed here but is not saved or loaded. A reference produced by load
        // therefore always reports false.
        sb.append("<isSectHead=" + this.sectionHead + ">");
        return sb.toString();
    }

    /**
     * Save contents of this object as fields within the currently-opened
     * record in the given archive.
     * 
     */
    public void save(ITslvOutputRecordArchive oa)
            throws SaveLoadException
    {
        // The write order defines the record layout and must match readFields field for field.
        // sectionHead is not part of the record.
        oa.writeCount(this.sectionNumber);
        oa.writeCount(this.objectNumber);
        oa.writeCount(this.rowNumber);
        oa.writeCount(this.columnNumber);
        oa.writeCount(this.summaryNumber);
        oa.writeCount(this.labelNumber);
    }

    /**
     * load and return a new ReportObjectReference (from the given archive).
     * 
     */
    public static ReportObjectReference load(
            ITslvInputRecordArchive ia) throws SaveLoadException
    {
        // The reference starts with every component at -1, and readFields then overwrites all six
        // numbers.
        ReportObjectReference rof = new ReportObjectReference();
        rof.readFields(ia);
        return rof;
    }

    /**
     * Read and set this object's field data from a record in a saved archive.
     * 
     */
    private void readFields(ITslvInputRecordArchive ia)
            throws SaveLoadException
    {
        // Signed, as save writes them: an unspecified component is -1.
        this.sectionNumber = ia.loadInt16();
        this.objectNumber = ia.loadInt16();
        this.rowNumber = ia.loadInt16();
        this.columnNumber = ia.loadInt16();
        this.summaryNumber = ia.loadInt16();
        this.labelNumber = ia.loadInt16();
    }

    /**
     * Returns the columnNumber.
     * 
     * @return int
     */
    public int getColumnNumber()
    {
        return this.columnNumber;
    }

    /**
     * Returns true if this is a reference to an object in the Section header
     * (labels) of row "rowNumber".
     */
    public boolean isSectionHead()
    {
        return this.sectionHead;
    }

    /**
     * Returns the labelNumber.
     * 
     * @return int
     */
    public int getLabelNumber()
    {
        return this.labelNumber;
    }
    /**
     * Returns the objectNumber.
     * 
     * @return int
     */
    public int getObjectNumber()
    {
        return this.objectNumber;
    }
    /**
     * Returns the rowNumber.
     * 
     * @return int
     */
    public int getRowNumber()
    {
        return this.rowNumber;
    }

    /**
     * Returns the sectionNumber.
     * 
     * @return int
     */
    public int getSectionNumber()
    {
        return this.sectionNumber;
    }
    /**
     * Returns the summaryNumber.
     * 
     * @return int
     */
    public int getSummaryNumber()
    {
        return this.summaryNumber;
    }

    /**
     * -1 means unspecified. The no-arg constructor leaves every component at this value.
     */
    int sectionNumber = -1;

    int objectNumber = -1;

    int rowNumber = -1;

    int columnNumber = -1;

    int summaryNumber = -1;

    int labelNumber = -1;

    boolean sectionHead = false;
}
