package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectReference;

import java.util.ArrayList;
import java.util.List;

/**
 *          A simple class used to encapsulate a record of a report object together
 *          with its indexes and values.
 */
class ReportObjectRecord
{
    /**
     * @see #getReportObject()
     */
    private ReportObject reportObject;

    /**
     * @see #getIndexes()
     */
    private List<Integer> indexes = new ArrayList<Integer>();

    /**
     * @see #getValues()
     */
    private List<CrystalValue> values;

    /**
     * @see #getExtraValues()
     */
    private List<CrystalValue> extraValues;

    /**
     * Default constructor
     */
    public ReportObjectRecord()
    {
    }


    /**
     * Creates a new <tt>ReportObjectRecord<tt> with the specified
     * <tt>reportObject</tt> indexes and values.
     * @param reportObject the report object of the record
     * @param indexes the indexes of the record
     * @param values the values of the record
     */
    ReportObjectRecord(ReportObject reportObject, List<Integer> indexes, List<CrystalValue> values)
    {
        // The lists are kept as given, not copied, so later changes by the caller show up in this
        // record.
        this.reportObject = reportObject;
        this.indexes = indexes;
        this.values = values;
    }

    /**
     * Implementation of the Object.equals method
     */
    @Override
    public boolean equals(Object o)
    {
        // The equals and hashCode methods need values to be set first, because the default
        // constructor leaves it null. The extraValues list takes no part in equality, hashing or
        // saving.
        if (!(o instanceof ReportObjectRecord))
        {
            return false;
        }
        ReportObjectRecord other = (ReportObjectRecord)o;

        // Report objects are compared by identity, not equals. This agrees with hashCode, since
        // one and the same object always has one hash.
        if (this.reportObject != other.reportObject)
        {
            return false;
        }
        if (!this.indexes.equals(other.indexes))
        {
            return false;
        }
        if (!this.values.equals(other.values))
        {
            return false;
        }
        return true;
    }

    /**
     * Implementation of the Object.hashCode method
     */
    @Override
    public int hashCode()
    {
        int result = 17;

        result = 37*result + this.reportObject.hashCode();
        result = 37*result + this.indexes.hashCode();
        result = 37*result + this.values.hashCode();

        return result;
    }

    /**
     * returns the reportObject
     * @return the reportObject
     */
    public ReportObject getReportObject()
    {
        return this.reportObject;
    }

    /**
     * Set the reportObject.
     * @param reportObject the ReportObject to set
     */
    public void setReportObject(ReportObject reportObject)
    {
        this.reportObject = reportObject;
    }

    /**
     * Set the indexes.
     * @param indexes the indexes to set
     */
    void setIndexes(List<Integer> indexes)
    {
        this.indexes = indexes;
    }

    /**
     * Set the values.
     * @param values the values to set
     */
    public void setValues(List<CrystalValue> values)
    {
        this.values = values;
    }

    /**
     * Set extraValues 
     * @param extraValues the extra values to set
     */
    public void setExtraValues(List<CrystalValue> extraValues)
    {
        this.extraValues = extraValues;
    }

    /**
     * Returns the indexes
     * @return the indexes
     */
    public List<Integer> getIndexes()
    {
        return this.indexes;
    }

    /**
     * Returns the values
     * @return the values
     */
    public List<CrystalValue> getValues()
    {
        return this.values;
    }

    /**
     * Returns the extraValues 
     * @return the extraValues 
     */
    public List<CrystalValue> getExtraValues()
    {
        return this.extraValues;
    }

    /**
     * Saves this ReportObjectRecord: the reference to the report object,
     * followed by the indexes and the values.
     * @param outArchive Archive to save the ReportObjectRecord to
     * @param document The ReportDocument containing the ReportObject of this ReportObjectRecord
     * @throws SaveLoadException if saving fails
     * @see ReportObjectReference
     */
    protected void save(ITslvOutputRecordArchive outArchive, ReportDocument document) throws SaveLoadException
    {
        ReportObjectReference refReportObject = document.getReportDefinition().getReportObjectReference(reportObject);

        // The first two record numbers must match those checked in readFields, or the record will
        // not load.
        outArchive.startRecord(6416, 3072, 4);
        {
            // The field order here (reference, index count, indexes, value count, values) must be
            // the same order that readFields reads them back in.
            refReportObject.save(outArchive);

            int numIndexes = this.indexes.size();
            // The counts are written as 16-bit values, while each index is written as a 32-bit
            // value.
            outArchive.storeInt16s(numIndexes);
            for (int i=0; i<numIndexes; ++i)
            {
                outArchive.storeInt32(this.indexes.get(i).intValue());
            }

            int numValues = this.values.size();
            outArchive.storeInt16s(numValues);
            for (int i=0; i<numValues; ++i)
            {
                // Every value must be a StringValue, or this cast throws. Values are saved as
                // plain strings, and load rebuilds them as StringValues.
                outArchive.storeString(((StringValue)this.values.get(i)).getString());
            }

        }
        outArchive.endRecord();
    }

    /**
     * Factory method that loads a ReportObjectRecord from an archive and
     * returns it
     * @param inArchive The archive to load the ReportObjectRecord from
     * @param document The ReportDocument that is contains the ReportObject
     * of the ReportObjectRecord
     * @return the loaded ReportObjectRecord
     */
    static ReportObjectRecord load(ITslvInputRecordArchive inArchive, ReportDocument document) throws SaveLoadException
    {
        ReportObjectRecord roRecord = new ReportObjectRecord();
        roRecord.readFields(inArchive, document);

        return roRecord;
    }

    /**
     * Read the fields of the ReportObjectRecord from the archive
     * @param inArchive the archive to load the fields from
     * @param document The ReportDocument that is contains the ReportObject
     * of the ReportObjectRecord
     * @throws SaveLoadException if the load fails
     */
    private void readFields(ITslvInputRecordArchive inArchive, ReportDocument document) throws SaveLoadException
    {
        // The first two numbers must match those passed to startRecord in save.
        inArchive.loadNextRecord(6416, 3072, 6416);

        ReportObjectReference refReportObject = ReportObjectReference.load(inArchive);

        List indexes = new ArrayList();
        int numIndexes = inArchive.loadInt16s();
        for (int i=0; i<numIndexes; ++i)
        {
            int index = inArchive.loadInt32();
            indexes.add(new Integer(index));
        }

        List values = new ArrayList();
        int numValues = inArchive.loadInt16s();
        for (int i=0; i<numValues; ++i)
        {
            CrystalValue roValue = StringValue.fromString(inArchive.loadString());
            values.add(roValue);
        }

        // This skips any trailing data in the record, so the archive is placed after the record
        // even if it holds more fields than are read here.
        inArchive.skipRestOfRecord();

        // The reference is resolved only after the whole record is read. A failed lookup therefore
        // throws with the archive already past this record.
        this.reportObject = document.getReportDefinition().getReportObjectByReference(refReportObject);
        if (this.reportObject == null)
        {
            throw new SaveLoadException("JRC00000219", "", DataEngineResources.getFactory(), //$NON-NLS-1$ //$NON-NLS-2$
                                        "NoReportObjectForInstanceKey"); //$NON-NLS-1$
        }
        // The indexes and values are set only once the report object is found, so a failed load
        // leaves them unchanged.
        this.setIndexes(indexes);
        this.setValues(values);
    }

}
