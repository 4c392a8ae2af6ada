package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.io.ByteArrayInputStream;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A report on a PostgreSQL table of sales in 3 regions (name, region, amount), grouped on the region with the
 * sum of the amounts, exported as data-only Excel with no options (the format file's defaults). */
class ExcelDataOnlyExportJobTest
{
    private static final String TABLE = "wlines_sales";

    @AfterEach
    void dropTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + TABLE);
    }

    /** A new report on the table of the given rows (name, region, amount): the name and the amount in the details,
     * grouped on the region with the sum of the amounts. */
    private static ReportClientDocument salesReport(String rows) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + TABLE,
                "CREATE TABLE " + TABLE + " (name varchar(10), region varchar(10), amount numeric(8,2))",
                "INSERT INTO " + TABLE + " " + rows);
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(TABLE);
        table.setAlias(TABLE);
        doc.getDatabaseController().addTable(table, null);
        ReportObjectController objects = doc.getReportDefController().getReportObjectController();
        objects.add("{" + TABLE + ".name}", "Name");
        objects.add("{" + TABLE + ".amount}", "Amount");
        DataDefController dataDef = doc.getDataDefController();
        dataDef.getGroupController().add(-1, "{" + TABLE + ".region}");
        SummaryField sum = new SummaryField();
        sum.setSummarizedField((IField) dataDef.findFieldByName("{" + TABLE + ".amount}"));
        sum.setOperation(SummaryOperation.sum);
        sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
        dataDef.getSummaryFieldController().add(-1, sum);
        return doc;
    }

    @Test
    void everyUsedColumnIsVisibleUnderItsHeading() throws Exception
    {
        ReportClientDocument doc = salesReport("SELECT 'n' || i, (ARRAY['East','North','West'])[i % 3 + 1], i"
                + " FROM generate_series(1, 60) i");
        try
        {
            byte[] xls = doc.getPrintOutputController().export(ReportExportFormat.recordToMSExcel).readAllBytes();
            HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
            // The page header's headings (before: page areas off by default) in the first row, above the first group.
            Row heading = sheet.getRow(sheet.getFirstRowNum());
            assertEquals("Name Amount", heading.getCell(0) + " " + heading.getCell(1));
            assertEquals("East", sheet.getRow(heading.getRowNum() + 1).getCell(0).toString());
            Row first = sheet.getRow(heading.getRowNum() + 2);
            assertTrue(first.getCell(0).toString().startsWith("n") && first.getCell(1).getNumericCellValue() > 0, first.toString());
            // Every used column is visible (before: one COLINFO gave all 256 columns width 0, DEFCOLWIDTH 0).
            int columns = 0;
            for (Row row : sheet)
                columns = Math.max(columns, row.getLastCellNum());
            assertEquals(2, columns);
            assertTrue(sheet.getDefaultColumnWidth() > 0);
            for (int c = 0; c < columns; c++)
                assertTrue(sheet.getColumnWidth(c) > 0 && !sheet.isColumnHidden(c), "column " + c + ": " + sheet.getColumnWidth(c));
        }
        finally
        {
            doc.close();
        }
    }

    /** 63,637 sales give a sheet of 63,644 rows (the headings, 3 group headers and 3 footers): every sale reads back.
     * Before: from 9,600 sheet rows the exporter's row flush closed and deleted the sheet's stream mid-export (NPE
     * "writer" is null when the sheet was written); past 63,643 rows in a sheet, blocks of 31 rows made the INDEX
     * record overflow into a CONTINUE record that POI does not read. */
    @Test
    void aSheetOfMoreRowsThanAreKeptInMemoryReadsBackWithEverySale() throws Exception
    {
        // Ten names keep the shared strings few (past 8,216 different strings POI reads no EXTSST: not this issue).
        ReportClientDocument doc = salesReport("SELECT 'n' || i % 10, (ARRAY['East','North','West'])[i % 3 + 1], i"
                + " FROM generate_series(1, 63637) i");
        try
        {
            byte[] xls = doc.getPrintOutputController().export(ReportExportFormat.recordToMSExcel).readAllBytes();
            HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
            long sales = 0;
            double total = 0;
            for (Row row : sheet)
                if (row.getCell(0) != null && row.getCell(0).toString().startsWith("n"))
                {
                    sales++;
                    total += row.getCell(1).getNumericCellValue();
                }
            assertEquals(63644, sheet.getLastRowNum() + 1);
            assertEquals(63637, sales);
            assertEquals(63637.0 * 63638 / 2, total);
        }
        finally
        {
            doc.close();
        }
    }
}
