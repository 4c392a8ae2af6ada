/*
 * Renames an SQL expression field of a report through the inherited rename-field command. create
 * logs the request, builds the command, runs validate, and returns the command only if validate
 * does not throw ReportModificationException. The two overrides make the field lookup and the
 * rename act on SQL expression fields only.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeSQLExpressionNameCommand extends RenameFieldCommand
{

    private static String commandName = "ChangeSQLExpressionNameCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    public static ChangeSQLExpressionNameCommand create(ReportDocument doc, String oldName, String newName)
        throws ReportModificationException
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] p = {"oldName=" + oldName, "newName=" + newName};
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, doc, p);
        }
        ChangeSQLExpressionNameCommand cmd = new ChangeSQLExpressionNameCommand(doc, oldName, newName);
        cmd.validate();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, cmd, false, doc, null);
        }
        return cmd;
    }

    private ChangeSQLExpressionNameCommand(ReportDocument doc, String oldName, String newName)
    {
        super("SQLExpression", doc, oldName, newName);
    }

    /**
     * @return The field found
     */
    @Override
    final FieldDefinition findField(String fieldName)
    {
        // The lookup goes through the field manager's SQL-expression-specific search, so a name
        // that belongs to another kind of field is not found here.
        return getDefinitionModel().getFieldManager().getSQLExpressionFieldByName(fieldName);
    }

    @Override
    final void renameField(FieldDefinition field, String fieldName)
    {
        // The cast assumes field is an SQLExpressionFieldDefinition, as one found by findField is;
        // any other FieldDefinition would throw ClassCastException.
        getDefinitionModel().renameSqlExpression((SQLExpressionFieldDefinition) field, fieldName);
    }
}
