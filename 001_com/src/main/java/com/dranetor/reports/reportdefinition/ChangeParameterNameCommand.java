/*
 * Renames a parameter field by filling in the two hooks of RenameFieldCommand: findField searches
 * only the parameter fields, and renameField hands the rename to the report definition's parameter
 * rename. create logs the request and builds the command with the "Parameter" label and both
 * names. It then runs validate, which can throw ReportModificationException, before returning the
 * command.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeParameterNameCommand extends RenameFieldCommand
{
   private static String commandName = "ChangeParameterNameCommand";
   private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   protected String newName;
   protected String oldName;

   public static Command create(ReportDocument reportDocument, String oldName, String newName) throws ReportModificationException
   {
       if (logger.isEnabled(logLevel))
       {
           Object[] logContent = { "oldName=" + oldName, "newName=" + newName };
           CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, logContent);
       }
       // validate is called on the constructed command, so a failing rename throws from create and
       // no command is returned.
       ChangeParameterNameCommand command = new ChangeParameterNameCommand(reportDocument, oldName, newName);
       command.validate();
       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
       }
       return command;
   }

  
   private ChangeParameterNameCommand(ReportDocument reportDocument, String oldName, String newName)
   {
       super("Parameter", reportDocument, oldName, newName);
   }

  
   @Override
   final FieldDefinition findField(String name)
   {
       // The lookup covers parameter fields only, so a name held by another kind of field is not
       // found here.
       return getReportDefinition().getFieldManager().findParameterField(name);
   }

  
   @Override
   final void renameField(FieldDefinition field, String newName)
   {
       // The cast requires a parameter field, which is the kind findField returns.
       getReportDefinition().renameParameterField((ParameterFieldDefinition)field, newName);
   }
}
