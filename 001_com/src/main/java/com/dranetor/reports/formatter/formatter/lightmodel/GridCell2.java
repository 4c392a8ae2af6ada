/*
 * Represents one cross-tab grid cell, placed at the cell's own position shifted by the location
 * passed in. That unshifted location is kept as offset and handed to each row and column object
 * built from the cell, and the background colour is chosen by comparing those two objects.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMCrossTabRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridCell;

import java.awt.Color;

class GridCell2
  extends ObjectContentsBase
  implements IFCMGridCell
{
  private final FormattedGridCell gridCell;
  private TwipPoint offset;
  
  public GridCell2(FormattedGridCell gridCellObject, TwipPoint location, ILoggerService logger)
  {
    super(gridCellObject.getFieldGrid(), new TwipPoint(gridCellObject.getPosition().x + location.x, gridCellObject.getPosition().y + location.y), logger);
    gridCell = gridCellObject;
    offset = location;
  }
  
  public IFCMCrossTabRowColumn getRow()
  {
    return new CrossTabRowColumn(gridCell.getColumn(), offset, logger);
  }
  
  public IFCMCrossTabRowColumn getColumn()
  {
    return new CrossTabRowColumn(gridCell.getRow(), offset, logger);
  }
  
  public int getRowN()
  {
    return gridCell.getColumnIndex();
  }
  
  public int getColumnN()
  {
    return gridCell.getRowIndex();
  }
  
  public int getCellID()
  {
    return gridCell.hashCode();
  }
  
  @Override
  public Color getBackgroundColour()
  {
    CrossTabRowColumn row = new CrossTabRowColumn(gridCell.getColumn(), offset, logger);
    CrossTabRowColumn col = new CrossTabRowColumn(gridCell.getRow(), offset, logger);
    // When the row side is a grand total, the column colour wins if the column is also a grand
    // total or the row has no colour, but only when the column colour exists; otherwise the row
    // colour is used.
    if (row.isGrandTotal()) {
      if (((col.isGrandTotal()) || (row.getBackgoundColour() == null)) && (col.getBackgoundColour() != null)) {
        return col.getBackgoundColour();
      }
      return row.getBackgoundColour();
    }
    

    // Outside a grand-total row the column colour takes precedence, falling back to the row
    // colour, which may itself be null.
    if (col.getBackgoundColour() != null) {
      return col.getBackgoundColour();
    }
    return row.getBackgoundColour();
  }
}
