package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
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

    @Test
    void aSavedDataFilterSetAfterAnExportFiltersTheNextOne(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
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
}
