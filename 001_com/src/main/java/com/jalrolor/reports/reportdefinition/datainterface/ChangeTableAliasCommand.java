/*
 * Builds an undoable report command that renames a table alias in the current report definition's
 * data interface. There are two static factories. createForTable reads the old alias from a given
 * table and hands off to createForAliases. createForAliases rejects a null document or a null or
 * empty alias by raising an assertion and throwing InvalidArgumentException. Redo renames the old
 * alias to the new one, and undo renames it back. Both steps mark the document modified, and each
 * factory and step is bracketed by log calls at logLevel.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTableAliasCommand extends ReportCommand {

    /** logging **/
    private static String className13 = "ChangeTableAliasCommand";
    /**
     * The logger name is the ReportCommand logger name plus this class name, so log4j
     * configuration for the ReportCommand prefix also covers this class.
     */
    private static Logger logger57 = LogManager
            .getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
                    + ChangeTableAliasCommand.className13);

    /**
     * Fixed at creation; redo uses it as the rename target and undo as the rename source.
     */
    private String newAlias;

    private String oldAlias;

    public static ReportCommand createForTable(ReportDocument reportDocument, ITable table, String newAlias)
            throws InvalidArgumentException {
        // The first log call records the raw arguments before validation. The later call passes
        // the built command instead of null.
        if (logger57.isEnabled(logLevel)) {
            Object[] logArgs = {"table=" + table, "newAlias=" + newAlias};
            CommandLogHelper.logCreateCommand(logger57, logLevel, className13, null, true, reportDocument, logArgs);
        }
        // Checked here because the next step calls table.getAlias(), which would fail with a
        // NullPointerException on a null table.
        if (table == null) {
            CrystalAssert.assertTrue(false);
            throw new InvalidArgumentException();
        }
        // The table's current alias is the old alias. The empty-name and null-document
        // checks happen in createForAliases.
        ReportCommand command = createForAliases(reportDocument, table.getAlias(), newAlias);
        if (logger57.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger57, logLevel, className13, command,
                    false, reportDocument, null);
        }
        return command;
    }

    public static ReportCommand createForAliases(ReportDocument reportDocument, String oldAlias, String newAlias)
            throws InvalidArgumentException {

        if (logger57.isEnabled(logLevel)) {
            Object[] logArgs = {"oldAlias=" + oldAlias, "newAlias=" + newAlias};
            CommandLogHelper.logCreateCommand(logger57, logLevel, className13, null, true, reportDocument, logArgs);
        }
        // All four conditions must hold. For example, oldAlias "Orders" with newAlias "" fails on
        // the length test and ends in the exception below.
        if (reportDocument != null && oldAlias != null && oldAlias.length() != 0 && newAlias != null
                && newAlias.length() != 0) {
            ChangeTableAliasCommand rv = new ChangeTableAliasCommand(reportDocument, oldAlias, newAlias);
            if (logger57.isEnabled(logLevel)) {
                CommandLogHelper.logCreateCommand(logger57, logLevel, className13, rv,
                        false, reportDocument, null);
            }
            return rv;
        } else {
            // Invalid input both raises the assertion and throws, so callers always get
            // InvalidArgumentException and never a null command.
            CrystalAssert.assertTrue(false);
            throw new InvalidArgumentException();
        }
    }

    private ChangeTableAliasCommand(ReportDocument reportDocument, String oldAlias, String newAlias) {

        super(reportDocument, className13);
        this.newAlias = newAlias;
        this.oldAlias = oldAlias;
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    protected void redo() throws CrystalException {
        if (logger57.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger57, logLevel, className13, this, true, this
                    .getReportDocument());
        }
        // The data interface is looked up from the current report definition on each call rather
        // than cached, so redo acts on whichever definition is current when it runs.
        this.getCurrentReportDefinition().getDataInterface().renameTable(this.oldAlias, this.newAlias);
        this.getReportDocument().setModifiedFlag(true);
        if (logger57.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger57, logLevel, className13, this, false, this
                    .getReportDocument());
        }
    }

    @Override
    protected void undo() throws CrystalException {
        if (logger57.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger57, logLevel, className13, this, true, this
                    .getReportDocument());
        }
        // The arguments are reversed from redo. This only restores the table if the data interface
        // still knows the table by newAlias.
        this.getCurrentReportDefinition().getDataInterface().renameTable(this.newAlias, this.oldAlias);
        // Undo also sets the flag to true rather than restoring its earlier value.
        this.getReportDocument().setModifiedFlag(true);
        if (logger57.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger57, logLevel, className13, this, false, this
                    .getReportDocument());
        }
    }
}
