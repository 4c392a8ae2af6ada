package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordBase;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.records.BOF;
import com.dranetor.reports.exporters.excel.libs.biff.records.BOUNDSHEET;
import com.dranetor.reports.exporters.excel.libs.biff.records.WINDOW1;

import java.io.IOException;
import java.util.Arrays;

/**
 * Export logic for a workbook. 
 * Use {@link #writeWorkbook} to write a workbook object to a stream.
 */
final class WorkbookWriter {
    

    /** Workbook containing the tables being saved.    */
    private final ExcelWorkbook workbook;
    
    /** Stream the records are written to.
     */
    private final IEndianWriter writer;
    
    // Stream information.
    
    /** The writer handle for the workbook. */
    private final ExcelWorkbook.TableAccess workbookContext;
    
    /** Offset where the records in the stream table should be written. */
    private long boundsheetOffset;

    /** Create the writer context for a workbook.
     * 
     * @param workbook the workbook to write out.
     * @param context interface for accessing the internal structure of the workbook.
     * @param outputStream where the records should be written to.  
     */
    WorkbookWriter(ExcelWorkbook workbook, ExcelWorkbook.TableAccess context, IEndianWriter outputStream) {
        this.workbook = workbook;
        this.writer = outputStream;
        this.workbookContext = context;
    }

    /**
     * Save the workbook stream.
     * 
     * @return if the workbook was saved correctly.
     *
     * @throws IOException if an error occurs while writing the stream.
     */
    boolean writeWorkbook() throws IOException {
        // Write out the workbook global substream.
        if (!writeGlobals()) {
            // The globals substream must be written first, because it reserves the space that the
            // boundsheets overwrite later.
            return false;
        }

        // Write out the worksheets.
        if (!writeWorksheets()) {
            // The sheets must be written before the boundsheets are rewritten, because writing a
            // sheet is what records its stream position.
            return false;
        }
        
        // Write out the boundsheets.
        return rewriteBoundsheets();
    }

    /**
     * Write out the worksheets in the workbook.
     *
     * @return whether all the sheets were written.
     *
     * @throws IOException if there is an error writing the worksheets.
     */
    private boolean writeWorksheets() throws IOException {
        final int numWorksheets = workbook.getWorksheetCount();
        for (int i = 0; i < numWorksheets; ++i) {
            // Write out the sheet.
            if (!workbook.getWorksheet(i).writeSheet(writer)) {
                return false;
            }
        }
        
        return true;
    }

    /** Write the globals substream records for the workbook.
     *
     * @return whether the records were written.
     * @throws IOException if an error is encountered writing the records.
     */
    private boolean writeGlobals() throws IOException {
        // Prepare a empty data block for padding.
        byte []b11 = new byte[2];
        // A new byte array is already zero-filled; this fill keeps the two-byte payload shared by
        // the dummy records explicitly zero.
        Arrays.fill(b11, (byte)0);
        
        BOF bof;
        
        // Add the BOF record at the beginning of the substream.
        bof = new BOF();
        bof.streamType = BIFFEnums.StreamType.WORKBOOK_GLOBALS_TYPE;
        if (!bof.write(writer)) {
            return false;
        }
        
        // Add a dummy record for the DSF substream.
        if (!BIFFRecordBase.writeRecord(writer, BIFFRecordType.DSF, b11, 0, 2)) {
            return false;
        }
        
        final WINDOW1 window1 = new WINDOW1();
        window1.width = (short) Twip.InchesToTwipsInt(10.0);
        window1.height = (short) Twip.InchesToTwipsInt(6.0);
        // The option flags and tab ratio are fixed values written unchanged into WINDOW1.
        window1.options = (short) 0x0038;
        window1.tabBarWidth = (short) 500;
        
        if (!window1.write(writer)) {
            return false;
        }
        
        // Add a few dummy records.
        if (!BIFFRecordBase.writeRecord(writer, BIFFRecordType.HIDEOBJ, b11, 0, 2)) {
            return false;
        }
        if (!BIFFRecordBase.writeRecord(writer, BIFFRecordType.REFRESHALL, b11, 0, 2)) {
            return false;
        }

        // Add the font table.
        if (!workbookContext.getFontTable().writeFonts(writer)) {
            return false;
        }
        
        // Add the number format table.
        if (!workbookContext.getFormatStringTable().writeRecords(writer)) {
            return false;
        }

        // Add the cell property access table (the XF table).
        if (!workbookContext.getCellPropertyTable().writeXfs(writer)) {
            return false;
        }
        
        // Add the style info table (the style table).
        if (!workbookContext.getStyleTable().writeRecords(writer)) {
            return false;
        }
        
        // Add the current color table.
        if (!workbookContext.getColorTable().writeRecord(writer)) {
            return false;
        }
        
        // Add the boundsheet records.
        if (!writeBoundsheetPlaceholder()) {
            return false;
        }

        // Add any drawing Escher objects that should be in the workbook global stream.
        workbookContext.getEscherDocument().write(writer);

        // Add the current string table.
        if (!workbookContext.getStringTable().write(writer)) {
            return false;
        }

        // Add a end of file record.
        if (!BIFFRecordBase.writeRecord(writer, BIFFRecordType.EOF, null, 0, 0)) {
            return false;
        }
        
        return true;
    }
    
    /** Write the boundsheet records for the first time and remember where they start.
     * 
     * @throws IOException if an error occurs writing the records.
     */
    private boolean writeBoundsheetPlaceholder() throws IOException {
        // If there are no worksheets to set in the workbook, no action is needed.
        if (workbook.getWorksheetCount() == 0) {
            return true;
        }
        
        // Put down preliminary references; they are rewritten at the end of the write
        // operation.
        boundsheetOffset = writer.getPosition();
        
        // The first pass writes the stream positions as -1, because no sheet has been written yet.
        return writeBoundsheetRecords();
    }
    
    /** Go to the location where the sheet records should be output and write the boundsheets through the stream.
     * 
     * @throws IOException if an error occurs writing the records.
     */
    private boolean rewriteBoundsheets() throws IOException {
        // The writer is left at this position afterwards, so nothing may be appended after the
        // rewrite.
        writer.seek(boundsheetOffset);

        return writeBoundsheetRecords();
    }

    /** Write the data for the boundsheet records.
     */
    private boolean writeBoundsheetRecords() throws IOException {
        // Write out the boundsheet records, in order.
        final int numWorksheets = workbook.getWorksheetCount();
        // One record is reused for every sheet; only the name and position change between writes.
        BOUNDSHEET sheetRec = new BOUNDSHEET();
        sheetRec.sheetType = BIFFEnums.SheetType.Worksheet;
        sheetRec.hiddenState = 0;    // Visible.
        for (int i = 0; i < numWorksheets; ++ i) {
            // Get the information from the spreadsheet.
            ExcelWorksheet sheet = workbook.getWorksheet(i);
            sheetRec.setSheetName(sheet.getProperties().getSheetName());
            // The long position is cast to int, the size that BOUNDSHEET stores.
            sheetRec.streamPosition = (int)sheet.getStreamPosition();
            
            // Write out the record.
            if (!sheetRec.write(writer)) {
                return false;
            }
        }
        
        return true;
    }
}
