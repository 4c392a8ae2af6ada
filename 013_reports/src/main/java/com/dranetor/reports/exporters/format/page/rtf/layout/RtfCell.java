package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;

import java.io.IOException;

/**
 * One cell of a table row. It writes the cell's border and width properties, then the cell's
 * content. A cell with no object info is written as an empty table paragraph.
 */
final class RtfCell
{
  /**
   * The row or column which owns this cell.
   */
  private final RtfTableRow owner;

  private IFCMObjectInfo objectInfo;

  /** column index of this cell in the page geometry */
  private final int cellIndex;

  /**
   * <p>A cell could exist with a null {@link #objectInfo}.  Initially it
   * should be installed so that we know what the column index of this
   * cell.  In the case of an empty cell, it would be written to the RTF
   * stream that way.</p>
   *
   * @param column The column index of the cell.  This can be used to
   * look up the cell right in our geometry.
   */
  protected RtfCell(RtfTableRow owner,int column)
  {
    this.owner     = owner;
    cellIndex = column;
  }
  void setObjectInfo(IFCMObjectInfo fcmSource)
  {
    this.objectInfo = fcmSource;
  }

  /**
   * Always returns true.
   */
  protected boolean writeCellProperties(RtfWriter2 out) throws IOException
  {
    out.writeInteger("\\clvertalt ");  //  text top aligned
    out.writeInteger("\\clbrdrt\\brdrs\\brdrw10 ");  //top single border, 10 twips width
    out.writeInteger("\\clbrdrl\\brdrs\\brdrw10 ");  //left single border, 10 twips width
    out.writeInteger("\\clbrdrr\\brdrs\\brdrw10 ");  //right single border, 10 twips width
    out.writeInteger("\\clbrdrb\\brdrs\\brdrw10 ");  //bottom single border, 10 twips width
    out.writeInteger("\\cltxlrtb"); //sets the text direction left-to-right, top-to-bottom
    out.writeInteger("\\clftsWidth3\\clwWidth" + owner.getPage().getColumnWidth(cellIndex));
    // The right boundary is placed 5 twips inside the geometry's right edge. For example, a cell
    // right edge of 2880 gives \cellx2875.
    out.writeInteger("\\cellx"+ (owner.getPage().getCellRight(cellIndex) - 5));
    return true;
  }

  protected void writeCellContent(RtfWriter2 out)
      throws IOException, ReportException
  {
    // Both paths end with \cell, so every column gets exactly one cell mark, even when empty.
    if (null != objectInfo)
    {
      RtfObjectBase objectBase = owner.getPage().getObjectRegistry().findObject(objectInfo);
      if (null != objectBase)
      {
        // Only text objects are expected in a cell. Any other type trips the assertion but is
        // still laid out and written.
        if (objectBase instanceof RtfTextObject)
        {
          ((RtfTextObject) objectBase).setInTable(true);
        }
        else
        {
          Assertions.check(false);
        }

        objectBase.layout (objectInfo);
        objectBase.writeTo (out);
      }
    }
    else
    {
      out.writeInteger("\\pard\\intbl");
    }

    out.writeInteger("\\cell");
  }
}
