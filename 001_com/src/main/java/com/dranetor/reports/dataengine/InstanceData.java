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
 * Summary This class stores the instance data for an object.
 * 
 * Description Instance data is incorporated into an instance key. An instance
 * key is used to locate instance data associated with an object. This class is
 * used to get and set the instance data associated with an object in a report
 * document.
 */

class InstanceData
{
    /**
     * This is the report object that the instance data is associated with.
     */
    private ReportObject reportObject;

    /**
     * Instance indexes to report data.
     */
    private List<Integer> indexes = new ArrayList<Integer>();

    /**
     * This is a list of values that are used to distiguish this instance of the
     * object we are processing from all others. The number and order of indexes
     * in this list must be consistent for all uses of this object.
     */
    private List<CrystalValue> values;

    /**
     * This list of values is used to store instance-specific data. This data is
     * not used to distiguish one instance from another (they are not part of
     * the instance key).
     */
    private List<CrystalValue> otherValues;

    /**
     * Construct an instance data object.
     */
    public InstanceData()
    {
    }

    /**
     * Construct an instance data object.
     */
    InstanceData(ReportObject reportObject, List<Integer> indexes, List<CrystalValue> values)
    {
        // The lists are stored as given. Later changes to the caller's lists therefore change this
        // key's equality and hash.
        this.reportObject = reportObject;
        this.indexes = indexes;
        this.values = values;
    }

    /**
     * Compare this object with another.
     */
    public boolean equals(Object o)
    {
        // Also returns false for null.
        if (! (o instanceof InstanceData)) {
            return false;
        }
        InstanceData iRef = (InstanceData) o;
        // The report object is compared by identity and the lists by content. otherValues is left
        // out, so it never tells instances apart. hashCode uses the same three fields.
        if (this.reportObject != iRef.reportObject) {
            return false;
        }
        if (! this.indexes.equals(iRef.indexes)) {
            return false;
        }
        if (! this.values.equals(iRef.values)) {
            return false;
        }
        return true;

    }

    /**
     * Get this objects hash code.
     */
    public int hashCode()
    {
        int hashCode = 17;
        // reportObject, indexes and values must all be set before hashing.
        hashCode = 37 * hashCode + this.reportObject.hashCode();
        hashCode = 37 * hashCode + this.indexes.hashCode();
        hashCode = 37 * hashCode + this.values.hashCode();
        return hashCode;
    }

    /**
     * Returns the optional reportObject which is associated with the instance
     * data.
     */
    public ReportObject getReportObject()
    {
        return this.reportObject;
    }

    /**
     * Set report object.
     */
    public void setReportObject(ReportObject reportObject)
    {
        this.reportObject = reportObject;
    }

    /**
     * Set indexes.
     */
    void setIndexes(List<Integer> indexes)
    {
        this.indexes = indexes;
    }

    /**
     * Set the values.
     */
    public void setValues(List<CrystalValue> values)
    {
        this.values = values;
    }

    /**
     * Set other Values.
     */
    public void setOtherValues(List<CrystalValue> otherValues)
    {
        this.otherValues = otherValues;
    }

    /**
     * Get indexes.
     */
    public List<Integer> getIndexes()
    {
        return this.indexes;
    }

    /**
     * Get values.
     */
    public List<CrystalValue> getValues()
    {
        return this.values;
    }

    /**
     * Get other values.
     */
    public List<CrystalValue> getOtherValues()
    {
        return this.otherValues;
    }

    /**
     * Save the instance data.
     * 
     * The report object is saved through its {@link ReportObjectReference}.
     */
    protected void save(ITslvOutputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException
    {
        ReportObjectReference reference = reportDocument.getReportDefinition().getReportObjectReference(this.reportObject);

        // We start and stop the root level record here.
        archive.startRecord(6416, 3072, 4);

        // Save the object reference.
        reference.save(archive);
        // Save the number of indexes.
        int n = this.indexes.size();
        // Counts are stored as signed 16-bit values, so each list must stay within 32767 entries.
        archive.storeInt16s(n);
        // Store the indexes.
        for (int i = 0; i < n; i++) {
            archive.storeInt32(this.indexes.get(i).intValue());
        }

        // Fields are written in the order loadFields reads them back: reference, index count,
        // indexes, value count, values.
        n = this.values.size();
        archive.storeInt16s(n);
        // Store the values.
        for (int i = 0; i < n; i++) {
            // Every value must be a StringValue. Load always rebuilds them as StringValue.
            archive.storeString(((StringValue) this.values.get(i)).getString());
        }

        archive.endRecord();
    }

    /**
     * Loads an instance key and associated instance data.
     */
    static InstanceData load(ITslvInputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException
    {
        // Only the key fields come back. otherValues is not saved, so it stays null after load.
        InstanceData iData = new InstanceData();
        iData.loadFields(archive, reportDocument);
        return iData;
    }

    /**
     * @param archive
     * @param reportDocument
     * @throws SaveLoadException
     */
    private void loadFields(ITslvInputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException
    {
        archive.loadNextRecord(6416, 3072, 6416);

        // Load the object reference.
        ReportObjectReference reference = ReportObjectReference.load(archive);

        // Get the indexes
        List<Integer> indexes = new ArrayList<Integer>();
        int n = archive.loadInt16s();
        for (int i = 0; i < n; i++) {
            int index = archive.loadInt32();
            indexes.add(new Integer(index));
        }

        // Get the values
        List<CrystalValue> values = new ArrayList<CrystalValue>();
        n = archive.loadInt16s();
        for (int i = 0; i < n; i++) {
            values.add(StringValue.fromString(archive.loadString()));
        }

        // Skips any trailing fields so that the next record is read from its start.
        archive.skipRestOfRecord();
        // The reference is resolved only after the whole record has been read.
        this.reportObject = reportDocument.getReportDefinition().getReportObjectByReference(reference);
        if (this.reportObject == null) {
            // this should never happen.
            // indicates a corrupt viewstate or a programmer
            // mistake
            throw new SaveLoadException("JRC00000219", "", DataEngineResources.getFactory(),
                "NoReportObjectForInstanceKey");
        }
        this.setIndexes(indexes);
        this.setValues(values);
    }

}
