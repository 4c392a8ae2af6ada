package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Discards a report's saved data and the data blob of its summary info. It cannot be undone and
 * does not ask for a refresh.
 */
public class DiscardSavedDataCommand extends DataEngineCommand
{
    /** name of this command */
    private static String commandName = DiscardSavedDataCommand.class.getSimpleName();

    /** logging variable */
    private static Logger logger = LogManager.getLogger(  className + "." + commandName );
    
    /** if all parameter info should be deleted also */
    private boolean discardAllParameterValues = true;
    
    /**
     * Creates a command state the will discard all saved data.
     *
     * @param owner The owner of this command.
     * @return The Command.
     */
    public static Command create( ReportDocument owner, boolean discardAllParameterValues)
    {
        // The guard means the argument array is built only when debug logging is on.
        if ( logger.isEnabled(debugLevel) )
        {
            Object[] arguments = new Object[]{"discardAllParameterValues="+discardAllParameterValues};

            CommandLogHelper.logCommand( logger, debugLevel, commandName, null, true, owner, arguments );
        }

        // This holds only when assertions are enabled: the owner must be non-null and editable
        // (the check the com.jalrolor copy makes at this step).
        assert (owner != null && owner.getReportDefinition().isEditable());

        DiscardSavedDataCommand command = new DiscardSavedDataCommand( owner, discardAllParameterValues);

        if ( logger.isEnabled(debugLevel) )
        {
            CommandLogHelper.logCommand( logger, debugLevel, commandName, command, false, owner, null );
        }
        return command;
    }

    private DiscardSavedDataCommand( ReportDocument owner, boolean discardAllParameterValues)
    {
        super( owner, commandName);
        this.discardAllParameterValues = discardAllParameterValues; 
    }

    /**
     * Discards any results the report has.
     */
    @Override
    public void execute()
    {
        if ( logger.isEnabled(debugLevel) )
        {
            CommandLogHelper.logPerform( logger, debugLevel, commandName, this, true, reportDocument );
        }

        // Saved data is discarded first, then the summary info data. A document without summary
        // info skips the second step.
        ReportDocument doc = reportDocument;
        doc.discardSavedData(discardAllParameterValues);
        
        // null out the summary info data
        DocumentSummaryInfo sumInfo = doc.getSummaryInfo();
        if ( sumInfo != null )
        {
            // The cast picks the byte[] parameter type for the null argument.
            sumInfo.setThumbnail( (byte[])null );
        }

        if ( logger.isEnabled(debugLevel) )
        {
            CommandLogHelper.logPerform( logger, debugLevel, commandName, this, false, reportDocument );
        }
    }

    /**
     * Is this command undoable?
     * @return True if undoable.
     */
    @Override
    public boolean isUndoable()
    {
        return false;
    }

    /**
     * Indicates if this command needs a complete refresh or not.
     *
     * @return True if a refresh is needed.
     */
    // No command base or Command interface of any copy declares needsRefresh (the com.jalrolor
    // twin has isRepeatable() here, which no dranetor base declares either), so it overrides
    // nothing.
    public boolean needsRefresh()
    {
        return false;
    }
}
