/*
 * Base for commands that change an existing field definition. execute finds the field named by
 * dataField, which must be set first, and refuses missing or locked fields. It then snapshots the
 * field once for undo and announces the change to the field and its manager.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public abstract class ModifyFieldCommand extends ReportCommand3 {
   protected Expression dataField;
   private UndoState undoState = null;

   protected ModifyFieldCommand(ReportDocument document, String name) {
      super(document, name);
   }

   public void execute() throws CrystalException {
      com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver fieldManager = this.getDocument();
      CrystalAssert.check(fieldManager != null);
      FieldDefinition2 field = fieldManager.findField(this.dataField);
      // A missing field and a locked field both raise ReportModificationError2, with the command
      // name as the only argument.
      if (field == null) {
         String[] args = new String[]{this.getCommandName()};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      } else {
         com.jalrolor.reports.reportdefinition.ReportDefinition reportPart = this.getReportDefinition();
         CrystalAssert.check(reportPart != null);
         if (reportPart.isFieldLocked(field)) {
            String[] args = new String[]{this.getCommandName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         } else {
            // The snapshot is taken only on the first execute, so a repeated execute keeps the
            // state from before the first change.
            if (this.undoState == null) {
               this.undoState = UndoState.create(this.getCommandName(), this.getDocument());
               this.undoState.save(field);
            }

            field.fireChange(ObjectKey.FIELD_MODIFIED);
            fieldManager.notifyFieldChanged(field);
         }
      }
   }

   public void undo() throws CrystalException {
      // Needs a prior successful execute, because undoState is created there; the section passed
      // to restore is null.
      this.undoState.restore((com.jalrolor.reports.reportdefinition.Section)null);
   }

   public void release() {
      this.dataField = null;
      // Also needs undoState to have been created by execute.
      this.undoState.dispose();
      this.undoState = null;
      super.release();
   }

   public boolean canUndo() {
      return true;
   }

   protected com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver getDocument() {
      com.jalrolor.reports.reportdefinition.ReportDefinition reportPart = this.getReportDefinition();
      CrystalAssert.check(reportPart != null);
      return (com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)reportPart.getFieldManager();
   }
}
