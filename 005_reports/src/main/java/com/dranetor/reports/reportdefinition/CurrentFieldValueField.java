package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ReadException;
import com.dranetor.reports.common.serialization.ReportEventListener;
import com.dranetor.reports.common.serialization.ReportInputStream;

/**
 * Highlighting item based on the current field value.
 */

class CurrentFieldValueField extends HighlightingItem
{

    //
    // write data to the stream
    //
    void writeContent(ReportEventListener listener,
                              ReportDefinition rd) throws ReportException, ReadException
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
            listener.writeRecordHeader( 0x154, 0x700, 4 );
            writeFields(listener,false);
            listener.endRecord();
        }
    }

    //
    // read or load data from the stream
    //
    void readContent(ReportInputStream listener,
                             ReportDefinition rd) throws ReportException, ReadException
    {
        // Fields are read the same way in both cases, and the record is closed after them.
        readFields(listener);
        listener.endRecord();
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
