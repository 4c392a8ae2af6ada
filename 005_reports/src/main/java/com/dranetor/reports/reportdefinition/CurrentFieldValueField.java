package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * Highlighting item based on the current field value.
 */

class CurrentFieldValueField extends HighlightingItem
{

    //
    // write data to the stream
    //
    void writeContent(ITslvOutputRecordArchive listener,
                              ReportDefinition rd) throws ReportException, ArchiveException
    {
        // A dynamic item writes its fields with no surrounding record. Otherwise they are wrapped
        // in a 0x154 record, closed by the endRecord below.
        if( isDynamic() )
        {
            writeFields(listener,true);
        }
        else
        {
            //not dynamic: the fields are written inside their own record
            listener.startRecord( 0x154, 0x700, 4 );
            writeFields(listener,false);
            listener.endRecord();
        }
    }

    //
    // read or load data from the stream
    //
    void readContent(ITslvInputRecordArchive listener,
                             ReportDefinition rd) throws ReportException, ArchiveException
    {
        // Fields are read the same way in both cases, and the record is closed after them.
        readFields(listener);
        listener.skipRestOfRecord();
    }

    /**
     * Returns true if both endpoints are dynamic.
     */
    public boolean isDynamic()
    {
        // An item with only one dynamic endpoint counts as not dynamic.
        return (leftEndpoint.isDynamicValue() && rightEndpoint.isDynamicValue());
    }

    String getFormulaText()
    {
        return "CurrentFieldValue";
    }

}
