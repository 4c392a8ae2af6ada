/*
 * Updates a report object's repository name and its DateTimeValue together as one undoable
 * command. The constructor reads the object's current values into oldUri and oldUpdateTs, so undo
 * restores what the object held when the command was created, not when it was performed. create
 * logs, asserts non-null arguments, calls validateTargetExists and logs the built command before
 * returning it. perform and undo write the two values straight onto the target with the same pair
 * of setters.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.value.DateTimeValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeObjectRepositoryPropertyCommand extends ChangeObjectCommand
{
   private static String commandName = "ChangeObjectRepositoryPropertyCommand";
   private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

   /**
    * Each value is kept as an old/new pair: the new ones come from create, the old ones from the
    * target in the constructor.
    */
   private String oldUri;
   private String newUri;
   private DateTimeValue oldUpdateTs;
   private DateTimeValue newUpdateTs;

   public static Command create(ReportDocument reportDocument, ReportObject reportObject, String newUri, DateTimeValue newUpdateTs)
   {
      if (logger.isEnabled(logLevel)) {
         Object[] logContent = new Object[] { "reportObject=" + reportObject, "newURI=" + newUri, "newUpdateTS=" + newUpdateTs };

         CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, logContent);
      }

      // newUpdateTs is not asserted; a null timestamp is passed unchanged to setDateTimeValue in
      // perform.
      assert reportDocument != null && reportObject != null && newUri != null;

      ChangeObjectCommand command = new ChangeObjectRepositoryPropertyCommand(reportDocument, reportObject, newUri, newUpdateTs);
      command.validateTargetExists();

      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
      }

      return command;
   }

   private ChangeObjectRepositoryPropertyCommand(ReportDocument reportDocument, ReportObject reportObject, String newUri, DateTimeValue newUpdateTS)
   {
      super(reportDocument, commandName, reportObject);
      this.newUri = newUri;
      this.newUpdateTs = newUpdateTS;
      // Read before any change, so these are the values undo will put back.
      this.oldUri = reportObject.getRepositoryObjectName();
      this.oldUpdateTs = reportObject.getDateTimeValue();
   }

   @Override
   protected void perform()
   {
      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, this.getDocument());
      }

      ReportObject ro = getTargetObject();
      // The name is written before the timestamp, both here and in undo.
      ro.setRepositoryObjectName(this.newUri);
      ro.setDateTimeValue(this.newUpdateTs);

      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, this.getDocument());
      }
   }

   @Override
   public boolean isUndoable()
   {
      return true;
   }

   @Override
   protected void undo()
   {
      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, this.getDocument());
      }

      ReportObject ro = getTargetObject();
      // Restores the values captured in the constructor with no further check of the target's
      // state.
      ro.setRepositoryObjectName(this.oldUri);
      ro.setDateTimeValue(this.oldUpdateTs);

      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, this.getDocument());
      }
   }
}
