package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.locale.JavaLocaleID;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;

/**
 * Date ReportField implementation.
 */
class DateFormula extends ReportFieldBase
{

    //* *********************************************
    //*                 FIELDS
    //* *********************************************    

    private DateValue date = null;


    //* *********************************************
    //*                CONSTRUCTION
    //* *********************************************

    /**
     * Default constructor.
     */
    public DateFormula() {
    }


    //* *********************************************
    //*              INHERITED METHODS
    //* *********************************************    

    /**
     * Gets constant value.
     * @return constant value
     */
    public Value getFormulaValue() {
        // Null until readBody has filled it in.
        return date;
    }



    //* *********************************************
    //*             READ/WRITE METHODS
    //* *********************************************

    /**
     * Writes date field to stream.
     * @param rs stream to write field into
     */
    protected void write(ITslvOutputRecordArchive rs)
            throws ReportException, ReadException {
        // The layout must mirror readBody: the base part first, then the date as a single int,
        // then the record end.
        rs.startRecord(347, 1792, 4);
        super.write(rs);
        rs.storeInt32(DateValue.getCRDate(date));
        rs.endRecord();
    }


    /**
     * Reads input stream to update object body.
     * @param rs stream to read field from
     */
    protected void readBody(ITslvInputRecordArchive rs) throws ReportException {
        // The date int comes after the item skipped here, matching the order in write.
        skipItem(rs);
        date = DateValue.fromCRDate(rs.loadInt32());
        rs.skipRestOfRecord();
    }


    /**
     * Gets DateValue name
     */
    public final String getName() {
        // The name is the date rendered as formula text in the default locale, so it changes with
        // the value.
        return ValueFormatter.toFormulaText(com.dranetor.reports.common.value.ValueType.DATE, date, JavaLocaleID.DEFAULT);
    }    
}
