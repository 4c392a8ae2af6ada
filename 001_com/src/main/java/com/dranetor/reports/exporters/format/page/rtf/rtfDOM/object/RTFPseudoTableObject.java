/*
 * Expands a grid object into separate page-level objects instead of writing an RTF table.
 * fromFCMObject walks the value-grid cells, then the labels, then the gridlines, and adds every
 * object it makes to the page. Cells and labels that have a background colour become box shapes,
 * and their child objects are converted through the page's factory. Each gridline becomes a line
 * shape set in front of the document text. The grid is kept as reportObject and applied as a
 * hyperlink to the boxes and to any child that has no hyperlink of its own.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.io.IOException;

class RTFPseudoTableObject
  extends RTFContainerObject
{
  /**
   * Set by fromFCMObject or applyHyperlink and cleared by reset. While it is non-null it is passed
   * on to every box and to children without their own hyperlink.
   */
  IFCMReportObject reportObject = null;
  
  public RTFPseudoTableObject(RTFPage parentPage)
  {
    super(parentPage);
  }
  
  @Override
  public void fromFCMObject(IFCMObjectInfo pseudoTable)
    throws IOException
  {
    IFCMGridObject gridObject = (IFCMGridObject)pseudoTable;
    
    // Stored before the loops so that the write helpers below can apply it.
    this.reportObject = gridObject;
    
    getLogger().logInfo("processing pseudo-table object");
    getLogger().logInfo("processing value grid");
    
    int cellCount = gridObject.getValueGridCellCount();
    IFCMGridCell cell = null;
    // Objects reach the page in this order: cells, then labels, then gridlines.
    for (int i = 0; i < cellCount; i++)
    {
      cell = gridObject.getNthValueGridCellByIndex(i);
      writeGridCell(cell);
    }
    getLogger().logInfo("processing grid labels");
    
    int labelCount = gridObject.getLabelCount();
    IFCMGridLabel label = null;
    for (int i = 0; i < labelCount; i++)
    {
      label = gridObject.getNthLabelByIndex(i);
      writeGridLabel(label);
    }
    getLogger().logInfo("processing gridlines");
    
    int gridlineCount = gridObject.getGridLineCount();
    IFCMGridLine line = null;
    for (int i = 0; i < gridlineCount; i++)
    {
      line = gridObject.getNthGridLineByIndex(i);
      writeGridLine(line);
    }
  }
  
  @Override
  public void applyHyperlink(IFCMReportObject reportObject) { this.reportObject = reportObject; }
  
  /**
   * Left empty, so report-object settings are not applied to the pseudo-table itself.
   */
  @Override
  public void applyReportObject(IFCMReportObject reportObject) {}
  
  /**
   * True whenever a report object is held, including the grid stored by fromFCMObject.
   */
  @Override
  public boolean isHyperlinkApplied() { return this.reportObject != null; }
  
  /**
   * Writes nothing, because all output comes from the objects added to the page.
   */
  public void writeTo(IRTFWriter rtfAPI) {}
  
  @Override
  public void reset()
  {
    this.reportObject = null;
  }
  
  protected void writeGridCell(IFCMGridCell cell)
    throws IOException
  {
    // A cell with no background gets no box, but its contents are still written.
    if (cell.getBackgroundColour() != null)
    {
      RTFBoxShapeObject box = getPage().createBoxObject();
      box.fromFCMObject(cell);
      if (null != this.reportObject) {
        box.applyHyperlink(this.reportObject);
      }
      getPage().addObject(box);
    }
    writeContents((IFCMObjectContents)cell);
  }
  
  protected void writeGridLabel(IFCMGridLabel label)
    throws IOException
  {
    if (label.getBackgroundColour() != null)
    {
      RTFBoxShapeObject box = getPage().createBoxObject();
      box.fromFCMObject(label);
      if (null != this.reportObject) {
        box.applyHyperlink(this.reportObject);
      }
      getPage().addObject(box);
    }
    writeContents((IFCMObjectContents)label);
  }
  
  protected void writeGridLine(IFCMGridLine line)
    throws IOException
  {
    RTFLineObject lineObj = getPage().createLineObject();
    lineObj.fromGridLine(line);
    // "0" places the line in front of the document text rather than behind it.
    lineObj.setProperty(RTFShapeObject.RTFShapeProperty.fBehindDocument, "0");
    getPage().addObject(lineObj);
  }
  
  protected boolean writeContents(IFCMObjectContents objectContents)
    throws IOException
  {
    RTFObject subObject = null;
    for (IFCMObjectInfo reportObject : objectContents.getChildObjects())
    {
      subObject = getPage().createRTFObjectForFCMObject(reportObject);
      subObject.fromFCMObject(reportObject);
      // A child that already has its own hyperlink keeps it.
      if ((null != this.reportObject) && (!subObject.isHyperlinkApplied())) {
        subObject.applyHyperlink(this.reportObject);
      }
      getPage().addObject(subObject);
    }
    // Always returns true. Any failure surfaces as an IOException instead.
    return true;
  }
}
