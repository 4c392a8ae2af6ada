/*
 * A report command that creates a new query-engine connection for the data interface of the field
 * collection it formats, then registers that connection with the interface's session. The calls
 * must run in order: loadReportObject fetches the data interface, resolveConnection asks its
 * session to create a connection, and attachConnection adds that connection back to the same
 * session.
 */
package com.dranetor.reports.reportdefinition.datainterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.ISession;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportCommand3;
import com.jalrolor.reports.reportdefinition.ReportDocument;

public class CreateDataConnectionCommand extends ReportCommand3
{
    // data members
    private Connection connection = null;
    private DataInterface dataSourceCommand = null;

    private CreateDataConnectionCommand(ReportDocument _report)
    {
        super(_report, "CreateDataConnectionCommand");
    }

    public static CreateDataConnectionCommand create(ReportDocument _report)
    {
        return new CreateDataConnectionCommand(_report);
    }

    public Connection getConnection()
    {
        return connection;
    }

    public void loadReportObject() throws CrystalException
    {
        // The format context must be a FieldCollection, or the cast throws ClassCastException.
        dataSourceCommand = ((FieldCollection) getFormatContext()).getDataInterface();
    }

    public void resolveConnection() throws CrystalException
    {
        connection = dataSourceCommand.getSession().createConnection();
    }

    public boolean requiresConnection()
    {
        return true;
    }

    public void attachConnection() throws CrystalException {
        // Fails if resolveConnection has not run yet.
        CrystalAssert.check(connection != null);
        ((ISession) dataSourceCommand.getSession()).addConnection(connection);
    }
}
