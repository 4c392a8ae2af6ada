package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.IObjectInstance;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.util.List;

/**
 * The super class for all various types of instances of ReportObject
 *
 */
abstract class ReportObjectInstance implements IObjectInstance
{
    private InstanceData data;

    /**
     * getter for data
     */
    InstanceData getData()
    {
        return data;
    }

    /**
     * setter for data
     */
    void setData(InstanceData data)
    {
        this.data = data;
    }

    /**
     * gets the values of the instance data
     */
    public List<CrystalValue> getValues()
    {
        // Throws if no instance data has been set; data is null until setData is called.
        return data.getValues();
    }

    /**
     * gets the display values
     */
    public List<CrystalValue> getDisplayValues() {
        return data.getOtherValues(); }
        /**
         * gets the codes
         */
        public List<Integer> getCodes() {
        return data.getIndexes(); }

        /**
         * The formula values of the instance: its values.
         */
        public List<CrystalValue> getFormulaValues() {
        return getValues(); }

        /**
         * The summary values of the instance: its display values.
         */
        public List<CrystalValue> getSummaryValues() {
        return getDisplayValues(); }

        /**
         * The area indexes of the instance: its codes.
         */
        public List<Integer> getIndexList() {
        return getCodes(); }

        /**
         * gets the ReportObject that this instance corresponds to
         */
        public ReportObject getReportObject() {
        return data.getReportObject(); }

        /**
         * Loads any type of object instance which is at the current location of the archive.
         * @param archive the archive to load from
         * @param reportDoc report document
         * @return the instantiated ReportObjectInstance
         * @throws SaveLoadException if something goes wrong.
         */
        static ReportObjectInstance loadObjectInstance(final ITslvInputRecordArchive archive, ReportDocument reportDoc) throws SaveLoadException
        {
            RecordInfo recordInfo = new RecordInfo();
            // Reads the header of the next record of any type; its record id decides which
            // instance class to load.
            RecordType recordType = archive.loadAnyRecord(recordInfo);

            switch (recordType.id)
            {
                case 6412:
                    // The 6412 header has already been consumed here, so loadData starts directly
                    // with the first field.
                    return VisualizationObject2.loadVisualizationInstance(archive, reportDoc);
                default:
                    // Any record id other than 6412 is rejected, so new instance types must be
                    // added to this switch.
                    throw new SaveLoadException("JRC00000218", "",
                        DataEngineResources.getFactory(),
                        "InvalidInstanceType");
            }
        }

        /**
         * Saves the object to the archive
         * @param archive to save to
         * @param reportDoc report document
         * @throws SaveLoadException if anything goes wrong
         */
        public abstract void save(final ITslvOutputRecordArchive archive, ReportDocument reportDoc) throws SaveLoadException;

}
