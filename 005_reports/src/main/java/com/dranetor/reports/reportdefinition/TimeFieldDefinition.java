/*
 * Stores a single time value as a field definition. write places the base data and then the time,
 * converted to an int32 by TimeValue.getCRTime, inside record 349. readBody skips the base item
 * and converts the int32 back with fromCRTime. The name is derived from the value.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

/**
 * An instance of the field definition for holding a time.
 */
class TimeFieldDefinition extends ReportFieldBase {

    /**
     * Stays null until readBody runs, so getFormulaValue and getName see null before a read.
     */
    private TimeValue timeValue = null;


    public TimeFieldDefinition() {
    }


    public Value getFormulaValue() {
        return timeValue;
    }


    protected void write(ITslvOutputRecordArchive ream) throws ReportException, ArchiveException {
        ream.startRecord( 349, 1792, 4 );
        super.write( ream );

        ream.storeInt32( TimeValue.getCRTime(timeValue) );
        ream.endRecord();
    }


    protected void readBody(ITslvInputRecordArchive ream) throws ReportException {
        // Consumes the base data written by super.write so that the next int32 is the time.
        skipItem( ream );
        timeValue = TimeValue.fromCRTime(ream.loadInt32());
        ream.skipRestOfRecord();
    }


    final public String getName() {
        // Because the name is rendered from timeValue, it changes whenever the value does.
        return ValueFormatter.toFormulaText(ValueType.TIME, timeValue, com.dranetor.reports.common.enums.FormulaSyntax.CRYSTAL);
    }

}
