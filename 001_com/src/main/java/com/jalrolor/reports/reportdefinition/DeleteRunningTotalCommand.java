/*
 * Deletes a running total field from a report as an undoable command. create checks its arguments,
 * builds the command around the running-total field ID and validates it, so a bad request fails
 * before any command is returned. perform and undo let the DeleteFieldCommand base do the work.
 * They then notify document listeners with the matching change type and set the modified flag.
 * Each phase is bracketed by entry and exit logging when the shared log level is enabled.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteRunningTotalCommand extends DeleteFieldCommand {
   private static String commandName = "DeleteRunningTotalCommand";
   private static Logger log;

   /**
    * The request is logged before the arguments are checked, so a null document or name is still
    * logged and then raises InvalidArgumentException.
    */
   public static Command create(ReportDocument reportDocument, String runningTotalFieldName) throws InvalidArgumentException {
      if (log.isEnabled(logLevel)) {
         Object[] contextData = new Object[]{"runningTotalFieldName=" + runningTotalFieldName};
         CommandLogHelper.logCreateCommand(log, logLevel, commandName, 
            null, true, reportDocument, contextData);
      }

      if (reportDocument != null && runningTotalFieldName != null) {
         DeleteFieldCommand deleteFieldCmd = new DeleteRunningTotalCommand(reportDocument, runningTotalFieldName);
         // Validation runs at creation, so the caller gets the exception instead of a command that
         // fails later.
         deleteFieldCmd.validate();
         if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, 
               deleteFieldCmd, false, reportDocument, null);
         }

         return deleteFieldCmd;
      } else {
         throw new InvalidArgumentException();
      }
   }

   private DeleteRunningTotalCommand(ReportDocument document, String runningTotalFieldName) {
      super(document, commandName);
      this.fieldId = RunningTotalFieldID.of(runningTotalFieldName);
   }

   @Override
   protected void perform() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, 
            this, true, this.getReportDocument());
      }

      super.perform();
      // Listeners hear of the deletion only after the base perform has returned without throwing.
      this.getReportDocument().notifyAllListeners(ChangeType.RUNNING_TOTAL_DELETED, null);
      this.getReportDocument().setModifiedFlag(true);
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, 
            this, false, this.getReportDocument());
      }

   }

   @Override
   protected void undo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, this, true, this.getReportDocument());
      }

      super.undo();
      // Undo restores the field, so listeners get the added change type, the reverse of the one
      // perform sends.
      this.getReportDocument().notifyAllListeners(ChangeType.RUNNING_TOTAL_ADDED, null);
      this.getReportDocument().setModifiedFlag(true);
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, this, false, this.getReportDocument());
      }

   }

   static {
      // Runs after commandName's initializer in textual order, so the logger name ends with the
      // command name.
      log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
