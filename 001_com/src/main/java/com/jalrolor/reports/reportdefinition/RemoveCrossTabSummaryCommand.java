/*
 * Deletes one summary from a cross-tab and keeps the grid usable when none remain. create checks
 * the arguments and runs validate, which adds a summary index check to the base checks, before
 * returning the command. applyChange removes the summary and, if the count drops to zero, adds a
 * placeholder formula summary and refreshes the row and column indices. It always lays the grid
 * out again at the end.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class RemoveCrossTabSummaryCommand extends ChangeGridObjectCommand {
  private int summaryIndex;

  public static AggregatableChangeObjectCommand create(
    CrossTabObject corssTabObjectCopy,
    int summaryIndex,
    boolean groupMerge)
    throws CrystalException
  {
    if (summaryIndex < 0 || corssTabObjectCopy == null) {
      throw new InvalidArgumentException();
    }

    ChangeGridObjectCommand rv =
      new RemoveCrossTabSummaryCommand(corssTabObjectCopy, summaryIndex, groupMerge);
    rv.validate();
    return rv;
  }

  private RemoveCrossTabSummaryCommand(
    CrossTabObject crossTabObjectCopy,
    int summaryIndex,
    boolean groupMerge)
  {
    super(
      crossTabObjectCopy.getDocument(),
      "RemoveCrossTabSummaryCommand",
      crossTabObjectCopy,
      groupMerge);
    this.summaryIndex = summaryIndex;
  }

  @Override
  public void validate() throws InvalidArgumentException {
    super.validate();
    ChangeGridObjectCommand.Validator.validateSummaryIndex((CrossTabObject) getReportObject(), summaryIndex);
  }

  @Override
  public void applyChange() {
    CrossTabObject targetObject = (CrossTabObject) getReportObject();
    SummaryFieldDefinitionBase summary = (SummaryFieldDefinitionBase) targetObject.getSummaryField(summaryIndex);
    // The summary at summaryIndex is expected to be the field at the same index in the top-left
    // cell, so the summary list and that cell's field objects must share one order.
    CrystalAssert.assertTrue(targetObject.getGridDefinition().getCell(0, 0).getFieldObject(summaryIndex).getFieldDefinition() == summary);
    targetObject.removeSummary(summaryIndex);

    // once the last summary is gone, a placeholder summary takes its place
    if (targetObject.getSummaryFieldCount() == 0) {
      // The placeholder is a reserved formula labelled with the GRIDPLACEHOLDERLABEL string for
      // the report's locale, added with the placeHolder operation.
      targetObject.addSummary(
        getReportDocument()
          .getReportDefinition()
          .getFieldManager()
          .createFormulaField(ReportDefinitionResources.loadString(getCurrentReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"), FormulaFieldDefinitionBase.FormulaType.reservedFormula),
        SummaryOperation.placeHolder,
        null,
        0);
      // The indices are refreshed only after the placeholder is added, and only when a grid
      // definition exists.
      if (targetObject.getGridDefinition() != null) {
        targetObject.getGridDefinition().updateRowIndices();
        targetObject.getGridDefinition().updateColumnIndices();
      }
    }
    targetObject.layoutGrid();
  }
}
