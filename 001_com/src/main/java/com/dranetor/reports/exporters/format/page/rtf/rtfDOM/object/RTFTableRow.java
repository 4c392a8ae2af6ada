/*
 * Represents one row of an RTF table owned by an RTFGridObject. It keeps its cells in index order
 * along with a row height in twips. writeTo writes the row properties: single 10-twip borders on
 * the outer and inner edges, a page-relative position at the table's left and top, and zero
 * padding. It then writes every cell definition, then every cell's contents, and ends with \row.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFWritableBase;

import java.io.IOException;
import java.util.ArrayList;

final class RTFTableRow
  extends RTFWritableBase
{
  private final int TABLE_GAP = 20;
  private final RTFGridObject table;
  private ArrayList<RTFTableCell> cells = new ArrayList();
  /**
   * The default is 720 twips, which is half an inch.
   */
  private int rowHeight = 720;
  
  protected RTFTableRow(RTFGridObject table)
  {
    this.table = table;
  }
  
  RTFGridObject getTable()
  {
    return this.table;
  }
  
  int getCellCount()
  {
    return this.cells.size();
  }
  
  void setRowHeight(int newHeight)
  {
    this.rowHeight = newHeight;
  }
  
  int getRowHeight()
  {
    return this.rowHeight;
  }
  
  RTFTableCell addCell()
  {
    // Each cell gets the list size before it is added as its index, so indices 0..n-1 match list
    // positions.
    RTFTableCell cell = new RTFTableCell(this, this.cells.size());
    this.cells.add(cell);
    
    return cell;
  }
  
  RTFTableCell getCell(int index)
  {
    return this.cells.get(index);
  }
  
  public void writeTo(IRTFWriter writer)
    throws IOException
  {
    writer.write("\\trowd\\ltrrow" + "\\trgaph10");
    
    // The minus sign makes the height exact. A height of 720 writes "\trrh-720".
    writer.write("\\trrh-" + this.rowHeight);
    
    writer.write("\\trbrdrt\\brdrs\\brdrw10 ");
    writer.write("\\trbrdrl\\brdrs\\brdrw10 ");
    writer.write("\\trbrdrb\\brdrs\\brdrw10 ");
    writer.write("\\trbrdrr\\brdrs\\brdrw10 ");
    writer.write("\\trbrdrh\\brdrs\\brdrw10 ");
    writer.write("\\trbrdrv\\brdrs\\brdrw10 ");
    
    // Horizontal and vertical positions are measured from the page, so tposx and tposy are the
    // table's page coordinates.
    writer.write("\\tphpg\\tpvpg");
    writer.write("\\tposx" + this.table.getLeft());
    writer.write("\\tposy" + this.table.getTop());
    writer.write("\\tdfrmtxtLeft0\\tdfrmtxtRight0");
    writer.write("\\trpaddfl3\\trpaddl0");
    writer.write("\\trpaddfr3\\trpaddr0");
    writer.write("\\trpaddft3\\trpaddt0");
    writer.write("\\trpaddfb3\\trpaddb0");
    
    int size = this.cells.size();
    // Cell definitions come before the cell contents in an RTF row
    for (int i = 0; i < size; i++) {
      this.cells.get(i).writeCellDefinition(writer);
    }
    for (int i = 0; i < size; i++) {
      this.cells.get(i).writeCellContent(writer);
    }
    writer.write("\\row");
  }
}
