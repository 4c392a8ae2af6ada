package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.GridObject;

/** A cross tab field-based group.
 */
class CrossTabValueGroup extends ValueGridGroup {

  CrossTabValueGroup(int nest, int condition, CrystalValue v1, CrystalValue v2, CrystalValue v3) {
    super(nest,condition,v1,v2,v3);
  }

  /**
   * @return true, crosstab groups are always sorted
   */
  @Override
  public boolean isSorted()
  {
    // Always true, whatever condition the group was created with.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public GridGroup getGridGroup(GridObject gridObject)
  {
    // The grid group is the definition column at this group's level (as ValueGridRow does with rows);
    // getGroupIndex() is the column's slot in the value grid, not a definition column.
    return gridObject.getColumn(getOrder());
  }
}
