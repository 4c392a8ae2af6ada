package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import java.io.InputStream;

/**
 * Removes a row or column group from a crosstab.
 */
public class RemoveCrossTabGroupAction extends SerializedObjectCommand {

  /**
   * Undoable command that removes a row or column group from a crosstab grid.
   */
  public boolean isUndoable() {
    return true;
  }

  /**
   * set up to remove a group from the crosstab.
   * 
   * @param cto
   *            - the crosstab that contains the group
   * @param group
   *            - the index (row or col) to remove
   */
  public static CommandResult create(CrossTabObject cto, int group, boolean isRow) {

    if (cto == null || group < 0) {
      return null;
    }
    if (!isRow) {
      // if the col, then verify a valid col number
      if (group >= cto.getColumnNumber()) {
        return null;
      }
    } else if (group >= cto.getRowNumber()) {
      return null;
    }

    return new RemoveCrossTabGroupAction(cto, group, isRow);
  }

  private boolean isNewGroup;

  private short flags;

  private InputStream stream = null;

  /** the row or col to remove */
  private int index;

  private RemoveCrossTabGroupAction(CrossTabObject cto, int index, boolean isRow) {

    super(cto.getReportDocument(), "RemoveCrossTabGroup", cto);
    this.isNewGroup = isRow;
    this.index = index;
  }

  public void prepareModification() {
    CrossTabObject ctgo = (CrossTabObject) this.getOwner2();

    CrossTabGrid g = ctgo.getCrossTabModel();

    ReportObject ro = null;

    // The group is looked up first. Each remove call then takes its own type: a composite object
    // for one branch, a ReportArea for the other.
    if (isNewGroup) {
      ro = g.getColumnGroup(this.index);
    } else {
      ro = g.getRowGroup(this.index);
    }

    if (isNewGroup) {
      g.removeColumnGroup((CompositeReportObject) ro);
    } else {
      g.removeRowGroup((ReportArea) ro);
    }

  }

}
