/*
 * Writes one RTF table cell for a row. writeCellDefinition emits the border, width and right-edge
 * words from the owning table's column widths. writeCellContent builds an RTF object for the
 * cell's content, marks it as in a table, writes it and ends it with \cell. An empty cell gets
 * only an in-table paragraph reset.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;

import java.io.IOException;

final class RTFTableCell
{
  private final RTFTableRow table;
  private IFCMObjectInfo objectInfo;
  private final int columnIndex;
  
  protected RTFTableCell(RTFTableRow parent, int columnIndex)
  {
    table = parent;
    this.columnIndex = columnIndex;
  }

  void setObjectInfo(IFCMObjectInfo obj)
  {
    objectInfo = obj;
  }

  protected boolean writeCellDefinition(IRTFWriter rtfWriter)
  throws IOException
  {
    rtfWriter.writeControlWord("\\clvertalt ");
    rtfWriter.writeControlWord("\\clbrdrt\\brdrs\\brdrw10 ");
    rtfWriter.writeControlWord("\\clbrdrl\\brdrs\\brdrw10 ");
    rtfWriter.writeControlWord("\\clbrdrr\\brdrs\\brdrw10 ");
    rtfWriter.writeControlWord("\\clbrdrb\\brdrs\\brdrw10 ");
    rtfWriter.writeControlWord("\\cltxlrtb");

    rtfWriter.writeControlWord("\\clftsWidth3\\clwWidth" + table.getTable().getColumnWidth(columnIndex));
    
    // \cellx takes the cell's right edge from the cumulative column width minus 5. For example, a
    // cumulative width of 2000 gives \cellx1995.
    rtfWriter.writeControlWord("\\cellx" + (table.getTable().getCumulativeColumnWidth(columnIndex) - 5));
    
    return true;
  }
  
  protected void writeCellContent(IRTFWriter rtfWriter)
  throws IOException
  {
    // Write the cell's contents
    if (null != objectInfo)
    {
      RTFObject drawingObj = table.getTable().getPage().createRTFObjectForFCMObject(objectInfo);
      if (null != drawingObj)
      {
        // An object that is not an RTFTextObjectBase trips the assert but is still written.
        if (drawingObj instanceof RTFTextObjectBase)
        {
          ((RTFTextObjectBase)drawingObj).setInTable(true);
        }
        else
        {
          CrystalAssert.ASSERT(false);
        }
        // The object is filled from the model first and then written, so its output reflects the
        // in-table setting.
        drawingObj.fromFCMObject(objectInfo);
        drawingObj.writeTo(rtfWriter);
      }
    }
    else
    {
      // empty cell
      rtfWriter.writeControlWord("\\pard\\intbl");
    }
    rtfWriter.writeControlWord("\\cell");
  }
}
