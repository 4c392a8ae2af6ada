/*
 * Removes one parameter link between a main report and a subreport. When the link's parameter was
 * created for the link, it also deletes that parameter and strips the link from the subreport's
 * record or group selection formula. prepare decides which of these extra commands are needed.
 * perform runs the base link removal before deleting the parameter, undo reverses that order and
 * redo repeats it. release frees the parameter command before the base.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.formulas.FormulaInfo;

public class DeleteSubreportLinkCommand extends SubreportLinkCommand {
   /**
    * Set by prepare only when the linked parameter was created for the link; otherwise it stays
    * null and every phase skips it.
    */
   private DeleteParameterCommand deleteParameterCommand = null;

   public static Command create(ReportDocument document, String linkName, ReportDocument subreportDocument) throws InvalidArgumentException {
      if (document != null && linkName != null && subreportDocument != null) {
         DeleteSubreportLinkCommand result = new DeleteSubreportLinkCommand(document, linkName, subreportDocument);
         result.validate();
         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   private DeleteSubreportLinkCommand(ReportDocument document, String linkName, ReportDocument subreportDocument) {
      // Only the link name and the subreport document are passed; the two other arguments are null
      // for a deletion.
      super(document, "DeleteSubreportLinkCommand", linkName, null, null, subreportDocument);
   }

   @Override
   protected void release() {
      if (this.deleteParameterCommand != null) {
         this.deleteParameterCommand.release();
         this.deleteParameterCommand = null;
      }

      super.release();
   }

   private ChangeFormulaTextCommand createFormulaChangeCommand(FieldDefinition removedLinkField) throws InvalidArgumentException {
      ReportDefinition reportDef = this.subreportDocument.getReportDefinition();
      CrystalAssert.assertTrue(reportDef != null);
      // A link field evaluated in group picks the group selection formula; any other picks the
      // record selection formula.
      FormulaFieldDefinition linkFormula = removedLinkField.isEvaluatedInGroup() ? reportDef.getGroupSelectionFormula() : reportDef.getRecordSelectionFormula();
      String formulaText = this.formulaTextWithoutLink(linkFormula, removedLinkField);
      // Returning null when the text is unchanged means no formula command is queued.
      if (formulaText.equals(linkFormula.getFormulaText())) {
         return null;
      } else {
         // The new text is applied with FormulaInfo.Syntax.crystalSyntax and the formula's
         // existing null treatment.
         return (ChangeFormulaTextCommand)ChangeFormulaTextCommand.createForFormula(this.subreportDocument, linkFormula, formulaText, FormulaInfo.Syntax.crystalSyntax, linkFormula.getNullTreatment());
      }
   }

   @Override
   public void validate() throws InvalidArgumentException {
      super.validate();
      SubreportLinkCommand.Validator.validateLinkExists(this.subreportDocument.getReportDefinition(), this.getSubreportObject().getParameterLinks(), this.parameterName);
      // The parameter command exists only after prepare, so before that only the link checks run.
      if (this.deleteParameterCommand != null) {
         this.deleteParameterCommand.validate();
      }

   }

   @Override
   protected void prepare() throws CrystalException {
      this.validate();
      ParameterFieldDefinition linkParameter = this.getLinkParameter();
      if (linkParameter.isCreatedForLink()) {
         this.deleteParameterCommand = (DeleteParameterCommand)DeleteParameterCommand.ValidatingParameterCommand.create(this.subreportDocument, this.parameterName);
         // The linked field is found through the link list entry at the parameter's position.
         FieldDefinition removedLinkField = this.getSubreportObject().getParameterLinks().findItem(linkParameter.getPosition()).getLinkedField();
         if (removedLinkField != null) {
            this.formulaTextCommand = this.createFormulaChangeCommand(removedLinkField);
         }
      }

      // formulaTextCommand is set before the base prepare runs.
      super.prepare();
   }

   @Override
   protected void perform() throws CrystalException {
      this.validate();
      super.perform();
      if (this.deleteParameterCommand != null) {
         // The parameter is prepared and deleted only after the base perform, which runs with the
         // parameter still present.
         this.deleteParameterCommand.prepare();
         this.deleteParameterCommand.perform();
      }

   }

   @Override
   protected void undo() throws CrystalException {
      if (this.deleteParameterCommand != null) {
         this.deleteParameterCommand.undo();
      }

      super.undo();
   }

   @Override
   protected void redo() throws CrystalException {
      super.redo();
      if (this.deleteParameterCommand != null) {
         this.deleteParameterCommand.redo();
      }

   }
}
