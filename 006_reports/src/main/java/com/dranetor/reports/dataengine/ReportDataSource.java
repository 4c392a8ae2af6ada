package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.FieldCollection;

/**
 * Provides access to the processed data of a report.
 */
public interface ReportDataSource
{
    /**
     * @return A FieldCollection describing the fields of this datasource.
     */
    FieldCollection getReportDefinition();

    /**
     * @return The data mode of this datasource.
     */
    DataMode getDataContext();

    /**
     * @return An int value indicating the number of records in the datasource.
     */
    int getRecordCount();

    /**
     * Returns the record at the given index.
     *
     * @param index An int value specifying the desired record.
     * @return The ReportField holding the data at the given index.
     */
    ReportField getRecord(int index);
}
