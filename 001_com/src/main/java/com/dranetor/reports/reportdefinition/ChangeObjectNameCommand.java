/*
 * Renames one report object as an undoable command. The static create factory logs the request,
 * asserts its arguments and checks the name's syntax. It then builds the command, which captures
 * the object's current name as oldName, and runs validateTargetExists before returning it. perform
 * and undo both go through the report definition's renameObject, perform with newName and undo
 * with oldName. Each turns a false result into a GeneralException that carries the description and
 * both names. Each logging call is guarded by the inherited logLevel, so log text is built only
 * when that level is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeObjectNameCommand extends ChangeObjectCommand
{
   /**
    * Used both as the suffix of the logger's category and as the name handed to the super
    * constructor, so the log category and the command share one string.
    */
   private static String commandName = "ChangeObjectNameCommand";
   private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   protected String newName;
   protected String oldName;

   public static Command create(ReportDocument reportDocument, ReportObject reportObj, String newName)
   {
      if (logger.isEnabled(logLevel)) {
         Object[] logContent = new Object[] { "reportObject=" + reportObj, "newName=" + newName };
         CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, logContent);
      }

      // Both checks test the same nulls; the Java assert runs only when the JVM has assertions
      // enabled.
      CrystalAssert.ASSERT(reportDocument != null && reportObj != null && newName != null);
      assert reportDocument != null && reportObj != null && newName != null;

      // A syntactically bad name is rejected here with a message-less IllegalArgumentException,
      // before any command object exists.
      if (CDObjectWithName.isValidName(newName)) {
         ChangeObjectCommand command = new ChangeObjectNameCommand(reportDocument, reportObj, newName);
         // Throws if the target is gone, the name is invalid, or another object already holds the
         // name, so create hands back only a command that passed those checks.
         command.validateTargetExists();

         if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
         }

         return command;
      } else {
         throw new IllegalArgumentException();
      }
   }

   private ChangeObjectNameCommand(ReportDocument reportDocument, ReportObject reportObject, String newName)
   {
      super(reportDocument, commandName, reportObject);
      // The old name is read at construction, not at perform, and undo restores exactly this
      // value.
      this.oldName = reportObject.getName();
      this.newName = newName;
   }

   @Override
   protected void validateTargetExists()
   {
      super.validateTargetExists();

      if (!CDObjectWithName.isValidName(this.newName)) {
         throw new GeneralException("JRC00000965", "", ReportDefinitionResources.getFactory(), "ObjectNameIsInvalid");
      } else {
         // Another object may already use the new name
         Object temp = this.getDocument().getObjectByName(this.newName);
         // The identity test lets the lookup return the target itself, so renaming an object to
         // its current name passes and only a different object holding the name fails.
         if (temp != null && temp != getTargetObject()) {
            throw new GeneralException("JRC00000966", "", ReportDefinitionResources.getFactory(), "ObjectNameIsDuplicate", this.newName);
         }
      }
   }

   @Override
   protected void perform()
   {
      if (logger.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, this.getDocument());
      }

      ReportObject ro = getTargetObject();
      // renameObject reports failure as false; the exception then records the description, the
      // object's current name and the requested name.
      if (!this.getReportDefinition().renameObject(ro, this.newName)) {
         String[] sourceDetails = new String[] { super.getDescription(), ro.getName(), this.newName };
         throw new GeneralException("JRC00000967", "", ReportDefinitionResources.getFactory(), "ReportModificationError", sourceDetails);
      } else {
         if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, this.getDocument());
         }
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
      // Mirrors perform with oldName; the details record the name the object had when the restore
      // failed.
      if (!this.getReportDefinition().renameObject(ro, this.oldName)) {
         String[] sourceDetails = new String[] { super.getDescription(), ro.getName(), this.oldName };
         throw new GeneralException("JRC00000968", "", ReportDefinitionResources.getFactory(), "ReportModificationError", sourceDetails);
      } else {
         if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, this.getDocument());
         }
      }
   }
}
