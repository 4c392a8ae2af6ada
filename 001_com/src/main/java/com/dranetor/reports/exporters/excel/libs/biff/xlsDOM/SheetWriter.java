/*
 * Writes one worksheet substream in this order: a BOF, the sheet-level records, the INDEX, the
 * stored cell data, then the window, merge, hyperlink and drawing records, and a closing EOF. The
 * records after the BOF are first collected in a temporary buffer, because the INDEX comes before
 * them but its block offsets depend on their size. While they are produced, the writer field
 * points at that buffer, so the helper methods write to whichever stream the field holds. Every
 * step that reports false stops writeSheet.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordBase;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.records.BOF;
import com.dranetor.reports.exporters.excel.libs.biff.records.DEFAULTROWHEIGHT;
import com.dranetor.reports.exporters.excel.libs.biff.records.DEFCOLWIDTH;
import com.dranetor.reports.exporters.excel.libs.biff.records.GUTS;
import com.dranetor.reports.exporters.excel.libs.biff.records.WINDOW2;
import com.dranetor.reports.exporters.excel.libs.biff.records.WSBOOL;

import java.io.IOException;
import java.io.InputStream;

final class SheetWriter {
  private final ExcelWorksheet worksheet;

  /** Where the data is being written to. */
  private IEndianWriter writer;

  /** Source holding the content. */
  private final ExcelWorksheet.SheetAccess sheetAccess;

  SheetWriter(ExcelWorksheet worksheet,
      ExcelWorksheet.SheetAccess sheetAccess,
      IEndianWriter writer) {
    this.worksheet = worksheet;
    this.writer = writer;
    this.sheetAccess = sheetAccess;
  }

  boolean writeSheet() throws IOException {
    WorksheetStream worksheetStream = sheetAccess
        .getCellTable();
    final ExcelWorksheetProperties sp = worksheet.getProperties();
    // Stores where this sheet's BOF begins, before anything is written.
    sheetAccess.setStreamPosition(writer.getPosition());

    // write the fact BOF
    BOF bof = new BOF();
    bof.streamType = BIFFEnums.StreamType.WORKSHEET_TYPE;
    if (!bof.write(writer))
      return false;

    TempOutputStream tempOutputStream = new TempOutputStream();
    IEndianWriter temp = new EndianWriter(
        tempOutputStream);
    IEndianWriter realWriter = writer;
    // replace the writer
    writer = temp;
    boolean buffered = false;
    try {

    GUTS guts = new GUTS();
    // The record takes the deepest outline level plus one; a sheet whose deepest level is 2 stores
    // 3.
    guts.rowLevelMax = (short) (worksheet.getMaxOutlineLevel() + 1);

    if (!guts.write(writer))
      return false;

    DEFAULTROWHEIGHT rowHeight = new DEFAULTROWHEIGHT();
    rowHeight.height = sp.getDefaultRowHeight();
    rowHeight.options = 1;

    if (!rowHeight.write(writer))
      return false;

    WSBOOL ws = new WSBOOL();

    if (!ws.write(writer))
      return false;

    if (!writeSheetProperties())
      return false;

    DEFCOLWIDTH defcol = new DEFCOLWIDTH();
    // Adding 0.5 before the cast rounds to the nearest whole unit: 7.6 gives 8, 7.4 gives 7.
    defcol.width = (short) (sp.getDefaultWidthInches() + .5);

    if (!defcol.write(writer))
      return false;

    // columnInfo
    if (!sp.writeColumnInfo(writer))
      return false;

    if (!worksheetStream.writeDimensions(writer))
      return false;

      // Set only when every buffered record succeeded; an early false return or an exception
      // leaves it false, so the finally block restores the real writer and discards the buffer.
      buffered = true;
    } finally {
      if (!buffered) {
        writer = realWriter;
        temp.detach();
        tempOutputStream.close();
      }
    }

    // reset the writer
    writer = realWriter;

    // write the index
    if (!worksheetStream.writeIndex(
        writer,
        tempOutputStream.size()))
      return false;

    // The buffered bytes follow the INDEX, which was given their size so its block offsets account
    // for them.
    InputStream is = tempOutputStream
        .getInputStream();
    DataPump.pump(
        DataPump.createSource(is),
        new DataPump.Sink() {
          public void write(byte[] b, int len)
              throws IOException {
            writer.writeBytes(b, 0, len);
          }
        });
    is.close();

    temp.detach();
    tempOutputStream.close();

    // copy the fact
    if (!worksheetStream.copyDataTo(writer))
      return false;

    // worksheetInfo
    if (!writeWindowInfo())
      return false;

    if (!worksheetStream.writeMergeCells(writer))
      return false;

    if (!worksheetStream.writeHyperlinks(writer))
      return false;

    // Drawing records are written only when the sheet has a drawing.
    if (null != sheetAccess.getDrawing())
      sheetAccess.getDrawing().writeRecords(writer);

    // that's all
    if (!BIFFRecordBase.writeRecord(writer,
        BIFFRecordType.EOF,
        null, 0, 0))
      return false;

    return true;
  }

  /**
   * Runs after the real writer is restored, so WINDOW2 goes straight to the output stream.
   */
  private boolean writeWindowInfo() throws IOException {
    final ExcelWorksheetProperties sp = worksheet.getProperties();
    WINDOW2 win = new WINDOW2();
    // options
    win.options = 0x0634;

    if (sp.isPrintGridlines()) {
      win.options |= 0x0002;
    }

    if (sp.isAutoFitColumns()) {
      win.options |= 0x0080;
    }
    if (!win.write(writer))
      return false;

    return true;
  }

  /**
   * Called while the buffer is the writer, so row breaks, margins and setup are written in that
   * order into the buffered part.
   */
  private boolean writeSheetProperties()
      throws IOException {
    final ExcelWorksheetProperties sp = worksheet.getProperties();
    sp.writeRowBreaks(writer);

    if (!sp.getPageMargins().write(writer))
      return false;

    if (!sp.writeSetup(writer))
      return false;

    return true;
  }
}
