package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.GridWriter;

/**
 * A grid loader that provides no writer and ignores cross tab grids.
 */
class OlapGridStream extends GridLoader
{
    // the name of this object in a document.
    private static final String streamName = "OlapGridStream";

    /**
    * Initialize the object.
    */
    public OlapGridStream(ReportDocument2 report) {

        super(report);
    }

    /**
     * Releases the stream and resets the data version
     */
    public void release()
    {
        super.release();
        // The version is set after the base release, so this value is the one left when release
        // returns.
        setDataVersion(2305);
    }

    /**
     * Returns this service's name
     */
     protected String getGridName()
     {
         return streamName;
     }


    /**
     * No <code>GridWriter</code> is provided for this stream.
     *
     * @param initialize true = touch the report definition when no grid is loaded
     *
     * @return always null
     */
    protected GridWriter getGridWriter(boolean initialize)
    {
        // With no grid loaded and initialize set, only the report definition is touched. A writer
        // is never returned.
        if (gridData == null && initialize) {
            reportDocument.getReportDefinition();
            Object g = null;
        }

       return null;
    }

    // The cross tab grid is ignored by this stream
    public void setCrossTabGrid(CrossTabGrid crossTabGrid, FieldKey fields) {
   }
}
