/*
 * Deletes a subreport from a main report by wrapping a single ClearObjectCommand aimed at the
 * subreport object that the main report definition holds for the given subreport document. The
 * constructor builds that clear command at once and passes adjustObjectsAfter through. prepare,
 * perform, undo and redo each delegate to it between entry and exit logging, so the class keeps no
 * state of its own beyond it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteSubreportCommand extends ReportCommand {
   private static String commandName = "DeleteSubreportCommand";
   private static Logger log;
   /**
    * Built in the constructor and never reassigned; every phase forwards to it.
    */
   ClearObjectCommand clearCommand = null;

   public static Command create(ReportDocument doc, ReportDocument subreportDoc, boolean adjustObjectsAfter) throws InvalidArgumentException {
      if (log.isEnabled(logLevel)) {
         Object[] contextData = new Object[]{"subreportDoc=" + subreportDoc, "adjustObjectsAfter=" + adjustObjectsAfter};
         CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, doc, contextData);
      }

      // After the assertion the same test still decides, so a null document or subreport throws
      // InvalidArgumentException.
      CrystalAssert.assertTrue(doc != null && subreportDoc != null);
      if (doc != null && subreportDoc != null) {
         // No separate validate call is made here; the constructor's lookup of the subreport
         // object is the only work done at creation.
         DeleteSubreportCommand cmd = new DeleteSubreportCommand(doc, subreportDoc, adjustObjectsAfter);
         if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, 
               cmd, false, doc, null);
         }

         return cmd;
      } else {
         throw new InvalidArgumentException();
      }
   }

   private DeleteSubreportCommand(ReportDocument doc, ReportDocument subreportDoc, boolean adjustObjectsAfter) throws InvalidArgumentException {
      super(doc, commandName);
      ReportDefinition reportDef = this.getCurrentReportDefinition();
      CrystalAssert.assertTrue(reportDef != null);
      // getSubreportFor finds the subreport object in the main definition; the cast relies on
      // createCommandAdjusting returning a ClearObjectCommand.
      this.clearCommand = (ClearObjectCommand)ClearObjectCommand.createCommandAdjusting(doc, reportDef.getSubreportFor(subreportDoc), adjustObjectsAfter);
   }

   @Override
   protected void prepare() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(log, logLevel, commandName, 
            this, true, this.getReportDocument());
      }

      // prepare only forwards, so the clear command is prepared exactly when this command is.
      this.clearCommand.prepare();
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(log, logLevel, commandName, 
            this, false, this.getReportDocument());
      }

   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   @Override
   protected void perform() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, 
            this, true, this.getReportDocument());
      }

      this.clearCommand.perform();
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

      this.clearCommand.undo();
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, this, false, this.getReportDocument());
      }

   }

   @Override
   protected void redo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logRedo(log, logLevel, commandName, this, true, this.getReportDocument());
      }

      // Redo forwards to the clear's redo instead of running perform again.
      this.clearCommand.redo();
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logRedo(log, logLevel, commandName, this, false, this.getReportDocument());
      }

   }

   static {
      log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
