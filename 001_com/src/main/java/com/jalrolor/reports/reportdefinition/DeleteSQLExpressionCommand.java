/*
 * Removes a named SQL expression field from the report definition, refusing when the field is
 * missing or still in use. create checks its arguments and calls verifyNotInUse, so a refusal
 * happens at creation. redo removes the expression and keeps the returned definition in field.
 * undo adds it back from that definition's name and SQL text and then clears field, so a second
 * undo without a redo in between throws.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteSQLExpressionCommand extends ReportCommand {
   private static String commandName = "DeleteSQLExpressionCommand";
   private static Logger log;
   private final String name;
   /**
    * Removed definition, set by redo and cleared by undo; null means there is nothing to restore.
    */
   private SQLExpressionFieldDefinition field;

   public static DeleteSQLExpressionCommand create(ReportDocument document, String name) throws InvalidArgumentException {
      if (log.isEnabled(logLevel)) {
         Object[] contextData = new Object[]{"name=" + name};
         CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, document, contextData);
      }

      if (document != null && name != null) {
         DeleteSQLExpressionCommand cmd = new DeleteSQLExpressionCommand(document, name);
         cmd.verifyNotInUse();
         if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, 
               cmd, false, document, null);
         }

         return cmd;
      } else {
         throw new InvalidArgumentException();
      }
   }

   private DeleteSQLExpressionCommand(ReportDocument doc, String name) {
      super(doc, commandName);
      this.name = name;
   }

   /**
    * Throws SQLExpressionDoesNotExist when no field has this name. Throws FieldIsInUseError when
    * any report object uses the field or the field manager lists it in its referenced set.
    */
   public void verifyNotInUse() throws InvalidArgumentException {
      ReportDefinition reportDef = this.getCurrentReportDefinition();
      FieldDefinitionArchiver fieldDefs = (FieldDefinitionArchiver)reportDef.getFieldManager();
      SQLExpressionFieldDefinition fieldToDelete = fieldDefs.findSQLExpressionField(this.name);
      if (fieldToDelete == null) {
         throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", this.name);
      } else {
         // findObjectsUsingFields takes a set, so the single field is wrapped in one.
         Set fieldDefsToDelete = new HashSet();
         fieldDefsToDelete.add(fieldToDelete);
         if (reportDef.findObjectsUsingFields(fieldDefsToDelete).size() > 0 || fieldDefs.isInReferencedSet(fieldToDelete)) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", fieldToDelete.getName());
         }
      }
   }

   @Override
   protected void redo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, this, true, this.getReportDocument());
      }

      this.field = this.getCurrentReportDefinition().removeSQLExpression(this.name);
      // verifyNotInUse found the field at creation, so the removal is expected to return it here.
      CrystalAssert.assertTrue(this.field != null);
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, this, false, this.getReportDocument());
      }

   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   @Override
   protected void undo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, this, true, this.getReportDocument());
      }

      if (this.field != null) {
         // Only the name and SQL text are carried back; the expression is rebuilt from them, not
         // reinserted as the removed object.
         this.getCurrentReportDefinition().addSqlExpression(this.name, this.field.getSqlText(), false);
         this.field = null;
         if (log.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(log, logLevel, commandName, 
               this, false, this.getReportDocument());
         }

      } else {
         // Reached when redo never stored a definition, or when undo has already run once since
         // the last redo.
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
      }
   }

   static {
      log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
