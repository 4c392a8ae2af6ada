/*
 * Sets the report kind as an undoable command. create refuses documents whose current kind is
 * mailingLabel. setup saves the current kind, perform writes the new one and undo writes the saved
 * one back.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.enums.ReportKind;

public class ChangeReportKindCommand extends ReportCommand
{
   private ReportKind oldKind;
   private ReportKind newKind;


   private ChangeReportKindCommand(ReportDocument reportDocument, ReportKind kind)
   {
     super(reportDocument, "ChangeReportKindCommand");
     this.newKind = kind;
   }

   public static ReportCommand create(ReportDocument reportDocument, ReportKind kind)
   {
     assert reportDocument != null && kind != null;

     // A mailing label report cannot be turned into another kind
     if (reportDocument.getReportKind() == ReportKind.mailingLabel) {
        throw new GeneralException("JRC00000985", "", ReportDefinitionResources.getFactory(), "InvalidTypeChange");
     }
     ChangeReportKindCommand command = new ChangeReportKindCommand(reportDocument, kind);
     return command;
   }

   @Override
   public boolean isUndoable()
   {
     return true;
   }

   @Override
   protected void setup()
   {
     // Taken at setup, so undo restores the kind that was current then, not at create.
     this.oldKind = this.getReportDefinition().getReportKind();
   }

   @Override
   protected void perform()
   {
     this.getReportDefinition().setReportKind(this.newKind);
   }

   @Override
   protected void undo()
   {
     this.getReportDefinition().setReportKind(this.oldKind);
   }
}
