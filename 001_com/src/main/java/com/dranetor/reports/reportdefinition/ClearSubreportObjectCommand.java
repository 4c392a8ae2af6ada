package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClearSubreportObjectCommand extends ClearObjectCommand
{
    /** name of this class, for use in traces
     */
    private static String className = "ClearSubreportObjectCommand";

    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + className);


    /**
     * create a command suitable for clearing and deleting the supplied SubreportObject.
     * @param reportDocument document in which the object for which this command is being created lives
     * @param objectDefinition the SubreportObject that this command will eventually clear
     */
    protected ClearSubreportObjectCommand(ReportDocument reportDocument, SubreportObject objectDefinition, boolean adjustObjectsAfter)
    {
        // The subreport document and both child commands are built in the constructor, so they
        // reflect the object's state at creation and not at setup.
        super(reportDocument, objectDefinition, className, adjustObjectsAfter);
        document = null;
        deleteLinksCommand = null;
        deleteOleCommand = null;
        document = objectDefinition.getSubreportDocument();
        deleteOleCommand = DeleteOleObjectsCommand.create(document);
        deleteLinksCommand = createDeleteLinksCommand();
    }

    private DeleteSubreportLinksCommand createDeleteLinksCommand()
    {
        // The constructor has already registered the target object through the superclass, which
        // is what this lookup relies on.
        SubreportObject sObj = (SubreportObject)getTargetObject();
        assert sObj != null;
        ParameterLinkObject linkObj = sObj.getParameterLinks();
        assert linkObj != null;
        List params = new ArrayList();
        params.clear();
        // Only parameter names are collected; the delete-links command works by name against the
        // subreport document.
        for(ParameterLinkItem item : linkObj.getItems())
        {
            assert item != null;
            params.add(item.getParameterName());
        }
        return (DeleteSubreportLinksCommand)DeleteSubreportLinksCommand.create(getReportDocument(), params, document);
    }


    /** Sets up the Clear Command and its child commands, must be called before perform or undo is called.
     */
    @Override
    protected void setup()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logSetup(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        super.setup();
        // The parent setup runs first, so the object and its heading are prepared before the child
        // commands.
        deleteOleCommand.setup();
        deleteLinksCommand.setup();

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logSetup(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }

    /** releases anything pointed to by this class, making the object subject to GC when
     *  nothing else is holding onto it.
     */
    @Override
    protected void cleanup()
    {
        deleteOleCommand.cleanup();
        deleteOleCommand = null;
        deleteLinksCommand.cleanup();
        deleteLinksCommand = null;
        super.cleanup();
    }

    /** Performs the Clear SubreportObject Command, so that it does the actual Delete
     */
    @Override
    protected void perform()
    {
        // execute the child commands first, then the clear itself
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logPerform(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        // The OLE objects and links of the subreport are removed before the subreport object
        // itself.
        deleteOleCommand.perform();
        deleteLinksCommand.perform();
        super.perform();

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logPerform(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }


    /** Undoes the Clear, restoring the subreport document and the child commands
     */
    @Override
    protected void undo()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logUndo(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        super.undo();

        try
        {
            // The subreport document is registered again after the object is back; an IOException
            // is rethrown as GeneralException naming the object and the report.
            getReportDocument().addSubreport(document);
        }
        catch(IOException e)
        {
            String args[]={getTargetObjectName(), document.getReportName()};
            throw new GeneralException("JRC00001032","", ReportDefinitionResources.getFactory(),"ReportModificationError2", args);
        }

        // The child commands are undone in the reverse of perform order: links, then OLE objects.
        deleteLinksCommand.undo();
        deleteOleCommand.undo();

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logUndo(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }

    /**
     * Redoes the child commands, then performs the clear again.
     */
    @Override
    protected void redo()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logRedo(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        deleteOleCommand.redo();
        deleteLinksCommand.redo();
        // Calls perform of the superclass directly rather than this class's perform, so the child
        // commands are redone once and not run twice.
        super.perform();

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logRedo(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }

    private ReportDocument document;

    private DeleteOleObjectsCommand deleteOleCommand;

    private DeleteSubreportLinksCommand deleteLinksCommand;
}
