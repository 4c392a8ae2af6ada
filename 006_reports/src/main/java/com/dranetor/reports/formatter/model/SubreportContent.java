/*
 * Base for pooled subreport wrappers, holding a subreport section definition, the record formatter
 * that drives it and the grid frame that collects formatters. Subclasses set these through init,
 * and processSubreport turns them into a group formatter added to that frame.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.formatter.paging.RecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMSubreportObject;
import com.dranetor.reports.reportdefinition.Section;

abstract class SubreportContent extends ReportObject implements IRCMSubreportObject
{

    private Section subreportDef = null;
    private RecordFormatter subreportEngine = null;
    private GridFrame subreportContext = null;

    protected SubreportContent()
    {
    }

    /**
     * Resets inherited state and stores all three references that processSubreport needs; returns
     * this for chained binding.
     */
    protected SubreportContent init(Section source, RecordFormatter subreportEngine, GridFrame subreportContext)
    {
        super.reset();
        this.subreportDef = source;
        this.subreportEngine = subreportEngine;
        this.subreportContext = subreportContext;
        return this;
    }

    public void processSubreport() throws CrystalException
    {
        boolean closed = (this.subreportEngine.isClosed() && this.subreportEngine != null);

        CrystalAssert.check(!closed,
            "RCMSubreportObject - to process subreports, doMinimalSubreportProcessing parameter of IRCMModeller.modelContent(...) must be false.");
        // Only an open engine builds a group formatter for the definition in default data mode and
        // hands it to the grid frame; a closed one adds nothing.
        if(!closed)
        {
            RecordFormatter formatter = this.subreportEngine.createGroupFormatter(this.subreportDef, null, DataMode.DEFAULT);
            this.subreportContext.addFormatter(formatter);
        }
    }

    public String getSubreportName2()
    {
        return this.subreportDef.getSubreportName();
    }

    /**
     * Drops all three references after clearing inherited state.
     */
    protected void clear()
    {
        super.clear();
        this.subreportEngine = null;
        this.subreportDef = null;
        this.subreportContext = null;
    }

}
