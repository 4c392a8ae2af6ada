package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseConnection;

import java.util.Map;

/**
 * Command that replaces a data connection in the report definition, then discards the main
 * report's saved data.
 */
public class ReplaceDataConnectionCommand extends ReportCommand
{
    private String sourceName;
    private String targetName;
    private IConnection connection;
    private DatabaseConnection databaseConnection;
    private DataInterface dataInterface;
    private Map options;
    private String connectionInfo;

    /**
     * 
     * @param reportDocument The relevant report document            
     * @param sourceName The source name            
     * @param targetName The target name            
     * @param options The connection options            
     * @param connectionInfo The serialized string connection info
     * @param connection The connection            
     */
    public static Command create(final ReportDocument reportDocument, final String sourceName, final String targetName, final Map options, final String connectionInfo, final IConnection connection)
    {
        return new ReplaceDataConnectionCommand(reportDocument, sourceName, targetName, options, connectionInfo, connection);
    }

    private ReplaceDataConnectionCommand(final ReportDocument reportDocument, final String sourceName, final String targetName, final Map options, final String connectionInfo, final IConnection connection)
    {
        super(reportDocument, "ReplaceDataConnectionCommand");
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.connection = connection;            
        this.options = options;
        this.connectionInfo = connectionInfo;
    }

    /**
     * Performs the first steps of executing a command.
     *
     * @throws CrystalException A Crystal Exception.
     */
    @Override
    protected void prepare() throws CrystalException
    {
        // The source name is set on the data interface during prepare, before execute runs.
        this.dataInterface = getCurrentReportDefinition().getDataInterface();
        this.dataInterface.setDataSourceName(this.sourceName);

        this.databaseConnection = new DatabaseConnection(this.dataInterface,  this.connection);
    }

    /**
     * The second portion of a Command.
     * @throws CrystalException A Crystal Exception.
     */
    @Override
    protected void redo() throws CrystalException
    {
        // The definition is updated and its changes applied before the saved data is discarded.
        this.dataInterface.setTableLocation(this.sourceName, this.targetName, this.options, this.connectionInfo, this.databaseConnection);
        this.getCurrentReportDefinition().refresh();

        // For a subreport, saved data is discarded on its main report.
        ReportDocument mainRptDoc = this.getReportDocument();
        if (!mainRptDoc.isRoot())
        {
            mainRptDoc = mainRptDoc.getMainReportDocument();
        }
        // discard the saved data of the main report
        DiscardSavedDataCommand discardSavedDataCommand = (DiscardSavedDataCommand)(DiscardSavedDataCommand.create(mainRptDoc, true));
        // Only execute is called on the discard command; its prepare step is not run here.
        discardSavedDataCommand.execute();
    }
}
