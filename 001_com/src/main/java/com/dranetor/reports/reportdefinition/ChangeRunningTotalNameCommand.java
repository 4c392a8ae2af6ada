/*
 * Renames a running total field by filling in the two hooks of RenameFieldCommand: findField
 * searches only running total fields, and renameField hands the rename to the report definition.
 * create logs the request and builds the command with the "RunningTotal" label. It runs validate,
 * which can throw ReportModificationException, then logs the built command.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeRunningTotalNameCommand extends RenameFieldCommand {
    private static String commandName = "ChangeRunningTotalNameCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Returns the concrete command type, so callers get ChangeRunningTotalNameCommand directly.
     */
    public static ChangeRunningTotalNameCommand create(ReportDocument reportDocument, String oldName, String newName) throws ReportModificationException {
        if (logger.isEnabled(logLevel)) {
            Object[] logContent = {"oldName=" + oldName, "newName=" + newName};
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, logContent);
        }
        ChangeRunningTotalNameCommand command = new ChangeRunningTotalNameCommand(reportDocument, oldName, newName);
        // A failing validate throws out of create, so no unvalidated command is returned.
        command.validate();
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }
        return command;
    }

    private ChangeRunningTotalNameCommand(ReportDocument reportDocument, String oldName, String newName) {
        super("RunningTotal", reportDocument, oldName, newName);
    }

    @Override // com.dranetor.reports.reportdefinition.RenameFieldCommand
    final FieldDefinition findField(String name) {
        // The lookup covers running total fields only; names of other kinds of fields are not
        // found.
        return getReportDefinition().getFieldManager().findRunningTotalField(name);
    }

    @Override // com.dranetor.reports.reportdefinition.RenameFieldCommand
    final void renameField(FieldDefinition field, String newName) {
        // The cast requires a running total field, which is the kind findField returns.
        getReportDefinition().renameRunningTotalField((RunningTotalFieldDefinition) field, newName);
    }
}
