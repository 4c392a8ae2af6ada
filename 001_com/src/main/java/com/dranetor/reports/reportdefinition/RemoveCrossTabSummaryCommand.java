/*
 * Builds a command that removes one summary field from a cross-tab by index. The factory checks
 * its arguments and validates the index at creation. applyGridChange removes the field from the
 * grid definition and adds a placeholder formula summary if none remain. It then updates the
 * cross-tab's layout.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class RemoveCrossTabSummaryCommand extends ChangeGridObjectCommand {
   private int summaryIndex;

   public static AggregatableChangeObjectCommand create(CrossTabObject targetObject, int summaryIndex, boolean notify) {
      // A negative index or a null target is rejected with IllegalArgumentException before any
      // command is built.
      if (summaryIndex >= 0 && targetObject != null) {
         ChangeGridObjectCommand cmd = new RemoveCrossTabSummaryCommand(targetObject, summaryIndex, notify);
         cmd.validate();
         return cmd;
      } else {
         throw new IllegalArgumentException();
      }
   }

   private RemoveCrossTabSummaryCommand(CrossTabObject targetCrossTab, int summaryIndex, boolean postMessage) {
      super(targetCrossTab.getReportDocument(), "RemoveCrossTabSummaryCommand", targetCrossTab, postMessage);
      this.summaryIndex = summaryIndex;
   }

   @Override
   void validate() {
      super.validate();
      Validator.validateSummaryIndex((CrossTabObject)this.getTargetObject(), this.summaryIndex);
   }

   @Override
   public void applyGridChange() {
      CrossTabObject ctObj = (CrossTabObject)this.getTargetObject();
      SummaryFieldDefinitionBase removedSummabBase = (SummaryFieldDefinitionBase)ctObj.getSummaryField(this.summaryIndex);
      // Cell 0's field object at this index is expected to hold the very same summary definition,
      // so removing that grid field removes this summary.
      CrystalAssert.ASSERT(ctObj.getGridDefinition().getCell(0).getFieldObject(this.summaryIndex).getFieldDefinition() == removedSummabBase);
      ctObj.getGridDefinition().removeFieldAt(this.summaryIndex);
      if (ctObj.getSummaryCount() == 0) {
         // a cross-tab keeps at least one summary, so add a placeholder
         ctObj.addSummary(this.getDocument().getDefinition().getFieldManager()
               .createFormulaField(ReportDefinitionResources.loadString(this.getReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"), FormulaType.gridPlaceholderFormula),
               SummaryOperation.PLACE_HOLDER, null, 0);
         // The grid is refreshed after the placeholder is added, but only when the cross-tab has a
         // grid definition.
         if (ctObj.getGridDefinition() != null) {
            ctObj.getGridDefinition().refresh();
         }
      }

      ctObj.updateLayout();
   }
}
