/*
 * Writes a small workbook with ExcelWorkbook and reads it back with Apache POI to check sheet
 * name, cell values, bold font and number format. A second test fills a ROW record from a RowBlock
 * and checks how the row format is packed into the options word and the XF index.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelWorkbookTest
{
    @Test
    void cellsAreWrittenAsAWorkbookThatExcelReadersOpen() throws Exception
    {
        // The workbook is given a fresh temporary directory; finish is called in the finally block
        // so it runs even when an assertion fails.
        ExcelWorkbook workbook = new ExcelWorkbook(Files.createTempDirectory("xls").toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ExcelWorksheet sheet = workbook.addWorksheet("Data");
            BIFFCellFormat bold = new BIFFCellFormat();
            bold.bold = true;
            // The format index comes from the workbook's own format string table, so POI can map
            // it back to "0.000".
            bold.formatIndex = workbook.getFormatStringIndex("0.000");
            sheet.createCell(0, 0, ExcelCell.CellType.NumberCell, new ExcelCellValue(42.5), bold);
            // Row 1, column 2 holds a string label with no cell format.
            sheet.createCell(1, 2, ExcelCell.CellType.LabelCell, new ExcelCellValue(new BIFFString("hello")), null);
            assertTrue(workbook.writeTo(out));
        }
        finally
        {
            workbook.finish();
        }

        // POI parses the bytes independently, so a wrong record layout shows up here as a read
        // failure or a wrong value.
        HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, read.getNumberOfSheets());
        assertEquals("Data", read.getSheetName(0));
        HSSFSheet sheet = read.getSheetAt(0);
        assertEquals(42.5, sheet.getRow(0).getCell(0).getNumericCellValue());
        assertEquals("hello", sheet.getRow(1).getCell(2).getRichStringCellValue().getString());
        short fontIndex = sheet.getRow(0).getCell(0).getCellStyle().getFontIndex();
        // 700 is the bold weight that the bold flag must produce in the font record.
        assertEquals(700, read.getFontAt(fontIndex).getBoldweight());
        assertEquals("0.000", sheet.getRow(0).getCell(0).getCellStyle().getDataFormatString());
    }
    @Test
    void formattedRowWritesItsOptionsBeforeItsXfIndex() throws Exception
    {
        RowBlock row = new RowBlock(3);
        row.setFormatIndex((short) 0x1234);
        com.dranetor.reports.exporters.excel.libs.biff.records.ROW record = new com.dranetor.reports.exporters.excel.libs.biff.records.ROW();
        row.fillRecord(record);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(record.write(new com.dranetor.reports.common.io.EndianWriter(out)));
        byte[] b = out.toByteArray();
        // options word (offset 12): 0x100 always, 0x80 for a row format; XF index (offset 14): 12 bits
        assertEquals(0x180, (b[4 + 12] & 0xFF | (b[4 + 13] & 0xFF) << 8) & 0x1C0);
        // Only 12 bits of the XF index fit, so 0x1234 is written as 0x234.
        assertEquals(0x234, b[4 + 14] & 0xFF | (b[4 + 15] & 0xFF) << 8);
    }
}
