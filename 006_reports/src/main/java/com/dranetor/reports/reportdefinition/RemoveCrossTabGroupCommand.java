/*
 * Command that puts a crosstab group back from a stored field expression. create checks its inputs
 * and keeps the field's formula source. prepareModification turns that source back into a field,
 * inserts it at groupIndex, binds and registers the matching group section, then lays out the
 * cells and rebuilds composites.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;

public class RemoveCrossTabGroupCommand extends SerializedObjectCommand {

  private Expression group;

  private boolean isRowGroup;

  private int groupIndex;

  public boolean isUndoable() {
    return true;
  }

  public static CommandResult create(CrossTabObject cto, FieldDefinition2 fd, int index,
      boolean isRow) {
    // A null crosstab or field, or a negative index, yields null instead of a command; an index
    // past the grid's size is not checked here.
    if (cto == null || fd == null || index < 0) {
      return null;
    }
    return new RemoveCrossTabGroupCommand(cto, fd.getFormulaSource(), index, isRow);
  }

  private RemoveCrossTabGroupCommand(CrossTabObject ctgo, Expression group, int groupIndex,
      boolean isRowGroup) {
    super(ctgo.getReportDocument(), "RemoveCrossTabGroupCommand", ctgo);
    this.group = group;
    this.isRowGroup = isRowGroup;
    this.groupIndex = groupIndex;
  }

  public void prepareModification() {
    CrossTabObject ctgo = (CrossTabObject) this.getOwner2();
    CrossTabGrid g = ctgo.getCrossTabModel();

    // get rp for converting the field
    FormulaContext2 rp = this.getFormatContext().getDefinitionRoot();

    // When isRowGroup is true the column path runs (insertColumn, getColumnGroupSection); when it
    // is false the row path runs.
    if (isRowGroup) {
      // convert & insert
      g.insertColumn(rp.getFieldFor(this.group), groupIndex);

      Section2 cs = (Section2) ctgo.getColumnGroupSection(groupIndex);

      g.setGroupObject(groupIndex, (ReportObject) cs);
      g.registerSection(cs);

      // reset the insert position
      FieldInsertFactory fif = cs.getFieldInsertFactory();
      // Moves the section's field insertion point back to its initial position, so later inserts
      // start from there.
      fif.setPosition(fif.getInitialPosition());
    } else {
      g.insertRow(rp.getFieldFor(this.group), groupIndex);

      DetailSection2 cs = (DetailSection2) ctgo.getRowGroupSection(groupIndex);

      g.setGroupObject(groupIndex, (ReportObject) cs);
      g.registerSection(cs);

      // reset the insert position
      FieldInsertFactory fif = cs.getFieldInsertFactory();
      fif.setPosition(fif.getInitialPosition());
    }

    // layout
    ctgo.layoutCells();

    ctgo.rebuildComposites();
  }

}
