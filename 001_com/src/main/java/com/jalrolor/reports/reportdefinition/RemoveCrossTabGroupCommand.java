/*
 * Deletes one row or column group from a cross-tab's grid definition. create rejects a null
 * cross-tab or a negative index, builds the command and validates it at once, so an out-of-range
 * index fails before any command is returned. applyChange later uses onRows to choose between the
 * row and column lists and removes the group at groupIndex.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class RemoveCrossTabGroupCommand extends ChangeGridObjectCommand {
  private boolean onRows;
  private int groupIndex;

  public static AggregatableChangeObjectCommand create(
    CrossTabObject corssTabObjectCopy,
    int groupIndex,
    boolean onRows,
    boolean groupMerge)
    throws CrystalException
  {
    if (corssTabObjectCopy == null || groupIndex < 0) {
      throw new InvalidArgumentException();
    }

    ChangeGridObjectCommand rv =
      new RemoveCrossTabGroupCommand(corssTabObjectCopy, groupIndex, onRows, groupMerge);
    rv.validate();
    return rv;
  }

  private RemoveCrossTabGroupCommand(
    CrossTabObject crossTabObjectCopy,
    int groupIndex,
    boolean onRows,
    boolean groupMerge)
  {
    super(
      crossTabObjectCopy.getDocument(),
      "RemoveCrossTabGroupCommand",
      crossTabObjectCopy,
      groupMerge);
    this.onRows = onRows;
    this.groupIndex = groupIndex;
  }

  /**
   * Runs the base checks first, then checks groupIndex against the rows or the columns, as onRows
   * selects.
   */
  @Override
  public void validate() throws InvalidArgumentException {
    super.validate();
    ChangeGridObjectCommand.Validator.validateGroupIndex((CrossTabObject) getReportObject(), groupIndex, onRows);
  }

  @Override
  protected void applyChange() {
    CrossTabDefinition def = ((CrossTabObject) getReportObject()).getGridDefinition();
    // The same index names a row when onRows is true and a column otherwise, and the removal call
    // below repeats that choice.
    GridGroup group = onRows ? (GridGroup) def.getRow(groupIndex) : (GridGroup) def.getColumn(groupIndex);

    if (onRows) {
      def.removeRow((GridRow) group);
    } else {
      def.removeColumn((GridColumn) group);
    }
  }
}
