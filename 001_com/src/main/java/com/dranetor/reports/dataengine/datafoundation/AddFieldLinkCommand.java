package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This command is used for adding a field link to a table join.
 * </p>
 */
public class AddFieldLinkCommand extends ReportCommand
{

    /**
     * Command name
     */
    private static String commandName = "AddFieldLinkCommand";
    /**
     * Logger named after this command, so its log lines appear under the field link command.
     */
    private static Logger logger;

    /**
     * <p>
     * Adds a link between two fields to a table join.
     * </p>
     * 
     * @param document
     *            current ReportDocument
     * @param join
     *            join
     * @param sourceField
     *            sourceField
     * @param destField
     *            destField
     * @param linkType
     *            linkType
     */
    public static ReportCommand create( ReportDocument document, IDFMTableJoin join, IDFField sourceField, IDFField destField,
            IDFFieldLink.LinkType linkType )
    {
        if ( logger.isEnabled( logLevel ) )
        {
            Object args[] = new Object[] { "join=" + join + "srcField=" + sourceField + "destField=" + destField + "linkType="
                    + linkType };
            CommandLogHelper.logCommand( logger, logLevel, commandName, null, true, document, args );
        }
        // All four arguments are required; any null is reported as an invalid-argument exception
        // rather than deferred to redo.
        if ( join != null && sourceField != null && destField != null && linkType != null )
        {

            AddFieldLinkCommand command = new AddFieldLinkCommand( document, join, sourceField, destField, linkType );
            if ( logger.isEnabled( logLevel ) )
            {
                CommandLogHelper.logCommand( logger, logLevel, commandName, command, false, document, null );
            }
            return command;
        }
        else
        {
            throw ExceptionFactory.invalidArgumentException( "JRC99999999" );
        }
    }

    // members

    private final IDFMTableJoin join;
    private final IDFField sourceField;
    private final IDFField destField;
    private final IDFFieldLink.LinkType linkType;

    /**
     * Constructor.
     * 
     * @see #create
     */
    private AddFieldLinkCommand( ReportDocument document, IDFMTableJoin join, IDFField sourceField, IDFField destField,
            IDFFieldLink.LinkType linkType )
    {
        // Initialize the command data members
        super( document, AddFieldLinkCommand.commandName );
        this.join = join;
        this.sourceField = sourceField;
        this.destField = destField;
        this.linkType = linkType;
        return;
    }

    /**
     * The first run does what redo does (ReportCommand.perform runs execute).
     */
    @Override
    protected void execute()
    {
        redo();
    }

    @Override
    protected void redo()
    {
        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logRedo( logger, logLevel, commandName, this, true, getDocument() );
        }
        IReportDefinition reportDefinition = getReportDefinition();
        reportDefinition.beginUpdate();

        // The join object captured at creation is changed directly, so it must still belong to the
        // data foundation when redo runs.
        join.createFieldLink( sourceField, destField, linkType );

        reportDefinition.endUpdate();

        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logRedo( logger, logLevel, commandName, this, false, getDocument() );
        }

        return;
    }

    /**
     * <p>
     * Returns <b>true</b> to indicate that this command can be undone.
     * </p>
     * 
     * @return true
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * <p>
     * Deletes the corresponding field link from the table join.
     * </p>
     */
    @Override
    protected void undo()
    {
        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logUndo( logger, logLevel, commandName, this, true, getDocument() );
        }

        IReportDefinition reportDefinition = getReportDefinition();
        reportDefinition.beginUpdate();
        // delete the link
        IDFFieldLink fieldLink = join.findFieldLink( sourceField, destField );
        // The link is found again by its two fields, so if no link between them exists the lookup
        // result passed to removal may be null.
        join.removeFieldLink( fieldLink );
        reportDefinition.endUpdate();

        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logUndo( logger, logLevel, commandName, this, false, getDocument() );
        }

    }

    static
    {
        logger = LogManager.getLogger( "com.dranetor.reports.reportdefinition.ReportCommand." + commandName );
    }

}
