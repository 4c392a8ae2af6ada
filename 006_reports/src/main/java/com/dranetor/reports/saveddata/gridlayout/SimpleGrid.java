/*
 * Grid spec that GridSpec creates for grid type code 1: a grouped grid that reports itself as
 * pivoted and also archives its summary field formats. After the group block written by
 * GroupedGrid, it adds a 0x58 count record, one SummaryRecord per format written through the
 * report's field manager, and an empty 0x59 record; readFields mirrors that order.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.saveddata.records.SummaryRecord;

/**
 * Specs for simple grids.
 */
class SimpleGrid extends GroupedGrid
{
    ///////////////////////////////
    // Method implementations: base interface
    ///////////////////////////////

    /** This grid is always pivoted. */
    boolean isPivoted()
    {
        return true;
    }

    ///////////////////////////////
    // Methods to write out the class and parse the resulting byte stream.
    ///////////////////////////////

    protected void writeTo(ITslvOutputRecordArchive sink, IReportDefinition fc)
        throws ReportException
    {
        super.writeTo(sink, fc);    // writes Group Fields
        sink.startRecord(0x58, 1793, (int)1);
            int fFrmtCount = this.fieldFormats.size();
        sink.storeInt32(fFrmtCount);
        sink.endRecord();
        for(int i = 0; i < fFrmtCount; ++i)
        {
            SummaryRecord sff = (SummaryRecord)this.fieldFormats.get(i);
            sff.writeTo(sink, fc.getFieldManager());
        }
        sink.startRecord(0x59, 1793, (int)0);
        sink.endRecord();
    }

    protected void readFields(ITslvInputRecordArchive source, IReportDefinition fc, ReportPartBase boi)
        throws ReportException
    {
        super.readFields(source, fc, boi);   // initializes Group Fields
        // The count in the 0x58 record bounds how many SummaryRecords follow; they are appended to
        // fieldFormats, which starts empty on an instance being read.
        source.loadRecord(0x58, 1793, 2);
        int ffcnt = source.loadInt32();
        source.skipRestOfRecord();
        for(int i = 0; i < ffcnt; ++i)
        {
            SummaryRecord sff = SummaryRecord.read(source, fc.getFieldManager());
            this.fieldFormats.add(sff);
        }
        source.loadRecord(0x59, 1793, 2);
        source.skipRestOfRecord();
    }
}
