/*
 * Builds a command that removes one row or column group from a cross-tab's grid definition. The
 * factory rejects a null target or a negative index and validates the index against the target.
 * applyGridChange later removes the chosen group.
 */
package com.dranetor.reports.reportdefinition;

public class RemoveCrossTabGroupCommand extends ChangeGridObjectCommand {
   private boolean isRow;
   private int groupIndex;

   public static AggregatableChangeObjectCommand create(CrossTabObject target, int groupIndex, boolean isRow, boolean postMessage) {
      if (target == null || groupIndex < 0) {
         throw new IllegalArgumentException();
      } else {
         ChangeGridObjectCommand cmd = new RemoveCrossTabGroupCommand(target, groupIndex, isRow, postMessage);
         // Running validation here makes an index past the existing groups fail at creation, not
         // when the command is applied.
         cmd.validate();
         return cmd;
      }
   }

   private RemoveCrossTabGroupCommand(CrossTabObject targetCrossTab, int groupIndex, boolean isRow, boolean postMessage) {
      super(targetCrossTab.getReportDocument(), "RemoveCrossTabGroupCommand", targetCrossTab, postMessage);
      this.isRow = isRow;
      this.groupIndex = groupIndex;
   }

   @Override
   void validate() {
      super.validate();
      Validator.validateGroupIndex((CrossTabObject)this.getTargetObject(), this.groupIndex, this.isRow);
   }

   @Override
   protected void applyGridChange() {
      CrossTabDefinition newCTDef = ((CrossTabObject)this.getTargetObject()).getGridDefinition();
      // isRow picks both the lookup list and the cast below, so the two always agree.
      GridGroup group = this.isRow ? newCTDef.getGroupRow(this.groupIndex) : newCTDef.getGroupColumn(this.groupIndex);
      if (this.isRow) {
         newCTDef.removeRow((GridRow)group);
      } else {
         newCTDef.removeColumn((GridColumn)group);
      }

   }
}
