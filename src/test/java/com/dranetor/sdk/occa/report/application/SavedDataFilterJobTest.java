package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table, exported, then given a saved-data filter through the SDK: the next export leaves
 * out the rows the filter drops, also once saved and opened again. */
class SavedDataFilterJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS csc_stock",
            "CREATE TABLE csc_stock (name varchar(20), price numeric(10,2))",
            "INSERT INTO csc_stock VALUES ('pen', 2), ('cap', 1), ('ink', 5)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS csc_stock");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                .readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A new report on csc_stock listing the name and the price. */
    private static ReportClientDocument stockReport() throws Exception
    {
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
        table.setName("csc_stock");
        table.setAlias("csc_stock");
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{csc_stock.name}", "Name");
        doc.getReportDefController().getReportObjectController().add("{csc_stock.price}", "Price");
        return doc;
    }

    @Test
    void aSavedDataFilterSetAfterAnExportFiltersTheNextOne(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            assertTrue(csv(doc).contains("\"cap\""));

            doc.getDataDefController().getSavedDataFilterController().setFormulaText("{csc_stock.price} > 1");
            String text = csv(doc);
            assertTrue(text.contains("\"pen\"") && text.contains("\"ink\"") && !text.contains("\"cap\""), text);
            doc.saveAs("filtered.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("filtered.rpt").toString(), 0);
        try
        {
            String text = csv(back);
            assertTrue(text.contains("\"pen\"") && text.contains("\"ink\"") && !text.contains("\"cap\""), text);
        }
        finally
        {
            back.close();
        }
    }

    /** A RecordSelection formula in the report header and a record filter naming no field: the export is
     * refused, saveAs then writes the report with the filter as set (before: ReportSDKException 'Formula needs to be
     * compiled first: {@rs}', as the save path evaluated the formulas the refused export had left uncompiled), and the
     * opened file exports once the filter is mended. */
    @Test
    void aReportWhoseFilterWasRefusedIsSavedAndExportsOnceMended(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            doc.getDataDefController().getFormulaFieldController().add("rs", "RecordSelection", FormulaSyntax.crystal);
            FieldObject rs = new FieldObject();
            rs.setDataSourceName("{@rs}");
            rs.setWidth(3000);
            rs.setHeight(240);
            doc.getReportDefController().getReportObjectController().add(rs,
                    doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            assertTrue(csv(doc).contains("\"cap\""));
            doc.getDataDefController().getRecordFilterController().setFormulaText("{csc_stock.prize} >= 3");
            Exception refused = assertThrows(Exception.class, () -> csv(doc));
            assertTrue(refused.getMessage().contains("This field name is not known."), refused.getMessage());
            doc.saveAs("refused.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("refused.rpt").toString(), 0);
        try
        {
            assertEquals("{csc_stock.prize} >= 3", back.getDataDefController().getDataDefinition().getRecordFilter().getFreeEditingText());
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getDataDefController().getRecordFilterController().setFormulaText("{csc_stock.price} >= 3");
            assertEquals("\"{csc_stock.price} >= 3\",\"Name\",\"Price\",\"ink\",5.00", csv(back).trim());
        }
        finally
        {
            back.close();
        }
    }

    /** A saved-data filter set through the SDK is kept by saveAs and open: read back, and applied to the
     * rows a refresh reads (before: read back empty, and the refresh printed every row). */
    @Test
    void aSavedDataFilterIsKeptBySaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS saved_filter", "CREATE TABLE saved_filter (id int, amount numeric(8,2))",
            "INSERT INTO saved_filter VALUES (1, 50), (2, 45), (3, 10), (4, 41), (5, 40)");
        ReportClientDocument doc = new ReportClientDocument();
        try
        {
            doc.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("saved_filter");
            table.setAlias("saved_filter");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{saved_filter.id}", "Id");
            doc.getDataDefController().getSavedDataFilterController().setFormulaText("{saved_filter.amount} > 40");
            doc.saveAs("saved.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("saved.rpt").toString(), 0);
        try
        {
            assertEquals("{saved_filter.amount} > 40", back.getDataDefController().getSavedDataFilterController().getFormulaText());
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getRowsetController().refresh();
            // SQL: SELECT id FROM saved_filter WHERE amount > 40 gives 1, 2, 4
            assertEquals("1\n2\n4", csv(back).trim().replaceAll("\"Id\",", "").replace("\r", ""));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS saved_filter");
        }
    }

    /** A range item on the string field name: an operation no string field takes (isTrue) is refused like on the
     * other field types, while anyValue, the operation of a new item, is still taken (before: isTrue was taken). */
    @Test
    void aStringRangeItemWithAnOperationForBooleansIsRefused() throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            FilterController filter = doc.getDataDefController().getRecordFilterController();
            com.dranetor.sdk.occa.report.data.IField name = doc.getDatabaseController().getDatabase().getTables()
                    .getTable(0).getDataFields().getField(0);
            assertEquals("name", name.getName());
            com.dranetor.sdk.occa.report.data.FieldRangeFilterItem item = new com.dranetor.sdk.occa.report.data.FieldRangeFilterItem();
            item.setRangeField(name);
            item.setOperation(com.dranetor.sdk.occa.report.data.SelectionOperation.isTrue);
            assertThrows(com.dranetor.sdk.occa.report.lib.ReportSDKException.class,
                    () -> filter.insertFilterItem(com.dranetor.sdk.occa.report.data.FilterType.record, 0, item));
            item.setOperation(com.dranetor.sdk.occa.report.data.SelectionOperation.anyValue);
            filter.insertFilterItem(com.dranetor.sdk.occa.report.data.FilterType.record, 0, item);
        }
        finally
        {
            doc.close();
        }
    }
}
