/*
 * A document command that re-verifies the report's database connection through its
 * DataSourceManagerImpl. It then queues a deletion for every group whose options have no condition
 * field. The static create method checks the document and logs before and after building the
 * command. The boolean options are stored at creation and passed through to verification when
 * execute runs.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.DeleteGroupAreaPairCommand;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyDatabaseCommand extends DataEngineCommand
{

    private static String commandName = "VerifyDatabaseCommand";

    /**
     * One logger per command class, named after the class name with this command's name appended.
     */
    private static Logger logger = LogManager.getLogger( className + "." + commandName );

    private boolean firstVerify;
    private boolean quietOnLogonFailed;
    private boolean verifySubreports;

    private VerifyDatabaseCommand( ReportDocument document, boolean firstVerify, boolean quietOnLogonFailed, boolean verifySubreports )
    {
        super( document, commandName );
        this.firstVerify = firstVerify;
        this.quietOnLogonFailed = quietOnLogonFailed;
        this.verifySubreports = verifySubreports;
    }

    public static Command create( ReportDocument document, boolean firstVerify, boolean quietOnLogonFailed, boolean verifySubreports ) throws InvalidArgumentException
    {
        // Logging happens before the null check, so a null document is logged and then rejected
        // with InvalidArgumentException.
        if ( logger.isEnabled( logLevel ) )
        {
            Object[] params = { "isFirstVerify=" + firstVerify, "quietOnLogonFailed=" + quietOnLogonFailed };
            CommandLogHelper.logCreateCommand( logger, logLevel, commandName, null, true, document, params );
        }

        if ( document == null )
        {
            throw new InvalidArgumentException( );
        }

        VerifyDatabaseCommand command = new VerifyDatabaseCommand( document, firstVerify, quietOnLogonFailed, verifySubreports );

        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logCreateCommand( logger, logLevel, commandName, command, false, document, null );
        }
        return command;
    }

    @Override
    protected void execute( ) throws CrystalException
    {
        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logPerform( logger, logLevel, commandName, this, true, document );
        }

        DataSourceManagerImpl dsm = (DataSourceManagerImpl)document.getDataSourceManager();

        // The arguments reach the manager in a different order from the constructor's:
        // quietOnLogonFailed first, then firstVerify, then verifySubreports.
        dsm.verifyDatabase( this.quietOnLogonFailed, this.firstVerify, this.verifySubreports );

        IReportDefinition reportDefinition = document.getReportDefinition( );
        int groupCount = reportDefinition.getGroupCount( );
        // Groups are walked from the last index down to 0. With four groups where groups 1 and 3
        // lack a condition field, deletion 3 is queued before deletion 1. If the deletions run in
        // the order queued, removing group 3 first leaves group 1 at its index.
        for ( int i = groupCount - 1; 0 <= i; --i )
        {
            // A group counts as having no condition only when its condition field is null; each
            // such group gets its own DeleteGroupAreaPairCommand.
            if ( reportDefinition.getGroupAreaPair( i ).getGroupOptions( ).getConditionField( ) == null )
            {
                document.addCommand( DeleteGroupAreaPairCommand.create( document, i ) );
            }
        }

        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logPerform( logger, logLevel, commandName, this, false, document );
        }
    }

    @Override
    public boolean canExecute( )
    {
        // Returns false in every case, whatever the document's state.
        return false;
    }

}
