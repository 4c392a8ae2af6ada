/*
 * Writes a formatted cell model into Excel 97 worksheets. writeCells turns each model row into a
 * row format, cell fills and merged background cells, and passes text, field and graphic objects
 * to three object formatters that share this formatter and the job's locale. Rows are placed
 * relative to the base class's row offset. writeCells advances that offset by each model's row
 * count, and when the sheet already has row breaks it first moves past the rest of the 65536 rows.
 * writeOutput must come last: it applies printer page setup and margins to every worksheet,
 * re-anchors queued graphics when placement is not direct, and then lets the base class write the
 * stream.
 */
package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.formatter.cm.ExcelCMFieldObjectFormatter;
import com.dranetor.reports.exporters.excel.formatter.cm.ExcelCMGraphicsObjectFormatter;
import com.dranetor.reports.exporters.excel.formatter.cm.ExcelCMTextObjectFormatter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorkbook;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheet;
import com.dranetor.reports.exporters.excel.libs.escher.EscherDrawingBuilder;
import com.dranetor.reports.exporters.excel.libs.escher.ExcelShapeParameters;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellObject;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellRow;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMFieldObject;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGraphic;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextObject;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

public class Excel97ExportFormatter
  extends ExcelExportFormatterBase
{
  private final ExcelCMTextObjectFormatter textFormatter;
  private final ExcelCMFieldObjectFormatter fieldFormatter;
  private final ExcelCMGraphicsObjectFormatter graphicsFormatter;
  /**
   * Returned by getFlag for the base class; true until setFlag changes it.
   */
  private boolean flag = true;
  /**
   * Null until setPrinterInfo is called, and while null writeOutput applies no page setup.
   */
  private IFCMPrinterInfo printerInfo;
  /**
   * Passed as is to every worksheet in writeOutput, so it is null there unless setMargins was
   * called first.
   */
  private Margins margins;
  
  public Excel97ExportFormatter(IReportInfoForExportJob job, ILoggerService logger, Excel97ExportOptions options)
    throws IOException
  {
    super(job, options, logger);
    
    this.textFormatter = new ExcelCMTextObjectFormatter(this, logger, job.getLocale());
    this.fieldFormatter = new ExcelCMFieldObjectFormatter(this, logger, job.getLocale());
    // The graphics formatter also collects the shapes that repositionGraphics re-anchors in
    // writeOutput.
    this.graphicsFormatter = new ExcelCMGraphicsObjectFormatter(this, logger, job.getLocale());
  }
  
  @Override
  public Excel97ExportOptions getOptions()
  {
    // The cast holds because the only constructor hands an Excel97ExportOptions to the base class.
    return (Excel97ExportOptions)super.getOptions();
  }
  
  @Override
  public void writeOutput(OutputStream outputStream, boolean directPlacement)
    throws InternalFormatterException, IOException
  {
    // Page setup is applied only when printer info was set; paper size 0 in landscape leaves the
    // sheets' own setup unchanged.
    if (this.printerInfo != null)
    {
      boolean landscape = this.printerInfo.getPageOrientation() == PageOrientationType.landscape;
      int paperSize = this.printerInfo.getPaperSize();
      // Example: paper size 0 in portrait still gets a setup with paper code 0, and any non-zero
      // size is applied in either orientation.
      if ((paperSize != 0) || (!landscape)) {
        for (int i = 0; i < this.workbook.getWorksheetCount(); i++)
        {
          ExcelWorksheet worksheet = this.workbook.getWorksheet(i);
          // The paper size int is narrowed to short, and the scale is fixed at 100.
          worksheet.setPageSetup((short)paperSize, (short)100, landscape, (short)600, (short)600);
        }
      }
    }
    // Margins go to every worksheet whether or not printer info was set.
    for (int i = 0; i < this.workbook.getWorksheetCount(); i++)
    {
      ExcelWorksheet worksheet = this.workbook.getWorksheet(i);
      worksheet.setMargins(this.margins);
    }
    // Bottom anchors depend on row heights, so queued graphics are re-anchored here, after all
    // rows were written, and only when placement is not direct.
    if (!directPlacement) {
      repositionGraphics();
    }
    super.writeOutput(outputStream, directPlacement);
  }
  
  public void writeCells(ICMCellModel model, boolean directPlacement)
    throws IOException
  {
    // Excel 97 worksheets hold at most 65536 rows
    if (getWorksheet().getProperties().hasRowBreaks()) {
      // Example: with the model starting at absolute row 1000, the offset moves by 64536, up to
      // the 65536 limit.
      advanceRows(65536 - getAbsoluteRow(0));
    }
    // Rows are indexed from 0 within the model, and writeRow turns them into worksheet rows
    // through getAbsoluteRow.
    int rowCount = model.getRows().size();
    hasRoomForRows(rowCount);
    for (int i = 0; i < rowCount; i++)
    {
      ICMCellRow row = (ICMCellRow)model.getRows().get(i);
      
      writeRow(row, i, directPlacement);
    }
    // The offset moves only after all rows are written, so every getAbsoluteRow call for this
    // model uses the same base.
    advanceRows(rowCount);
    if (getOptions().getSeparateSheets()) {
      // After advanceRows, getRowOffset() - 1 is the last row this model wrote, so the break falls
      // right after it.
      getWorksheet().getProperties().addRowBreak(getRowOffset() - 1);
    }
  }
  
  private void writeRow(ICMCellRow row, int rowIndex, boolean directPlacement)
  {
    BIFFCellFormat format = new BIFFCellFormat();
    Color rowColour = row.getBackColour();
    // A white row is treated as unfilled, so a white colour and a missing colour give the same row
    // format.
    if ((rowColour == null) || (rowColour.getRGB() == Color.WHITE.getRGB()))
    {
      format.pattern = BIFFEnums.FillPattern.NO_FILL;
    }
    else
    {
      format.patternBackgroundColor = Color.WHITE;
      format.patternColor = row.getBackColour();
      format.pattern = BIFFEnums.FillPattern.PLAIN;
    }
    getWorksheet().setRowFormat(getAbsoluteRow(rowIndex), format);
    int cellCount = row.getCells().size();
    for (int j = 0; j < cellCount; j++)
    {
      ICMCellObject cell = (ICMCellObject)row.getCells().get(j);
      // Only cells starting in this row and fitting in the 256 columns of Excel 97
      if ((cell.getStartingRowIndex() != rowIndex) || (cell.getStartingColumnIndex() >= 256) || (cell.getStartingColumnIndex() + cell.getColumnSpan() > 256)) {
        continue;
      }
      if (cell.getCellType() == CMCellTypeEnum.EmptyPageCell)
      {
        Color cellColour = cell.getBackgroundColour();
        // An empty cell needs its own fill only when it has a colour and the row has none or a
        // different one; a cell matching the row colour is already covered by setRowFormat.
        if (((cellColour != null) && (rowColour == null)) || ((cellColour != null) && (rowColour != null) && (rowColour.getRGB() != cellColour.getRGB()))) {
          writeBackgroundCell(cell);
        }
      }
      else if (cell.getCellType() == CMCellTypeEnum.VirtualPageCell)
      {
        // A virtual page cell without a colour writes nothing.
        if (cell.getBackgroundColour() != null) {
          writeVirtualPageCell(cell);
        }
      }
      else {
        writeCellObject(cell, directPlacement);
      }
    }
    int height = row.getHeight();
    if (cellCount != 0) {
      // Rows that hold cells grow by one eighth, truncated: 40 px becomes 45, and 30 px becomes 33
      // because 3.75 truncates to 3.
      height += (int)(height * 0.125D);
    }
    // The adjusted pixel height goes through pixelsToTwips with 96 as the resolution, and the
    // result is the height passed to setRowHidden.
    int rowHeight = pixelsToTwips(height, 96);
    getWorksheet().setRowHidden(getAbsoluteRow(rowIndex), rowHeight);
  }
  
  private void writeCellObject(ICMCellObject cell, boolean directPlacement)
  {
    try
    {
      // Only text, field and graphic objects are written; a cell of any other type falls through
      // and is ignored.
      if ((cell instanceof ICMTextObject)) {
        this.textFormatter.formatTextObject((ICMTextObject)cell);
      } else if ((cell instanceof ICMFieldObject)) {
        this.fieldFormatter.formatFieldObject((ICMFieldObject)cell);
      } else if ((cell instanceof ICMGraphic))
      {
        ICMGraphic graphic = (ICMGraphic)cell;
        this.graphicsFormatter.formatGraphic(graphic, directPlacement);
      }
    }
    catch (WorksheetLocationNotEmptyException e)
    {
      // With assertions off, an occupied location is dropped silently and the rest of the row goes
      // on.
      assert false;
    }
  }
  
  private void writeBackgroundCell(ICMCellObject cell)
  {
    BIFFCellFormat format = new BIFFCellFormat();
    format.patternColor = cell.getBackgroundColour();
    format.pattern = BIFFEnums.FillPattern.PLAIN;
    int firstRow = getAbsoluteRow(cell.getStartingRowIndex());
    int firstColumn = cell.getStartingColumnIndex();
    int columnSpan = cell.getColumnSpan();
    int rowSpan = cell.getRowSpan();
    try
    {
      ExcelWorksheet worksheet = getWorksheet();
      // The fill goes on the top-left cell only, and merging then makes it cover the span.
      // Example: row 10, column 2, row span 3 and column span 2 merge rows 10 to 12 and columns 2
      // to 3.
      worksheet.createCell(firstRow, firstColumn, ExcelCell.CellType.BlankCell, null, format);
      // A cell spanning one row and one column is left unmerged.
      if ((columnSpan > 1) || (rowSpan > 1)) {
        worksheet.mergeCells(firstRow, firstColumn, firstRow + rowSpan - 1, firstColumn + columnSpan - 1);
      }
    }
    catch (WorksheetLocationNotEmptyException e)
    {
      assert false;
    }
  }
  
  private void writeVirtualPageCell(ICMCellObject cell)
  {
    BIFFCellFormat format = new BIFFCellFormat();
    format.patternColor = cell.getBackgroundColour();
    format.pattern = BIFFEnums.FillPattern.PLAIN;
    int firstRow = getAbsoluteRow(cell.getStartingRowIndex());
    int firstColumn = cell.getStartingColumnIndex();
    int columnSpan = cell.getColumnSpan();
    int rowSpan = cell.getRowSpan();
    // Unlike writeBackgroundCell, every location in the span gets its own filled blank and nothing
    // is merged, so a 2-row, 3-column cell creates 6 cells. An occupied location skips only that
    // one cell.
    for (int n = firstRow; n < firstRow + rowSpan; n++) {
      for (int i1 = firstColumn; i1 < firstColumn + columnSpan; i1++) {
        try
        {
          getWorksheet().createCell(n, i1, ExcelCell.CellType.BlankCell, null, format);
        }
        catch (WorksheetLocationNotEmptyException e)
        {
          assert false;
        }
      }
    }
  }
  
  /**
   * Sets the bottom anchor of each shape the graphics formatter queued, from the shape's height
   * and the final row heights of the sheet that holds it.
   */
  private void repositionGraphics()
  {
    for (ExcelCMGraphicsObjectFormatter.RepositionObjectInfo info : this.graphicsFormatter.getRepositionObjects())
    {
      ExcelShapeParameters parameters = info.getShapeParameters();
      TwipSize size = info.getSize();
      ExcelWorksheet worksheet = getWorksheet();
      // The current worksheet is used only to reach the workbook; the search below picks the
      // sheet.
      ExcelWorkbook workbook = worksheet.getWorkbook();
      // Find the worksheet whose drawing holds the shape
      for (int i = 0; i < workbook.getWorksheetCount(); i++)
      {
        // If no drawing holds the shape, the loop ends with the last worksheet selected.
        worksheet = workbook.getWorksheet(i);
        if (((EscherDrawingBuilder)worksheet.getDrawing()).getShape(info.getShapeId()) != null) {
          break;
        }
      }
      // With a height of 0 the loop below does not run, and the anchor lands on the top row with
      // offset 0.
      int coveredHeight = 0;
      int row = parameters.top;
      int offset = 0;
      int bottomRow = parameters.right;
      // Adds whole row heights, starting at the top row, until they reach the shape height; row
      // ends one past the last row added. Example: top 5, rows of 300 and height 750 add rows 5, 6
      // and 7 for 900, so row ends at 8.
      while (coveredHeight < size.cy) {
        coveredHeight += worksheet.getRowHeightOrDefault(row++);
      }
      // An exact fit ends on a row boundary: a height of 600 with rows of 300 covers rows 5 and 6,
      // leaves row at 7 and needs no offset.
      if (size.cy == coveredHeight)
      {
        offset = 0;
      }
      else
      {
        // Offset into the last row, in 1/256ths of its height
        int lastRowHeight = worksheet.getRowHeightOrDefault(row - 1);
        // Continuing the 750 example: 255.0 / 300 * (750 - 600) = 127.5, truncated to 127.
        offset = (int)(255.0F / lastRowHeight * (size.cy - (coveredHeight - lastRowHeight)));
      }
      if (size.cy == coveredHeight) {
        // An exact fit anchors at offset 0 of the next row, which is 7 in the 600 example.
        bottomRow = row;
      } else {
        // Otherwise the bottom row is the last row covered.
        bottomRow = row - 1;
      }
      
      parameters.bottomAnchor = ((short)offset);
      // The bottom row is stored in parameters.right, and then the anchor is updated on the sheet
      // that holds the shape.
      parameters.right = bottomRow;
      worksheet.getDrawing().updateClientAnchor(info.getShapeId(), parameters);
    }
  }
  
  @Override
  boolean supportsCellFormatting()
  {
    return true;
  }
  
  @Override
  boolean supportsTextObjects()
  {
    return true;
  }
  
  @Override
  boolean supportsFieldObjects()
  {
    return true;
  }
  
  @Override
  boolean supportsGraphics()
  {
    return true;
  }
  
  @Override
  boolean isDataOnly()
  {
    return false;
  }
  
  @Override
  boolean isCellsOnly()
  {
    // Read from the options on each call, so changes made to the options after construction take
    // effect.
    return getOptions().getCellsOnly();
  }
  
  @Override
  boolean usesSimpleLayout()
  {
    return false;
  }
  
  @Override
  boolean getFlag()
  {
    return this.flag;
  }
  
  @Override
  boolean supportsMergedCells()
  {
    return true;
  }
  
  @Override
  boolean supportsBackgroundColours()
  {
    return true;
  }
  
  @Override
  boolean supportsRowHeights()
  {
    return true;
  }
  
  @Override
  boolean usesPageAreaPerReport()
  {
    // Only oncePerReport gives true; onEachPage and none give false.
    return getOptions().getPageAreaExportType() == PageAreaExportType.oncePerReport;
  }
  
  @Override
  boolean isFitPage()
  {
    // write gives every sheet a scale of 100, so nothing is fitted to the page
    return false;
  }
  
  @Override
  boolean isSplitBorders()
  {
    // The right and bottom edges of objects bound columns and rows too, so each object ends on a
    // cell boundary.
    return true;
  }
  
  @Override
  boolean shouldMergeNarrowColumns()
  {
    return true;
  }
  
  @Override
  boolean isRowHeightAdjusted()
  {
    // Follows supportsRowHeights, which is always true here.
    return supportsRowHeights();
  }
  
  @Override
  boolean isAutoFit()
  {
    // writeRow sets every row height itself
    return false;
  }
  
  @Override
  boolean isSingleSheet()
  {
    // The opposite of the separate-sheets option, which writeCells also uses to add a row break
    // after each model.
    return !getOptions().getSeparateSheets();
  }
  
  @Override
  boolean isPaperSizeAware()
  {
    // Column widths come from the object grid, not from the paper
    return false;
  }
  
  @Override
  boolean isPageAreaEnabled()
  {
    // Both onEachPage and oncePerReport enable page areas.
    return getOptions().getPageAreaExportType() != PageAreaExportType.none;
  }
  
  @Override
  boolean isWidthRounded()
  {
    // Widths are rounded to whole pixels at 96 dpi, as the exporter does with the constant width
    return true;
  }
  
  @Override
  boolean isShowGridlines()
  {
    return getOptions().isShowGridLines();
  }
  
  public void setFlag(boolean flag)
  {
    this.flag = flag;
  }
  
  public void setPrinterInfo(IFCMPrinterInfo printerInfo)
  {
    this.printerInfo = printerInfo;
  }
  
  public void setMargins(Margins margins)
  {
    this.margins = margins;
  }
  
  public enum PageAreaExportType
  {
    /**
     * none disables page areas, oncePerReport also turns on usesPageAreaPerReport, and onEachPage
     * only enables them.
     */
    onEachPage,  oncePerReport,  none
  }
}
