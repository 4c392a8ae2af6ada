/*
 * An area object that records a grid's row and column counts, taken from a text block's line count
 * and spacing, and passes their product to its superclass. Hit testing goes through the superclass
 * but hides hits that land on the grid itself. Cutting it with createChild is not supported.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.TextBlock;

import java.util.List;

public class GridContainer extends AreaObject
{
  private int rows = 1;
  private int columns = 1;

  GridContainer(FormatState2 state, TextBlock block) {
    super(state, 
      null, 
      0, 
      block.getSpacing() * block.getLineCount());
    setColumns(block.getSpacing());
    setRows(block.getLineCount());
  }

  public int getColumns() {
    return this.columns;
  }
  public int getRows() {
    return this.rows;
  }
  void setColumns(int columns) {
    this.columns = columns; } 
  void setRows(int rows) {
    this.rows = rows;
  }

  protected HitObject findFragment(ScreenPoint point, List result) {
    HitObject result2 = super.findFragment(point, result);
    // A hit on the grid itself returns null, so only its contents can be hit.
    if ((result2 != null) && (equals(result2.target))) {
      return null;
    }
    return result2;
  }

  public FormatState2 createChild(int cutPosition) throws FormatterException
  {
    // Creating a cut piece of a grid is unsupported; the method asserts and returns null.
    CrystalAssert.ASSERT(false);
    return null;
  }
}
