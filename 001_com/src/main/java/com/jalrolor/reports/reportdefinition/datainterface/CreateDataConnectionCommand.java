/*
 * Wraps the opening of a data connection as an undoable report command. prepare caches the current
 * report definition's data interface. redo asks that interface's session for a connection and
 * stores it, and getConnection exposes it to callers. undo closes the stored connection through
 * the session. Each step depends on the one before it: redo needs prepare to have set
 * dataInterface, and undo needs redo to have set connection.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateDataConnectionCommand extends ReportCommand {

    /** logging **/
    private static String className14 = "CreateDataConnectionCommand";
    private static Logger logger58 = LogManager
            .getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
                    + CreateDataConnectionCommand.className14);

    /**
     * Stays null until redo runs, so getConnection returns null before the command has been
     * performed.
     */
    private IConnection connection = null;

    /**
     * Set in prepare and read by redo and undo. Both use this cached instance even if the current
     * report definition changes later.
     */
    private DataInterface dataInterface = null;

    public static CreateDataConnectionCommand create(ReportDocument reportDocument)
            throws InvalidArgumentException {
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger58, logLevel, className14, null, true, reportDocument, null);
        }
        // Unlike ChangeTableAliasCommand, a null document throws without first raising an
        // assertion.
        if (reportDocument == null) {
            throw new InvalidArgumentException();
        }
        CreateDataConnectionCommand command = new CreateDataConnectionCommand(reportDocument);
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger58, logLevel, className14, command,
                    false, reportDocument, null);
        }
        return command;
    }

    /**
     * Returns the connection obtained by the most recent redo, or null if redo has not run.
     */
    public IConnection getConnection() {
        return this.connection;
    }

    private CreateDataConnectionCommand(ReportDocument reportDocument) {
        super(reportDocument, className14);
    }

    @Override
    protected void prepare() throws CrystalException {
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logSetup(logger58, logLevel, className14, this, true, this
                    .getReportDocument());
        }
        // Caching here means undo closes the connection on the same session that redo used.
        this.dataInterface = this.getCurrentReportDefinition().getDataInterface();
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logSetup(logger58, logLevel, className14, this, false, this
                    .getReportDocument());
        }
    }

    @Override
    protected void redo() throws CrystalException {
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger58, logLevel, className14, this, true, this
                    .getReportDocument());
        }
        // Each redo replaces the stored reference with the session's current result. A connection
        // from an earlier redo is not closed here.
        this.connection = this.dataInterface.getSession().getConnection();
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger58, logLevel, className14, this, false, this
                    .getReportDocument());
        }
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    protected void undo() throws CrystalException {
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger58, logLevel, className14, this, true, this
                    .getReportDocument());
        }
        // Asserts that redo has run. The cast that follows requires the session to be a Session
        // instance, otherwise it throws ClassCastException.
        CrystalAssert.assertTrue(this.connection != null);
        ((Session) this.dataInterface.getSession())
                .closeConnection(this.connection);
        if (logger58.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger58, logLevel, className14, this, false, this
                    .getReportDocument());
        }
    }
}
